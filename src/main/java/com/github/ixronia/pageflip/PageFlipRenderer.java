/*
 * Drives a page-curl view on a GLSurfaceView: touch input feeds PageFlip and the BookPageRender,
 * and the GL thread draws a frame when requestRender is called. Each onDrawFrame calls
 * renderFrame, which posts a message whose handler calls onEndedDrawing and may request the next
 * frame, so a flip animates as a request, draw, message loop. drawLock serialises most access to
 * pageRender between the GL thread and the threads that deliver touch events and handler messages.
 */
package com.github.ixronia.pageflip;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.eschao.android.widget.pageflip.PageFlip;
import com.eschao.android.widget.pageflip.PageFlipException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class PageFlipRenderer implements GLSurfaceView.Renderer {

    /**
     * Held around pageRender calls from gestures, flipPage, handler messages and onDrawFrame,
     * since these read or change its state field on different threads.
     */
    private ReentrantLock drawLock;
    private PageFlipCallback pageCallback;

    private final Context context;
    private final GLSurfaceView surfaceView;
    private PageRender pageRender;

    public PageFlipRenderer(
            Context context,
            GLSurfaceView view,
            PageFlipCallback callback
    ) {
        this.context = context;
        this.surfaceView = view;
        this.pageCallback = callback;

        // Must precede setRenderer below, because GLSurfaceView rejects a client version set after
        // a renderer.
        view.setEGLContextClientVersion(2);

        PageFlip pageFlip = getPageFlip();
        pageFlip.setSemiPerimeterRatio(0.8f);
        pageFlip.setShadowWidthOfFoldEdges(5f, 60f, 0.3f);
        pageFlip.setShadowWidthOfFoldBase(5f, 80f, 0.4f);
        pageFlip.setPixelsOfMesh(10);
        pageFlip.enableAutoPage(false);

        drawLock = new ReentrantLock();
        // Built after pageFlip is configured; the PageRender constructor registers itself as
        // pageFlip's listener, so canFlipForward and canFlipBackward queries go through
        // pageCallback.
        pageRender = new BookPageRender(
                context,
                getPageFlip(),
                getRenderHandler(),
                currentPage,
                pageCallback
        );

        // setRenderer starts the GL thread and setRenderMode is only valid after it; with
        // RENDERMODE_WHEN_DIRTY, frames are drawn on surface changes and on the requestRender
        // calls in this class.
        view.setRenderer(this);
        // 按需渲染
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Lazy so getContext() is first read at getPageFlip() in the constructor, after context has
     * been assigned, even though field initialisers run before the constructor body.
     */
    private final Lazy<PageFlip> pageFlip = LazyKt
            .lazy(new Function0<PageFlip>() {
                @Override
                public PageFlip invoke() {
                    return new PageFlip(getContext());
                }
            });

    /**
     * Read only by the constructor, as the starting page index given to BookPageRender.
     */
    private int currentPage;
    /**
     * Passed to pageFlip.onFingerUp on every flip started by flipPage.
     */
    private int flipSpeed = 1000;

    /**
     * Created on the first touch event other than ACTION_UP, since onTouchEvent handles that
     * action itself.
     */
    private final Lazy<GestureDetector> gestureDetector = LazyKt
            .lazy(new Function0<GestureDetector>() {
                @Override
                public GestureDetector invoke() {
                    GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            float x = e.getX();
                            float y = e.getY();
                            // Ignored while pageFlip.isAnimating() is true or before a first page exists.
                            if (!getPageFlip().isAnimating() && getPageFlip().getFirstPage() != null) {
                                getPageFlip().onFingerDown(x, y);
                            }
                            // Returning true makes onTouchEvent report ACTION_DOWN as consumed, so
                            // the view keeps delivering the rest of the gesture.
                            return true;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            float x = e2.getX();
                            float y = e2.getY();
                            if (!getPageFlip().isAnimating()) {
                                // either start the flip or follow the finger
                                if (getPageFlip().canAnimate(x, y)) {
                                    // Once pageFlip.canAnimate accepts the current point, the flip
                                    // starts mid-scroll as if the finger had been lifted.
                                    flipPage(x, y);
                                } else if (getPageFlip().onFingerMove(x, y)) {
                                    try {
                                        drawLock.lock();
                                        // onTouchDown sets state 0 and always returns true, so
                                        // each accepted move renders one finger-following frame.
                                        if (pageRender.onTouchDown(x, y)) {
                                            getSurfaceView().requestRender();
                                        }
                                    } catch (Exception ex) {
                                    } finally {
                                        drawLock.unlock();
                                    }
                                }
                            }
                            return true;
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {
                        }
                    };
                    return new GestureDetector(getContext(), listener);
                }
            });

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getRenderHandler,
     * which is the constructor's thread, so onEndedDrawing runs off the GL thread.
     */
    private final Lazy<Handler> renderHandler = LazyKt
            .lazy(new Function0<Handler>() {
                @Override
                public Handler invoke() {
                    return new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                try {
                                    drawLock.lock();
                                    // arg1 carries the state of the frame just drawn; for 1,
                                    // onEndedDrawing always returns true, so a flip keeps
                                    // requesting frames until it switches to state 2, and that
                                    // last frame's message (arg1 2) returns false and stops the
                                    // loop.
                                    if (pageRender.onEndedDrawing(msg.arg1)) {
                                        getSurfaceView().requestRender();
                                    }
                                } catch (Exception e) {
                                } finally {
                                    drawLock.unlock();
                                }
                            }
                        }
                    };
                }
            });

    /**
     * Each getter returns the single instance its Lazy creates on first call.
     */
    private GestureDetector getGestureDetector() {
        return gestureDetector.getValue();
    }

    private Handler getRenderHandler() {
        return renderHandler.getValue();
    }

    private PageFlip getPageFlip() {
        return pageFlip.getValue();
    }

    /**
     * 启动翻页
     */
    private void flipPage(float x, float y) {
        PageFlip pageFlip = getPageFlip();

        // Scroll and finger-up both route here; a flip starts only while pageFlip.isAnimating() is false.
        if (!pageFlip.isAnimating()) {
            // onFingerUp receives the release point and flipSpeed before onFlipStart asks
            // pageFlip.animating(); if that returns false, state is unchanged and no frame is
            // requested.
            pageFlip.onFingerUp(x, y, flipSpeed);
            try {
                drawLock.lock();
                if (pageRender.onFlipStart(x, y)) {
                    getSurfaceView().requestRender();
                }
            } catch (Exception e) {
            } finally {
                drawLock.unlock();
            }
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final GLSurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // A finger lift goes straight to flipPage and is never passed to the gesture detector; all
        // other actions go through it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            flipPage(event.getX(), event.getY());
            return true;
        }
        return getGestureDetector().onTouchEvent(event);
    }

    public final void requestRefresh() {
        // Set without drawLock and without a render request, so it is acted on at the next state-2
        // frame, which then redraws the current page even if its texture is set.
        pageRender.needsRefresh = true;
    }

    /**
     * Implements the `OnDrawFrame` method in `Renderer`.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // Runs on the GL thread; a handler message handled meanwhile waits on drawLock until
            // renderFrame returns.
            drawLock.lock();
            pageRender.renderFrame();
        } catch (Exception e) {
        } finally {
            drawLock.unlock();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        try {
            // Must run before resize, which reads the bitmap size from the first page; if it
            // throws PageFlipException, resize is skipped and the old bitmap stays.
            getPageFlip().onSurfaceChanged(width, height);
            pageRender.resize(width, height);
        } catch (PageFlipException e) {
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            // Any PageFlipException from PageFlip setup is dropped and rendering continues.
            getPageFlip().onSurfaceCreated();
        } catch (PageFlipException e) {
        }
    }

}
