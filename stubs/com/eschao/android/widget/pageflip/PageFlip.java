// Stand-in for the PageFlip renderer (com.eschao.android.widget.pageflip), which no registry serves: the fold follows the finger and is drawn as a plain cut, with no mesh or shadow.
package com.eschao.android.widget.pageflip;

import android.content.Context;
import android.opengl.GLES20;
import android.widget.Scroller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A finger moving left asks the listener for a forward flip, one moving right for a backward one.
 * The first texture is drawn left of the fold, the second right of it. On finger up the fold slides
 * to the far edge if it passed the middle (END_WITH_FORWARD / END_WITH_BACKWARD), else back
 * (RESTORE_FLIP, then END_WITH_RESTORE).
 */
public class PageFlip {
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();

    static {
        QUAD.put(new float[]{0, 0, 1, 0, 0, 1, 1, 1}).rewind();
    }

    private final Scroller scroller;
    private OnPageFlipListener listener;
    private PageFlipState state = PageFlipState.END_WITH_RESTORE;
    private PageFlipState end;
    private Page page;
    private float downX, foldX;
    private int program;

    public PageFlip(Context context) {
        scroller = new Scroller(context);
    }

    // The plain drawing has no mesh, shadows or automatic paging: these settings go unused.
    public void setSemiPerimeterRatio(float ratio) {
    }

    public void setShadowWidthOfFoldEdges(float min, float max, float ratio) {
    }

    public void setShadowWidthOfFoldBase(float min, float max, float ratio) {
    }

    public void setPixelsOfMesh(int pixels) {
    }

    public void enableAutoPage(boolean enable) {
    }

    public void setListener(OnPageFlipListener listener) {
        this.listener = listener;
    }

    public Page getFirstPage() {
        return page;
    }

    // One page at a time: there is no second page.
    public Page getSecondPage() {
        return null;
    }

    public PageFlipState getFlipState() {
        return state;
    }

    public boolean isAnimating() {
        return end != null;
    }

    public void onFingerDown(float x, float y) {
        downX = x;
        state = PageFlipState.BEGIN_FLIP;
    }

    /**
     * The first move picks the direction; false when the listener refuses it or no flip is on.
     */
    public boolean onFingerMove(float x, float y) {
        if (state == PageFlipState.BEGIN_FLIP && x != downX) {
            boolean forward = x < downX;
            if (!(forward ? listener.canFlipForward() : listener.canFlipBackward())) return false;
            state = forward ? PageFlipState.FORWARD_FLIP : PageFlipState.BACKWARD_FLIP;
        }
        if (state != PageFlipState.FORWARD_FLIP && state != PageFlipState.BACKWARD_FLIP) return false;
        foldX = (state == PageFlipState.FORWARD_FLIP ? page.width : 0) + x - downX;
        return true;
    }

    // A finger leaving the page ends the flip as if lifted.
    public boolean canAnimate(float x, float y) {
        return (state == PageFlipState.FORWARD_FLIP || state == PageFlipState.BACKWARD_FLIP)
                && (x < 0 || x > page.width || y < 0 || y > page.height);
    }

    public void onFingerUp(float x, float y, int duration) {
        if (state != PageFlipState.FORWARD_FLIP && state != PageFlipState.BACKWARD_FLIP) return;
        boolean forward = state == PageFlipState.FORWARD_FLIP;
        boolean done = forward ? foldX < page.width / 2 : foldX > page.width / 2;
        end = !done ? PageFlipState.END_WITH_RESTORE
                : forward ? PageFlipState.END_WITH_FORWARD : PageFlipState.END_WITH_BACKWARD;
        if (!done) state = PageFlipState.RESTORE_FLIP;
        float to = forward == done ? 0 : page.width;
        scroller.startScroll((int) foldX, 0, (int) (to - foldX), 0, duration);
    }

    /**
     * Moves the fold one frame on; once it has arrived, the flip takes its end state and this
     * returns false.
     */
    public boolean animating() {
        if (scroller.computeScrollOffset()) {
            foldX = scroller.getCurrX();
            return true;
        }
        if (end != null) state = end;
        end = null;
        return false;
    }

    public void onSurfaceCreated() throws PageFlipException {
        program = GLES20.glCreateProgram();
        attach(GLES20.GL_VERTEX_SHADER, "attribute vec2 p; varying vec2 t;"
                + " void main() { t = vec2(p.x, 1.0 - p.y); gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0); }");
        attach(GLES20.GL_FRAGMENT_SHADER, "precision mediump float; uniform sampler2D s; varying vec2 t;"
                + " void main() { gl_FragColor = texture2D(s, t); }");
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) throw new PageFlipException(GLES20.glGetProgramInfoLog(program));
    }

    private void attach(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(program, shader);
    }

    public void onSurfaceChanged(int width, int height) throws PageFlipException {
        GLES20.glViewport(0, 0, width, height);
        if (page == null) page = new Page();
        page.deleteAllTextures();
        page.width = width;
        page.height = height;
    }

    public void deleteUnusedTextures() {
        for (int id : page.unused) GLES20.glDeleteTextures(1, new int[]{id}, 0);
        page.unused.clear();
    }

    public void drawFlipFrame() {
        draw(page.first, 0, foldX);
        draw(page.second, foldX, page.width);
    }

    public void drawPageFrame() {
        draw(page.first, 0, page.width);
    }

    private void draw(int texture, float from, float to) {
        if (texture == 0 || to <= from) return;
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor((int) from, 0, (int) (to - from), (int) page.height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        int p = GLES20.glGetAttribLocation(program, "p");
        GLES20.glEnableVertexAttribArray(p);
        GLES20.glVertexAttribPointer(p, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
