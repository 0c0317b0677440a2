/*
 * Singleton WeChat target whose availability comes from WeChatShare. show shares a web page link
 * and load shares an image from a url, both passing the session scene. It names the same WeChat
 * share activity as WechatMomentsTarget.
 */
package cc.fenvifen.client.share;

import android.content.ComponentName;

import cc.fenvifen.client.ad.AdCallback;
import cc.fenvifen.client.ad.AdHandle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Singleton target. It differs from WechatMomentsTarget only in the scene passed to WeChatShare.
 */
public final class WechatSessionTarget extends AbstractShare {
    public static final WechatSessionTarget INSTANCE = new WechatSessionTarget();
    @NotNull
    private static final ComponentName COMPONENT =
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

    private WechatSessionTarget() {
    }

    @Override
    public boolean isLoaded() {
        return WeChatShare.INSTANCE.isLoaded();
    }

    @Nullable
    @Override
    public AdHandle show(@NotNull String link, @NotNull String title, @Nullable Map<String, ?> extras,
                         @NotNull AdCallback callback) {
        // Sends to a chat where WechatMomentsTarget sends to the timeline. Everything else is shared
        // through WeChatShare.
        return WeChatShare.INSTANCE.sendWebpage(SendMessageToWX.Req.WXSceneSession, link, title, extras, callback);
    }

    @Nullable
    @Override
    public AdHandle load(@NotNull String url, @NotNull String title, @Nullable Map<String, ?> extras,
                         @NotNull AdCallback callback) {
        // load sends an image rather than a web page. Its scene constant matches the one in show,
        // so both reach a chat.
        return WeChatShare.INSTANCE.sendImage(SendMessageToWX.Req.WXSceneSession, url, title, extras, callback);
    }

    @NotNull
    @Override
    public ComponentName getShareComponent() {
        return COMPONENT;
    }
}
