/*
 * Shows a book's pages on a GLSurfaceView. Reader state lives in a ReaderController, and a lazily
 * built RenderDelegate handles drawing and touch. openBook closes the previous loader's source,
 * creates a ChapterLoader and applies a style. goChapter asks the controller to move, repositions
 * the neighbouring cursors, shows the current cursor, notifies the listener and refreshes.
 * onSizeChanged rescales the page background to the view and applies any pending default style
 * once. ChapterLinkedCursor holds one chapter's pages, a page position and paddings, and builds
 * StaticLayouts over the chapter text at content width.
 */
package client.android.com.wejob.reader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import client.android.com.wejob.reader.render.RenderDelegate;

import java.util.List;

public final class BookReaderView extends GLSurfaceView {

    /**
     * Public and non-final. RenderCallback reaches it through getControllerOf, and it holds the
     * book, the chapter loader and the pending default style that openBook and onSizeChanged read.
     */
    public ReaderController controller = new ReaderController(this);

    public static final Companion Companion = new Companion();

    private PageFlipListener listener;

    /**
     * Built on first access by RenderDelegateFactory. Both constructors touch it, so the delegate
     * exists before any touch or render callback arrives.
     */
    private final Lazy pageFlipDelegateLazy = LazyKt.lazy(new RenderDelegateFactory(this));
    private final RenderDelegate getMPageFlipDelegate() {
        return (RenderDelegate) pageFlipDelegateLazy.getValue();
    }

    /**
     * One chapter's page list plus a page position. pageIndex stays -1 until moveToFirst or
     * moveToLast succeeds. The constructor leaves style null, so it must be assigned before any
     * layout function below runs.
     */
    public static final class ChapterLinkedCursor {

        /** Current page index */
        int pageIndex = -1;

        /** Paddings */
        int paddingLeft, paddingTop, paddingRight, paddingBottom;

        /** View width and height */
        int viewWidth, viewHeight;

        /** Content width and height */
        final int getContentWidth() {
            // Example: viewWidth 1080 with paddingLeft and paddingRight of 40 gives 1000. Every
            // layout below wraps text at this width.
            return viewWidth - paddingLeft - paddingRight;
        }
        final int getContentHeight() {
            return viewHeight - paddingTop - paddingBottom;
        }

        /**
         * Lays out the catalog text from start (inclusive) to end (exclusive) with sectionPaint, a
         * 0 spacing multiplier and addition, and no font padding.
         */
        final Function2<Integer, Integer, StaticLayout> sectionLayout
                = new Function2<Integer, Integer, StaticLayout>(){
            @Override
            public StaticLayout invoke(Integer start, Integer end) {
                return new StaticLayout(chapter.catalog.text.subSequence(start, end),
                        style.sectionPaint,
                        getContentWidth(),
                        Layout.Alignment.ALIGN_NORMAL,
                        0f,
                        0f,
                        false);
            }
        };

        /**
         * Lays out the whole catalog text with chapterPaint at content width, using the same
         * spacing settings as sectionLayout.
         */
        final Function2<Integer, Integer, StaticLayout> chapterLayout
                = new Function2<Integer, Integer, StaticLayout>(){
            @Override
            public StaticLayout invoke(Integer start, Integer stop) {
                return new StaticLayout(chapter.catalog.text,
                        style.chapterPaint,
                        getContentWidth(),
                        Layout.Alignment.ALIGN_NORMAL,
                        0f,
                        0f,
                        false);
            }
        };

        final Function2<Integer, Integer, StaticLayout> trimmedLayout
                = new Function2<Integer, Integer, StaticLayout>(){
            @Override
            public StaticLayout invoke(Integer start, Integer stop) {
                // stop must be at least 1 and within the text, or charAt below throws. Example:
                // start 0 and stop 10 with a newline at index 9 give the range 0 to 9, so the page
                // text does not end in a line break.
                int contentStart = start,
                        contentEnd = stop;
                // Leave out a trailing line break.
                if (chapter.text.charAt(contentEnd - 1) == '\n')
                    contentEnd--;

                // Unlike the other two layouts, this one passes style.lineSpacing as the spacing
                // multiplier.
                return new StaticLayout(chapter.text.subSequence(contentStart, contentEnd),
                        style.trimmedPaint,
                        getContentWidth(),
                        Layout.Alignment.ALIGN_NORMAL,
                        style.lineSpacing,
                        0f,
                        false);
            }
        };

