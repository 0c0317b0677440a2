/*
 * Stateless two-argument function, kept as one INSTANCE, that shares a parameter bundle to Qzone
 * from an activity. It uses the Tencent client of QzoneShareTarget and passes that same target as
 * the third argument. super(2) declares the arity.
 */
package cc.fenvifen.client.share;

import android.app.Activity;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class QzoneShareAction extends Lambda<Unit> implements Function2<Activity, Bundle, Unit> {
    public static final QzoneShareAction INSTANCE = new QzoneShareAction();

    QzoneShareAction() {
        super(2);
    }

    @Override
    public Unit invoke(Activity activity, Bundle params) {
        shareToQzone(activity, params);
        return Unit.INSTANCE;
    }

    public final void shareToQzone(@NotNull Activity activity, @NotNull Bundle params) {
        TencentShare share = QzoneShareTarget.INSTANCE;
        share.getTencent().shareToQzone(activity, params, share);
    }
}
