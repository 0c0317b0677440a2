package com.mivitro.authorizable

/** What Authorizer.logout returns; both services return null. */
interface AuthorizeResult
