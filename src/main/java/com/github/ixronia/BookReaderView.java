/*
 * Shows a book as pages on a GLSurfaceView with a page-flip animation. Public calls such as
 * setBook, goChapter, goMark, goPage, setStyle and the provider methods forward to a
 * ReaderController made in the constructor. A size change first loads the style's background
 * bitmap at the new size, then passes the size and paddings to the controller. The lazily built
 * PageFlipRenderer handles touches that GLSurfaceView leaves unhandled. Its draw callbacks paint
 * the background and then let the controller's flip callback draw the page. The nested PageCursor
 * splits one chapter's text into pages using an average line height, and tracks a current page
 * index.
 */
package com.github.ixronia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Parcelable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

import com.github.ixronia.pageflip.PageFlipCallback;
import com.github.ixronia.pageflip.PageFlipRenderer;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class BookReaderView extends GLSurfaceView {

    /**
     * Read back through getListener; setListener leaves it alone when given an equal value.
     */
    private ChapterListener listener;

    /**
     * Built from the view's resources in the constructor; its style holds the background bitmap
     * and the paints used for drawing.
     */
    private final ReaderStyleStore styleProvider;

    /**
     * Kotlin's default lazy, so the renderer is made once; the constructor forces it, so it exists
     * after construction.
     */
    private final kotlin.Lazy<PageFlipRenderer> pageFlipRenderer = kotlin.LazyKt.lazy(new PageFlipRendererInitializer());

    // Creates the page flip renderer on first use; its callbacks draw through the controller.
    private final class PageFlipRendererInitializer extends Lambda<PageFlipRenderer> implements kotlin.jvm.functions.Function0<PageFlipRenderer> {
        PageFlipRendererInitializer() {
            // Arity zero, matching Function0.
            super(0);
        }

        @Override
        public final PageFlipRenderer invoke() {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            BookReaderView view = BookReaderView.this;
            // The renderer gets the view itself plus a callback that reads the controller through
            // controllerOf on every call, so it always uses the current field value.
            return new PageFlipRenderer(context, view, new PageFlipCallback() {
                @Override
                public boolean hasPrevPage() {
                    return controllerOf(view).getFlipCallback().hasPrevPage();
                }

                @Override
                public boolean hasNextPage() {
                    return controllerOf(view).getFlipCallback().hasNextPage();
                }

                @Override
                public void drawPage(Canvas canvas) {
                    Intrinsics.checkNotNullParameter(canvas, "canvas");
                    Bitmap background = view.getStyleProvider().getStyle().getBackground();
                    // With no usable background, nothing is drawn for the page at all, not even
                    // its text; the bitmap is only loaded in onSizeChanged, so pages stay blank
                    // before the first non-zero size.
                    if (background == null || background.isRecycled()) {
                        return;
                    }
                    // The background goes down first at the origin so the controller's page
                    // drawing lands on top of it.
                    canvas.drawBitmap(background, 0, 0, null);
                    controllerOf(view).getFlipCallback().drawPage(canvas);
                }

                @Override
                public void onBackwardFlipEnd() {
                    controllerOf(view).getFlipCallback().onBackwardFlipEnd();
                }

                @Override
                public void drawBackwardPage(Canvas canvas) {
                    Intrinsics.checkNotNullParameter(canvas, "canvas");
                    Bitmap background = view.getStyleProvider().getStyle().getBackground();
                    // Same background guard as drawPage, for the page revealed by a backward flip.
                    if (background == null || background.isRecycled()) {
                        return;
                    }
                    canvas.drawBitmap(background, 0, 0, null);
                    controllerOf(view).getFlipCallback().drawBackwardPage(canvas);
                }

                @Override
                public void onForwardFlipEnd() {
                    controllerOf(view).getFlipCallback().onForwardFlipEnd();
                }

                @Override
                public void drawForwardPage(Canvas canvas) {
                    Intrinsics.checkNotNullParameter(canvas, "canvas");
                    Bitmap background = view.getStyleProvider().getStyle().getBackground();
                    // Same background guard, for the page revealed by a forward flip.
                    if (background == null || background.isRecycled()) {
                        return;
                    }
                    canvas.drawBitmap(background, 0, 0, null);
                    controllerOf(view).getFlipCallback().drawForwardPage(canvas);
                }
            });
        }
    }

    /**
     * Assigned in the constructor before the renderer is forced, so callbacks never see it unset.
     */
    private ReaderController controller;

    public BookReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Resources resources = getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        // Order matters: the style store and the controller must exist before the renderer, whose
        // callbacks use both.
        styleProvider = new ReaderStyleStore(resources);
        controller = new ReaderController(this);
        getPageFlipRenderer();
    }

    /**
     * Static accessor used by the renderer callbacks; returns the field as it is.
     */
    public static final ReaderController controllerOf(BookReaderView view) {
        return view.controller;
    }

    private final PageFlipRenderer getPageFlipRenderer() {
        return pageFlipRenderer.getValue();
    }

    @Keep
    public final void addBookProvider(BookProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        controller.addProvider(provider);
    }

    public final void redraw() {
        // The renderer is told to refresh its page content first, then requestRender asks the GL
        // thread for a new frame to show it.
        getPageFlipRenderer().requestRefresh();
        requestRender();
    }

    @Keep
    public final void goChapter(int chapterIndex) {
        // No page listener is passed, so the controller gets null for it.
        goChapter(chapterIndex, null);
    }

    @Keep
    public final BookMark generateBookMark() {
        return controller.currentMark();
    }

    public final ChapterListener getListener() {
        return listener;
    }

    public final ReaderStyleStore getStyleProvider() {
        return styleProvider;
    }

    @Keep
    public final void goChapter(int chapterIndex, PageListener pageListener) {
        // The optional pageListener is handed to the controller with the chapter index.
        controller.goChapter(chapterIndex, pageListener);
    }

    @Keep
    public final void goMark(BookMark mark) {
        Intrinsics.checkNotNullParameter(mark, "mark");
        controller.goMark(mark);
    }

    @Keep
    public final void goPage(int pageIndex) {
        controller.goPage(pageIndex);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped. The background is scaled to w x h before the controller lays
        // pages out, so drawing after layout finds a bitmap of the current size.
        if (w > 0 && h > 0) {
            styleProvider.getStyle().loadBackground(getResources(), w, h);
            controller.onLayout(w, h, getPaddingStart(), getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Short-circuit: the renderer only sees the event when GLSurfaceView's own handling
        // returns false.
        return super.onTouchEvent(event) || getPageFlipRenderer().onTouchEvent(event);
    }

    @Keep
    public final void removeBookProvider(BookProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        controller.removeProvider(provider);
    }

    @Keep
    public final void setBook(Book book) {
        // With no bookmark the book opens with no saved position.
        setBook(book, null);
    }

    @Keep
    public final void setBook(Book book, BookMark bookMark) {
        Intrinsics.checkNotNullParameter(book, "book");
        controller.openBook(book, bookMark);
    }

    @Keep
    public final void setListener(ChapterListener chapterListener) {
        // Objects.equals makes null-to-null and equal listeners a no-op.
        if (Objects.equals(chapterListener, this.listener)) {
            return;
        }
        this.listener = chapterListener;
    }

    @Keep
    public final void setStyle(Integer textSize, @ColorInt Integer textColor) {
        // Both values are boxed and passed to the controller unchanged, so either may be null.
        controller.updateStyle(textSize, textColor);
    }

    /**
     * Splits one chapter into pages and tracks a current page; currentIndex stays -1 until a move
     * succeeds, and current() needs a valid index.
     */
    public static final class PageCursor {
        private final Chapter chapter;
        private final Resources resources;
        private final String tag;
        private int height;
        /**
         * Lazily made empty Rect from RectFactory.
         */
        private final kotlin.Lazy rect;
        private int currentIndex;
        /**
         * Builds a StaticLayout from text, start, end, paint, width and line-spacing multiplier;
         * here it is StaticLayoutBuilder.INSTANCE.
         */
        private final Function6<CharSequence, Integer, Integer, TextPaint, Integer, Float, StaticLayout> textLayoutFactory;
        /**
         * Content, title and catalog factories take a (start, end) range and read style and
         * contentWidth() at call time, so they follow the latest layout call.
         */
        private final Function2<Integer, Integer, StaticLayout> contentLayoutFactory;
        private final Function2<Integer, Integer, StaticLayout> titleLayoutFactory;
        private final Function2<Integer, Integer, StaticLayout> catalogLayoutFactory;
        /**
         * Lazily made LinkedList; split clears and refills it, so every move method sees an empty
         * list until the first split.
         */
        private final kotlin.Lazy<List<Page>> pages;
        private int paddingBottom;
        private int paddingEnd;
        private int paddingStart;
        private int paddingTop;
        private int width;
        /**
         * Null until layout is first called; split throws through requireNonNull if it runs
         * without one.
         */
        private ReaderStyle style;

        public PageCursor(Resources res, Chapter chapter) {
            Intrinsics.checkNotNullParameter(res, "res");
            Intrinsics.checkNotNullParameter(chapter, "chapter");
            this.resources = res;
            this.chapter = chapter;
            this.tag = "ChapterLinkedCursor";
            this.rect = kotlin.LazyKt.lazy(RectFactory.INSTANCE);
            this.currentIndex = -1;
            this.textLayoutFactory = StaticLayoutBuilder.INSTANCE;
            final class ContentLayoutFactory extends Lambda<StaticLayout> implements Function2<Integer, Integer, StaticLayout> {
                ContentLayoutFactory() {
                    super(2);
                }

                @Override
                public final StaticLayout invoke(Integer start, Integer end) {
                    // Lays out content[start, end), but drops the last char when it is '\n', so a
                    // page ending on a newline gets no empty trailing line. Example: start 0, end
                    // 10 with char 9 '\n' gives a layout of 0..9. The length check skips this for
                    // empty content.
                    return textLayoutFactory.invoke(chapter.getContent(), start, Integer.valueOf(end.intValue() - ((chapter.getContent().length() <= 0 || chapter.getContent().charAt(end.intValue() - 1) != '\n') ? 0 : 1)), style.getContentPaint(), Integer.valueOf(contentWidth()), Float.valueOf(style.getLineSpace()));
                }
            }
            this.contentLayoutFactory = new ContentLayoutFactory();
            final class TitleLayoutFactory extends Lambda<StaticLayout> implements Function2<Integer, Integer, StaticLayout> {
                TitleLayoutFactory() {
                    super(2);
                }

                @Override
                public final StaticLayout invoke(Integer start, Integer end) {
                    // Title slice of the catalog name in the title paint.
                    return textLayoutFactory.invoke(chapter.getCatalog().getName(), start, end, style.getTitlePaint(), Integer.valueOf(contentWidth()), Float.valueOf(style.getLineSpace()));
                }
            }
            this.titleLayoutFactory = new TitleLayoutFactory();
            final class CatalogLayoutFactory extends Lambda<StaticLayout> implements Function2<Integer, Integer, StaticLayout> {
                CatalogLayoutFactory() {
                    super(2);
                }

                @Override
                public final StaticLayout invoke(Integer start, Integer end) {
                    // Ignores start and end and always lays out the whole catalog name in the
                    // status paint.
                    return textLayoutFactory.invoke(chapter.getCatalog().getName(), 0, Integer.valueOf(chapter.getCatalog().getName().length()), style.getStatusPaint(), Integer.valueOf(contentWidth()), Float.valueOf(style.getLineSpace()));
                }
            }
            this.catalogLayoutFactory = new CatalogLayoutFactory();
            this.pages = kotlin.LazyKt.lazy(PageListFactory.INSTANCE);
        }

        private final int contentHeight() {
            return (height - paddingTop) - paddingBottom;
        }

        private final List<Page> getPages() {
            return pages.getValue();
        }

        private final int contentWidth() {
            return (width - paddingStart) - paddingEnd;
        }

        /**
         * The width argument is used only for the measuring layout; the per-page factories use
         * contentWidth() from the stored fields, which layout sets to the same value before
         * calling.
         */
        private final void split(int contentWidth, int contentHeight) {
            ReaderStyle readerStyle = Objects.requireNonNull(style);
            // A new size or style replaces the pages of the last split.
            getPages().clear();
            // Both headers span the whole catalog name and are laid out once, up front, so their
            // heights are known for every page.
            TitleSegment titleSegment = new TitleSegment(resources, 0, chapter.getCatalog().getName().length(), titleLayoutFactory);
            titleSegment.updateLayout(false);
            BottomAlignedLayout bottomAlignedLayout = new BottomAlignedLayout(resources, 0, chapter.getCatalog().getName().length(), catalogLayoutFactory);
            bottomAlignedLayout.updateLayout(false);
            // One layout of the whole chapter at the content width, used only to count lines and
            // find where each page's lines end.
            StaticLayout staticLayout = Objects.requireNonNull(textLayoutFactory.invoke(chapter.getContent(), 0, chapter.getContent().length(), readerStyle.getContentPaint(), Integer.valueOf(contentWidth), Float.valueOf(readerStyle.getLineSpace())));
            // Average line height. Example: a 1200 px layout with 40 lines gives 30.
            float lineHeight = (float) staticLayout.getHeight() / staticLayout.getLineCount();
            int pageNumber = 0;
            int start = 0;
            int lineEnd = 0;
            while (true) {
                // pageNumber is pre-incremented, so pages are numbered from 1; each page keeps the
                // full size and paddings.
                Page page = new Page(++pageNumber, width, height, paddingStart, paddingTop, paddingEnd, paddingBottom);
                int headerHeight;
                // 章节开头的页面显示标题，其余页面显示目录名
                if (start == 0) {
                    page.setHeader(titleSegment);
                    headerHeight = titleSegment.getHeight();
                } else {
                    page.setHeader(bottomAlignedLayout);
                    headerHeight = bottomAlignedLayout.getHeight();
                }
                // lineEnd is a running line count. Lines per page are (space below the header /
                // line height - 0.5), truncated. Example: contentHeight 900, header 60, line
                // height 30 gives 28 - 0.5 = 27.5, so 27 lines, and lineEnd goes 0 to 27.
                lineEnd += (int) ((contentHeight - headerHeight) / lineHeight - 0.5F);
                int end = 0;
                try {
                    // Char offset just after the page's last line. Exceptions, such as an index
                    // past the last line, are swallowed and leave end at 0.
                    end = staticLayout.getLineEnd(lineEnd - 1);
                } catch (Exception ignored) {
                }
                // A non-positive end means the page runs to the end of the text, which closes the
                // last page.
                if (end <= 0) {
                    end = staticLayout.getText().length();
                }
                // The page body covers [start, end) and is rebuilt through contentLayoutFactory,
                // not cut from the measuring layout.
                page.getElements().add(new SizedLayoutBlock(start, end, contentLayoutFactory));
                page.refreshRange();
                getPages().add(page);
                // Stops once the running line count covers every line of the chapter.
                if (lineEnd >= staticLayout.getLineCount()) {
                    return;
                }
                // Pages are contiguous: each starts at the previous page's end.
                start = end;
            }
        }

        public final Chapter chapter() {
            return chapter;
        }

        /**
         * Does not move the index. It clears the page's highlight, as nextPage and prevPage do for
         * theirs.
         */
        public Page current() {
            Page page = getPages().get(currentIndex);
            page.setHighlighted(false);
            return page;
        }

        /**
         * Peeks at the following page without moving; null at the last page or with no pages.
         */
        public Page nextPage() {
            if (currentIndex + 1 >= getPages().size()) {
                return null;
            }
            Page page = getPages().get(currentIndex + 1);
            page.setHighlighted(false);
            return page;
        }

        public int pageIndex() {
            return currentIndex;
        }

        /**
         * Peeks at the page before; null when the index is 0 or still -1.
         */
        public Page prevPage() {
            if (currentIndex - 1 < 0) {
                return null;
            }
            Page page = getPages().get(currentIndex - 1);
            page.setHighlighted(false);
            return page;
        }

        /**
         * Linear scan for the page whose half-open range holds offset. Example: pages [0,500) and
         * [500,1000) give 1 for offset 500 and null for 1000.
         */
        public final Integer findPosition(int offset) {
            Iterator<Page> it = getPages().iterator();
            int index = 0;
            while (it.hasNext()) {
                Page page = it.next();
                if (page.getStartOffset() <= offset && page.getEndOffset() > offset) {
                    return Integer.valueOf(index);
                }
                index++;
            }
            return null;
        }

        public boolean moveToFirst() {
            // Fails while the list is empty, which includes before the first layout.
            if (!(getPages().size() > 0)) {
                return false;
            }
            currentIndex = 0;
            return true;
        }

        public boolean moveToLast() {
            if (!(getPages().size() > 0)) {
                return false;
            }
            currentIndex = getPages().size() - 1;
            return true;
        }

        /**
         * From -1, moves to the first page if any exist.
         */
        public boolean moveToNext() {
            if (currentIndex + 1 >= getPages().size()) {
                return false;
            }
            currentIndex++;
            return true;
        }

        public boolean moveToPosition(int index) {
            int size = getPages().size();
            // Rejects negatives and indexes at or past the page count, leaving the current index
            // unchanged.
            if (index < 0 || size <= index) {
                return false;
            }
            this.currentIndex = index;
            return true;
        }

        public boolean moveToPrev() {
            if (currentIndex - 1 < 0) {
                return false;
            }
            currentIndex--;
            return true;
        }

        public final void layout(int width, int height, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom, ReaderStyle style) {
            Intrinsics.checkNotNullParameter(style, "style");
            int newContentWidth = (width - paddingStart) - paddingEnd;
            int newContentHeight = (height - paddingTop) - paddingBottom;
            // Compares against the old content area before the fields are overwritten. Only a
            // change in content size or style re-splits. Example: width 1080 with paddings 40/40
            // and with paddings 50/30 both give 1000, so no new split.
            boolean widthChanged = newContentWidth != contentWidth();
            boolean heightChanged = newContentHeight != contentHeight();
            // On the first call the stored style is null, so a split always happens then.
            boolean styleChanged = !Objects.equals(style, this.style);
            // Fields are stored before split because the content factories read contentWidth() and
            // style when they run.
            this.width = width;
            this.height = height;
            this.paddingStart = paddingStart;
            this.paddingTop = paddingTop;
            this.paddingEnd = paddingEnd;
            this.paddingBottom = paddingBottom;
            this.style = style;
            if (widthChanged || heightChanged || styleChanged) {
                split(newContentWidth, newContentHeight);
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.chapter.getCatalog().getId());
            sb.append(":");
            sb.append(this.chapter.getCatalog().getName());
            sb.append(", ");
            // Shows "unset" with no pages, otherwise a 1-based position such as "3/12"; with pages
            // but no move yet it shows "0/n".
            sb.append(this.getPages().size() == 0 ? "unset" : String.valueOf(this.currentIndex + 1) + "/" + getPages().size());
            sb.append(", ");
            sb.append(contentWidth());
            sb.append(" x ");
            sb.append(contentHeight());
            sb.append(" (H:");
            sb.append(this.paddingStart);
            sb.append(" ");
            sb.append(this.paddingEnd);
            sb.append(" - V:");
            sb.append(this.paddingTop);
            sb.append(" ");
            sb.append(this.paddingBottom);
            sb.append(')');
            sb.append(", @");
            // Hex identity hash, since PageCursor does not override hashCode.
            sb.append(Integer.toHexString(hashCode()));
            return sb.toString();
        }
    }

    /**
     * Load callbacks tagged with an int step; goChapter passes an instance through to the
     * controller.
     */
    public interface PageListener {
        void onLoadStart(int step);

        void onLoadSuccess(int step);

        void onLoadFailure(int step);
    }

    /**
     * Callback with the view, the catalog and an index; the view only stores it for getListener.
     */
    public interface ChapterListener {
        void onChapterChanged(BookReaderView owner, Catalog catalog, int index);
    }
}
