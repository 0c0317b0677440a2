/*
 * Base for ads rendered as a FrameLayout inside the view hierarchy: subclasses supply refresh,
 * destroy, load and a listener. The constructors chain down to the four-argument form, defaulting
 * attributes to null and both style values to 0.
 */
package cc.fenvifen.client.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout implements Ad {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Every constructor ends here, at the FrameLayout constructor added in API 21, so each one
        // needs API 21 or later.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    abstract public void refresh();

    /** A view ad shows as it is laid out; refresh renders it. */
    @Override
    public void show() {
    }

    abstract public void setListener(AdViewListener listener);

    /**
     * Fixes the listener's ad type to AdView.
     */
    public interface AdViewListener extends AdListener<AdView> {
    }

    public enum AdSize {
        Medium(new Point[][]{
                new Point[]{new Point(690, 388), new Point(600, 260), new Point(600, 300)},
                new Point[]{}
        }),
        Large(new Point[][]{
                new Point[]{new Point(600, 400), new Point(600, 500)},
                new Point[]{}
        }),
        Small(new Point[][]{
                new Point[]{new Point(600, 90), new Point(640, 100), new Point(600, 150)},
                new Point[]{}
        });

        AdSize(Point[][] sizes) {
        }
    }
}
