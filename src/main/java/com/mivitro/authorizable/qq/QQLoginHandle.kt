/*
 * Session for one QQ login: cancel notifies and clears the manager's stored listener and session,
 * and activity results go to the Tencent SDK, which reports back to the manager.
 */
package com.mivitro.authorizable.qq

import android.content.Intent
import com.mivitro.authorizable.AuthorizeSession
import com.tencent.tauth.Tencent

class QQLoginHandle : AuthorizeSession {
    override fun cancel() {
        QQLoginManager.callback?.onCancel(QQLoginManager)
        QQLoginManager.callback = null
        QQLoginManager.handle = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginManager)
    }
}
