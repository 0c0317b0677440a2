package com.mivitro.authorizable

/** Run by Authorizer.logout once signed out. */
fun interface AuthorizeAction {
    fun perform(authorizer: Authorizer)
}
