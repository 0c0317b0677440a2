/*
 * Singleton Qzone target. Its load hands the url, an empty second string and the title to
 * TencentShare's bundle-based sharing, with QzoneShareAction as the step that performs the share.
 */
package cc.fenvifen.client.share;

import cc.fenvifen.client.ad.AdCallback;
import cc.fenvifen.client.ad.AdHandle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public final class QzoneShareTarget extends TencentShare {
    public static final QzoneShareTarget INSTANCE = new QzoneShareTarget();

    private QzoneShareTarget() {
    }

    @Nullable
    @Override
    public AdHandle load(@NotNull String url, @NotNull String title, @Nullable Map<String, ?> extras,
                         @NotNull AdCallback callback) {
        return super.shareWithBundle(url, "", title, extras, callback, QzoneShareAction.INSTANCE);
    }
}
