/*
 * Singleton share target for the QQ app. It reports availability from QQLoginManager's install
 * check and supplies the QQ jump activity as its share component.
 */
package cc.fenvifen.client.share;

import android.content.ComponentName;

import com.mivitro.authorizable.qq.QQLoginManager;

import org.jetbrains.annotations.NotNull;

public final class QqShareTarget extends AbstractShare {
    public static final QqShareTarget INSTANCE = new QqShareTarget();
    @NotNull
    private static final ComponentName COMPONENT =
            new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

    private QqShareTarget() {
    }

    @Override
    public boolean isLoaded() {
        return QQLoginManager.INSTANCE.isInstalled();
    }

    @NotNull
    @Override
    public ComponentName getShareComponent() {
        return COMPONENT;
    }
}
