/*
 * Receives WeChat's answers: onCreate gives the launching intent to WeChat's API with this
 * activity as its handler, and onResp sends each answer on.
 */
package client.android.com.wejob.wxapi

import android.app.Activity
import android.os.Bundle
import cc.fenvifen.client.share.WeChatShare
import com.mivitro.authorizable.qq.WeChatAuth
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Where WeChat answers: a sign-in answer goes to WeChatAuth, a share answer to the callback that
 * WeChatShare keeps for its transaction. Shows nothing and finishes at once.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatAuth.instance.wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Worked out before the branch so sign-in and share failures carry the same text; errCode
        // -1 without errStr gives "WeChat error -1".
        val message = resp.errStr ?: "WeChat error ${resp.errCode}"
        if (resp is SendAuth.Resp) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> WeChatAuth.instance.onCodeReceived(resp.code)
                BaseResp.ErrCode.ERR_USER_CANCEL -> WeChatAuth.instance.reset()
                else -> WeChatAuth.instance.fail(message)
            }
            return
        }
        // remove drops the entry, so a second answer for the same transaction is ignored; an
        // unknown transaction, or a reference that yields null, ends here.
        val callback = WeChatShare.callbacks.remove(resp.transaction)?.get() ?: return
        when (resp.errCode) {
            // Success calls onDismiss and cancel calls onReady, which SharePlugin answers as true
            // and false.
            BaseResp.ErrCode.ERR_OK -> callback.onDismiss(WeChatShare)
            BaseResp.ErrCode.ERR_USER_CANCEL -> callback.onReady(WeChatShare)
            else -> callback.onFailed(WeChatShare, message)
        }
    }
}
