package cc.fenvifen.client.share;

import android.content.ComponentName;

import cc.fenvifen.client.ad.AdCallback;
import cc.fenvifen.client.ad.AdHandle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Singleton target. It differs from WechatSessionTarget only in the scene passed to WeChatShare.
 */
public final class WechatMomentsTarget extends AbstractShare {
    public static final WechatMomentsTarget INSTANCE = new WechatMomentsTarget();
    /**
     * Same component as WechatSessionTarget, so the component cannot tell the two targets apart.
     */
    @NotNull
    private static final ComponentName COMPONENT =
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

    private WechatMomentsTarget() {
    }

    @Override
    public boolean isLoaded() {
        return WeChatShare.INSTANCE.isLoaded();
    }

    @Nullable
    @Override
    public AdHandle show(@NotNull String link, @NotNull String title, @Nullable Map<String, ?> extras,
                         @NotNull AdCallback callback) {
        // show sends a web page built from the link.
        return WeChatShare.INSTANCE.sendWebpage(SendMessageToWX.Req.WXSceneTimeline, link, title, extras, callback);
    }

    @Nullable
    @Override
    public AdHandle load(@NotNull String url, @NotNull String title, @Nullable Map<String, ?> extras,
                         @NotNull AdCallback callback) {
        // load sends an image from the url, not a page. The scene must stay in step with show.
        return WeChatShare.INSTANCE.sendImage(SendMessageToWX.Req.WXSceneTimeline, url, title, extras, callback);
    }

    @NotNull
    @Override
    public ComponentName getShareComponent() {
        return COMPONENT;
    }
}
