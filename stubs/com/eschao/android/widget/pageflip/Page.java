// Stand-in for the PageFlip renderer's page (com.eschao.android.widget.pageflip): one surface-sized page with two GL textures.
package com.eschao.android.widget.pageflip;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The first texture is the page being turned, the second the page under it. Textures let go here
 * are deleted on the GL thread by PageFlip.deleteUnusedTextures.
 */
public class Page {
    float width, height;
    int first, second;
    final List<Integer> unused = new ArrayList<>();

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public boolean isFirstTextureSet() {
        return first != 0;
    }

    public boolean isSecondTextureSet() {
        return second != 0;
    }

    // The one page covers the whole surface.
    public boolean isLeftPage() {
        return true;
    }

    public boolean isRightPage() {
        return true;
    }

    // The plain flip shows no back of the page.
    public boolean isBackTextureSet() {
        return false;
    }

    public void deleteAllTextures() {
        // Twice: the first lets go of the first texture, the second of the one moved into its place.
        setFirstTextureWithSecond();
        setFirstTextureWithSecond();
    }

    public void setFirstTexture(Bitmap bitmap) {
        if (first != 0) unused.add(first);
        first = upload(bitmap);
    }

    public void setSecondTexture(Bitmap bitmap) {
        if (second != 0) unused.add(second);
        second = upload(bitmap);
    }

    public void setFirstTextureWithSecond() {
        if (first != 0) unused.add(first);
        first = second;
        second = 0;
    }

    private static int upload(Bitmap bitmap) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id[0];
    }
}
