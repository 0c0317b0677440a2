package com.mivitro.authorizable

/** Hears how one sign-in ends: exactly one of these is called. */
interface AuthorizeListener {
    fun onSuccess(authorizer: Authorizer, info: AuthorizeInfo)

    fun onFailure(authorizer: Authorizer, message: String)

    fun onCancel(authorizer: Authorizer)
}
