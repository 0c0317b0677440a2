/*
 * Typed preference store for ad settings, keyed by string resources. init must run first to
 * capture the Resources and default SharedPreferences in static fields; any read or write before
 * that throws UninitializedPropertyAccessException. Numbers are saved as strings and parsed back
 * on read.
 */
package cc.fenvifen.client.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.annotation.StringRes;

import kotlin.UninitializedPropertyAccessException;

import java.util.Objects;

public final class AdPrefs {
    /**
     * INSTANCE is only a handle; all state and methods are static.
     */
    public static final AdPrefs INSTANCE = new AdPrefs();
    private static SharedPreferences prefs;
    private static Resources resources;

    private AdPrefs() {
    }

    private static UninitializedPropertyAccessException uninitialized(String property) {
        return new UninitializedPropertyAccessException("lateinit property " + property + " has not been initialized");
    }

    public static final float getFloat(@StringRes int resId) {
        return getFloat(resId, 0.0f);
    }

    public static final float getFloat(@StringRes int resId, float defaultValue) {
        // prefs is checked before resources, so an uninitialized store reports "profile" first.
        if (prefs == null) {
            throw uninitialized("profile");
        } else if (resources == null) {
            throw uninitialized("res");
        } else if (prefs.getString(resources.getString(resId), null) != null) {
            return Float.parseFloat(prefs.getString(resources.getString(resId), null));
        } else {
            return defaultValue;
        }
    }

    public static final int getInt(@StringRes int resId) {
        return getInt(resId, 0);
    }

    public static final int getInt(@StringRes int resId, int defaultValue) {
        if (prefs == null) {
            throw uninitialized("profile");
        } else if (resources == null) {
            throw uninitialized("res");
        } else if (prefs.getString(resources.getString(resId), null) != null) {
            // A value written by putFloat, such as "1.5", fails Integer.parseInt here, so each key
            // must be read with the type it was written with.
            return Integer.parseInt(prefs.getString(resources.getString(resId), null));
        } else {
            return defaultValue;
        }
    }

    public static final void init(Context context) {
        Objects.requireNonNull(context, "context");
        resources = Objects.requireNonNull(context.getResources(), "context.getResources()");
        // Both fields are replaced on each call, so a later init switches to that context's
        // resources and store.
        prefs = Objects.requireNonNull(PreferenceManager.getDefaultSharedPreferences(context),
                "PreferenceManager.getDefaultSharedPreferences(context)");
    }

    public static final void putFloat(@StringRes int resId, float value) {
        if (prefs == null) {
            throw uninitialized("profile");
        } else if (resources != null) {
            // apply writes asynchronously; putFloat(id, 1.5f) stores the string "1.5" under the
            // key that resId names.
            prefs.edit().putString(resources.getString(resId), String.valueOf(value)).apply();
        } else {
            throw uninitialized("res");
        }
    }

    public static final void putInt(@StringRes int resId, int value) {
        if (prefs == null) {
            throw uninitialized("profile");
        } else if (resources != null) {
            prefs.edit().putString(resources.getString(resId), String.valueOf(value)).apply();
        } else {
            throw uninitialized("res");
        }
    }
}
