package com.mivitro.authorizable

import android.content.Intent

/** A sign-in in flight; the host activity forwards its results to it. */
interface AuthorizeSession {
    fun cancel()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
