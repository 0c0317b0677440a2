/*
 * Bundles the title, status and content text paints, the line spacing, a background drawable id
 * and the bitmap decoded from that id. The copy constructor clones the three paints but shares the
 * bitmap, while copy reuses this style's own paint objects for every null argument. loadBackground
 * replaces the bitmap with the drawable scaled to the page size. Equality, hashing and toString
 * ignore the bitmap, so two styles with different loaded backgrounds can still be equal.
 */
package com.github.ixronia;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;

import androidx.annotation.DrawableRes;

import kotlin.jvm.internal.Intrinsics;

/**
 * 阅读器样式
 */
public final class ReaderStyle {
    private final TextPaint titlePaint;
    private final TextPaint statusPaint;

    private final TextPaint contentPaint;
    private float lineSpace;

    private @DrawableRes
    int bgResId;

    /**
     * Null until loadBackground runs or a copy carries one over, and it may be shared with other
     * ReaderStyle instances.
     */
    private Bitmap background;

    public ReaderStyle(TextPaint titlePaint, TextPaint statusPaint, TextPaint contentPaint, float lineSpace, @DrawableRes int bgDrawable) {
        Intrinsics.checkNotNullParameter(titlePaint, "titlePaint");
        Intrinsics.checkNotNullParameter(statusPaint, "statusPaint");
        Intrinsics.checkNotNullParameter(contentPaint, "contentPaint");
        this.titlePaint = titlePaint;
        this.statusPaint = statusPaint;
        this.contentPaint = contentPaint;
        this.lineSpace = lineSpace;
        this.bgResId = bgDrawable;
    }

    public ReaderStyle(ReaderStyle other) {
        // TextPaint's copy constructor takes each paint's attributes, so changing the new style's
        // paints leaves other's untouched.
        this(new TextPaint(other.titlePaint), new TextPaint(other.statusPaint), new TextPaint(other.contentPaint), other.lineSpace, other.bgResId);
        this.background = other.background;
    }

    /**
     * Each null argument keeps this style's value. Paints passed as null are the same objects, not
     * clones, so later changes to them show in both styles.
     */
    public final ReaderStyle copy(TextPaint titlePaint, TextPaint statusPaint, TextPaint contentPaint, Float lineSpace, @DrawableRes Integer bgDrawable, Bitmap bitmap) {
        ReaderStyle copied = new ReaderStyle(titlePaint != null ? titlePaint : this.titlePaint, statusPaint != null ? statusPaint : this.statusPaint, contentPaint != null ? contentPaint : this.contentPaint, lineSpace != null ? lineSpace : this.lineSpace, bgDrawable != null ? bgDrawable : this.bgResId);
        copied.background = bitmap != null ? bitmap : this.background;
        return copied;
    }

    public final void loadBackground(Resources res, int width, int height) {
        Intrinsics.checkNotNullParameter(res, "res");
        if (background != null && !background.isRecycled()) {
            // Recycles the current bitmap, which any style sharing it also loses.
            background.recycle();
        }
        Bitmap decoded = BitmapFactory.decodeResource(res, bgResId);
        Bitmap scaled = null;
        try {
            scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
            Intrinsics.checkNotNull(scaled);
        } finally {
            // createScaledBitmap can return its input when the size already matches, and then
            // decoded is the result and must stay alive. Otherwise the unscaled source is freed,
            // and this also happens when scaling throws, since scaled is still null.
            if (!Intrinsics.areEqual(scaled, decoded)) {
                decoded.recycle();
            }
        }
        this.background = scaled;
    }

    public final Bitmap getBackground() {
        return this.background;
    }

    public final TextPaint getContentPaint() {
        return this.contentPaint;
    }

    public boolean equals(Object other) {
        if (this != other) {
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which
            // matches floatToIntBits in hashCode.
            if ((other instanceof ReaderStyle) && Intrinsics.areEqual(this.titlePaint, ((ReaderStyle) other).titlePaint) && Intrinsics.areEqual(this.statusPaint, ((ReaderStyle) other).statusPaint) && Intrinsics.areEqual(this.contentPaint, ((ReaderStyle) other).contentPaint) && Float.compare(this.lineSpace, ((ReaderStyle) other).lineSpace) == 0 && this.bgResId == ((ReaderStyle) other).bgResId) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final float getLineSpace() {
        return this.lineSpace;
    }

    public final TextPaint getStatusPaint() {
        return this.statusPaint;
    }

    public final TextPaint getTitlePaint() {
        return this.titlePaint;
    }

    public int hashCode() {
        TextPaint textPaint = this.titlePaint;
        int hashCode = (textPaint != null ? textPaint.hashCode() : 0) * 31;
        TextPaint textPaint2 = this.statusPaint;
        int hashCode2 = (hashCode + (textPaint2 != null ? textPaint2.hashCode() : 0)) * 31;
        TextPaint textPaint3 = this.contentPaint;
        return ((((hashCode2 + (textPaint3 != null ? textPaint3.hashCode() : 0)) * 31) + Float.floatToIntBits(this.lineSpace)) * 31) + this.bgResId;
    }

    public String toString() {
        return "ReaderStyle(titlePaint=" + this.titlePaint + ", statusPaint=" + this.statusPaint + ", contentPaint=" + this.contentPaint + ", lineSpace=" + this.lineSpace + ", bgResId=" + this.bgResId + ")";
    }
}