        private final Lazy rectLazy = LazyKt.lazy(RectFactory.INSTANCE);

        private final String name = "ChapterLinkedCursor";

        /**
         * Created as an empty LinkedList on the first getPages call. get(index) walks the list, so
         * lookups grow with the page count.
         */
        private final Lazy pagesLazy = LazyKt.lazy(LinkedListFactory.INSTANCE);

        final List<Page> getPages() {
            return (List<Page>) pagesLazy.getValue();
        }

        public final Chapter chapter;
        PageStyle style;
        final Resources resources;

        public ChapterLinkedCursor(Resources resources, Chapter chapter) {
            Intrinsics.checkParameterIsNotNull(resources, "res");
            Intrinsics.checkParameterIsNotNull(chapter, "chapter");
            this.resources = resources;
            this.chapter = chapter;
        }

        public final Page currentPage() {
            // Throws IndexOutOfBoundsException while pageIndex is still -1 or past the list end.
            // page.layout() runs on every call, before the page is returned.
            Page page = getPages().get(pageIndex);
            page.layout();
            return page;
        }

        public final boolean moveToFirst() {
            // On an empty list this returns false and leaves pageIndex unchanged. goChapter uses
            // the result to decide whether to show the chapter.
            if (getPages().size() > 0) {
                pageIndex = 0;
                return true;
            } else
                return false;
        }

        public final boolean moveToLast() {
            if (getPages().size() > 0) {
                // Example: with 12 pages, pageIndex becomes 11.
                pageIndex = getPages().size() - 1;
                return true;
            } else
                return false;
        }

        @Override
        public final String toString() {
            String ret = chapter.catalog.name + ":" + chapter.catalog.text;
            // Pages print 1-based, so pageIndex 2 of 12 prints "3/12". An empty list prints
            // "unset".
            ret += ", " + (getPages().size() == 0 ? "unset" : ((pageIndex + 1) + "/" + getPages().size()));
            ret += ", " + getContentWidth() + " x " + getContentHeight() +
                    " (H:" + paddingLeft + " " + paddingRight + " - V:" + paddingTop + " " + paddingBottom + ")";
            ret += ", @" + Integer.toHexString(this.hashCode());
            return ret;
        }
    }

    /** Reader callback on chapter selected */
    public interface PageFlipListener {
        /**
         * Fired from goChapter after the new current cursor is shown. The index is 0 there,
         * because the cursor was just moved to its first page.
         */
        void onChapterChanged(BookReaderView view, Catalog chapter, int index);
    }

    /**
     * Built once by StyleProviderFactory from the view's resources, on the first getMStyleProvider
     * call.
     */
    private final Lazy styleProviderLazy = LazyKt.lazy(new StyleProviderFactory(this));

    /**
     * The reader styles manager.
     */
    public final ReaderStyleProvider getMStyleProvider() {
        return (ReaderStyleProvider) styleProviderLazy.getValue();
    }

    public BookReaderView(Context context) {
        super(context);
        // Forces the lazy RenderDelegate to be created during construction rather than on first
        // touch or refresh.
        getMPageFlipDelegate();
    }

    public BookReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getMPageFlipDelegate();
    }

    /**
     * Static accessor that RenderCallback uses to reach the view's current controller.
     */
    public static final ReaderController getControllerOf(BookReaderView view) {
        return view.controller;
    }

    /**
     * Opens book on this reader view.
     * @param book The book metadata object.
     */
    public final void setBook(Book book) {
        // A null style lets openBook fall back to the controller's pending default style, then to
        // ReaderStyle.defaultStyle().
        openBook(book, null);
    }

    public static void openBookOf(BookReaderView view, Book book) {
        view.openBook(book, null);
    }

    public final void refresh() {
        // The delegate is reset before the render request, so the queued frame sees the reset
        // state.
        getMPageFlipDelegate().reset();
        requestRender();
    }

    public final PageFlipListener getMListener() {
        return this.listener;
    }

    public final void setListener(PageFlipListener listener) {
        PageFlipListener current = this.listener;
        // Assigns only when the new listener is not equal to the current one, while setMListener
        // assigns unconditionally.
        if(!Intrinsics.areEqual(listener, current)) {
            this.listener = listener;
        }
    }

    public final void setMListener(PageFlipListener listener) {
        this.listener = listener;
    }

    public final void openBook(Book book, ReaderStyle style) {
        Intrinsics.checkParameterIsNotNull(book, "book");
        ReaderController controller = this.controller;
        // Reopening an equal book does nothing, and any style passed in is ignored.
        if(!Intrinsics.areEqual(controller.book, book)) {
            ReaderController.ChapterLoader loader;
            if(controller.book != null) {
                loader = controller.loader;
                if(loader != null) {
                    // The old loader's source is closed before the loader is dropped, so switching
                    // books releases it.
                    loader.getSource().close();
                }

                controller.loader = null;
            }

            controller.book = book;
            // The new loader reports loaded chapters through a ChapterLoadCallback bound to this
            // controller and its view.
            loader = controller.new ChapterLoader(book, (Function1) (new ChapterLoadCallback(controller, controller.view)));
            controller.loader = loader;
            // Style fallback order: the given style, then the controller's pending defaultStyle,
            // then ReaderStyle.defaultStyle().
            if(style == null) {
                style = controller.defaultStyle;
                if(style == null) {
                    style = ReaderStyle.defaultStyle();
                }
            }

            controller.applyStyle(style);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        new StringBuilder("onAttachedToWindow: ").append(getMeasuredWidth()).append("x").append(getMeasuredHeight());
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Steps 1 and -1 are handled as single moves. Any other value runs the combined branch, which
     * repositions both neighbours.
     */
    public final void goChapter(int step, ReaderCallback callback) {
        ReaderController controller = this.controller;
        long startTime = System.currentTimeMillis();
        ReaderController.ChapterLoader loader = controller.loader;
        // With no open book there is no loader, and nothing happens, not even a refresh.
        if(loader == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("goChapter: ");
        sb.append(step);
        sb.append(" loading ");
        sb.append(loader.isLoading());
        sb.append(", error ");
        sb.append(loader.getError());

        ChapterLinkedCursor cursor;
        PageFlipListener listener;
        // If the controller refuses the move, the method returns without refreshing the view.
        if(!controller.tryGoChapter(step, callback)) {
            sb = new StringBuilder();
            sb.append("goChapter: ");
            sb.append(step);
            sb.append(" can't go chapter.");
            return;
        } else if(step == 1) {
            controller.setFlipDirection(1);
            // Moving forward with step 1: the previous chapter is set to its last page and the new
            // current chapter opens on its first page.
            cursor = loader.getPrevious();
            if(cursor != null) {
                cursor.moveToLast();
            }

            cursor = loader.getCurrent();
            // getCurrent() is used without a null check, so a successful tryGoChapter must leave a
            // current cursor. A chapter with no pages is neither shown nor reported, but the view
            // is still refreshed.
            if(!cursor.moveToFirst()) {
                sb = new StringBuilder();
                sb.append("goChapter: ");
                sb.append(step);
                sb.append(' ');
                sb.append(cursor);
                sb.append(".moveToFirst fail");
            } else {
                controller.showCursor(cursor);
                listener = controller.view.getMListener();
                if(listener != null) {
                    listener.onChapterChanged(controller.view, cursor.chapter.catalog, cursor.pageIndex);
                }
            }
        } else if(step == -1) {
            controller.setFlipDirection(-1);
            // Moving backward with step -1: the next chapter is set to its first page, and the
            // current chapter still opens on its first page, not its last.
            cursor = loader.getNext();
            if(cursor != null) {
                cursor.moveToFirst();
            }

            cursor = loader.getCurrent();
            if(!cursor.moveToFirst()) {
                sb = new StringBuilder();
                sb.append("goChapter: ");
                sb.append(step);
                sb.append(' ');
                sb.append(cursor);
                sb.append(".moveToFirst fail");
            } else {
                controller.showCursor(cursor);
                listener = controller.view.getMListener();
                if(listener != null) {
                    listener.onChapterChanged(controller.view, cursor.chapter.catalog, cursor.pageIndex);
                }
            }
        } else {
            // Any other step, such as 0 or 2, is passed raw as the flip direction, and both
            // neighbours are repositioned.
            controller.setFlipDirection(step);
            cursor = loader.getPrevious();
            if(cursor != null) {
                cursor.moveToLast();
            }

            cursor = loader.getNext();
            if(cursor != null) {
                cursor.moveToFirst();
            }

            cursor = loader.getCurrent();
            if(!cursor.moveToFirst()) {
                sb = new StringBuilder();
                sb.append("goChapter: ");
                sb.append(step);
                sb.append(' ');
                sb.append(cursor);
                sb.append(".moveToFirst fail");
            } else {
                controller.showCursor(cursor);
                listener = controller.view.getMListener();
                if(listener != null) {
                    listener.onChapterChanged(controller.view, cursor.chapter.catalog, cursor.pageIndex);
                }
            }
        }

        sb = new StringBuilder();
        sb.append("goChapter: step = ");
        sb.append(step);
        sb.append(", ");
        sb.append(System.currentTimeMillis() - startTime);
        sb.append("ms");
        // Runs after every successful move, even when the current cursor had no pages.
        controller.view.refresh();
    }

    public static void goChapterOf(BookReaderView view, int step) {
        // Convenience form with no progress callback.
        view.goChapter(step, null);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        StringBuilder sb = new StringBuilder();
        sb.append("onSizeChanged: ");
        sb.append(w);
        sb.append(" x ");
        sb.append(h);
        sb.append(", ");
        sb.append(this.getWidth());
        sb.append(" x ");
        sb.append(this.getHeight());

        // A zero width or height skips the whole update, so the background and any pending style
        // wait for a real size.
        if(w > 0 && h > 0) {
            PageStyle pageStyle = this.getMStyleProvider().getPageStyle();
            Resources res = this.getResources();
            Intrinsics.checkExpressionValueIsNotNull(res, "resources");
            Bitmap backgroundBitmap = pageStyle.background;
            Bitmap bitmap;
            // The previous background is recycled before the new one is decoded, which frees its
            // pixels.
            if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }

            // Scale the background to the view size.
            bitmap = BitmapFactory.decodeResource(res, pageStyle.backgroundResId);
            Bitmap scaled = null;

            try {
                // Example: a decoded 720x1280 bitmap on a 1080x1920 view yields a new 1080x1920
                // copy, and the decode is recycled in finally. If the sizes already match,
                // createScaledBitmap can return the same instance, which is why the recycle is
                // skipped when both are equal.
                scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                if(scaled == null) {
                    Intrinsics.throwNpe();
                }
            } finally {
                if(!Intrinsics.areEqual(scaled, bitmap)) {
                    bitmap.recycle();
                }

            }

            pageStyle.background = scaled;
            ReaderController controller = this.controller;
            // A pending defaultStyle is applied once, on the next non-empty size change, and then
            // cleared. Later size changes only rescale the background.
            if(controller.defaultStyle != null) {
                ReaderStyle readerStyle = controller.defaultStyle;
                if(readerStyle == null) {
                    Intrinsics.throwNpe();
                }

                controller.applyStyle(readerStyle);
                controller.defaultStyle = null;
            }

        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // If the base view consumes the event, the page-flip delegate never sees it.
        if(super.onTouchEvent(event)) {
            return true;
        } else {
            RenderDelegate delegate = this.getMPageFlipDelegate();
            // ACTION_UP goes straight to onTouchUp and is consumed, so the gesture detector never
            // sees it; all other actions go to the detector.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                delegate.onTouchUp(event.getX(), event.getY());
                return true;
            }

            // The delegate's gesture detector is created lazily on first use, and its result
            // decides whether the event counts as consumed.
            return ((GestureDetector)delegate.gestureDetectorLazy.getValue()).onTouchEvent(event);
        }
    }

    /**
     * Passed through goChapter to tryGoChapter; goChapterOf passes null.
     */
    public interface ReaderCallback {
        void onStart();

        void onProgress(int progress);

        void onEnd();
    }

    public static final class Companion {
        private Companion() {

        }
    }

}
