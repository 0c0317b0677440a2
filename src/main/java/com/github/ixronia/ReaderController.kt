/*
 * Drives a paged book reader, turning page-flip events into moves across pages and chapters and
 * loading chapters in the background as the reader nears them. ReaderController keeps the
 * previous, current and next Page for the flip callback to draw, and rebuilds them through
 * refreshSelect after every move. Its inner CatalogLinkedCursor holds a chapter index, a
 * SparseArray of loaded chapters and weakly cached page cursors, and starts one load job at a time
 * on a single-thread dispatcher. Loads are awaited on the IO dispatcher, and their results are
 * stored and pages redrawn on the main thread. Style changes and layout passes end in readjust,
 * which rebuilds page cursors at the current reading offset.
 */
package com.github.ixronia

import android.graphics.Canvas
import android.util.SparseArray
import androidx.annotation.ColorInt
import com.github.ixronia.pageflip.PageFlipCallback
import java.lang.ref.WeakReference
import java.util.Observable
import java.util.Observer
import java.util.concurrent.Executors
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only one book is open at a time; cursor is null until openBook runs, and while it is null every
 * navigation method does nothing.
 */
class ReaderController(private val mView: BookReaderView) {
    private var book: Book? = null
    private var cursor: CatalogLinkedCursor? = null

    /**
     * Holds a mark that arrived before the view had a size; onLayout applies it once and then
     * clears it.
     */
    private var pendingMark: BookMark? = null

    /**
     * These three pages are what the flip callback draws, and refreshSelect replaces them
     * together; prevPage and nextPage may belong to the neighbouring chapters.
     */
    private var prevPage: Page? = null
    private var curPage: Page? = null
    private var nextPage: Page? = null

    /**
     * Providers are asked in the order they were added, so an earlier provider's results take
     * precedence in loadCatalog and loadChapter.
     */
    private val providers by lazy { ArrayList<BookProvider>() }

    /**
     * Reacts only when the notification argument is a ReaderStyle, so other notifications from the
     * style provider do not trigger a re-layout.
     */
    private val styleObserver by lazy {
        object : Observer {
            override fun update(o: Observable, arg: Any?) {
                if (arg !is ReaderStyle) return
                Logger.d(TAG, "onStyleChanged: $arg")
                readjust()
            }
        }
    }

    /**
     * The observer is registered for the controller's whole life; this code never removes it.
     */
    init {
        mView.styleProvider.addObserver(styleObserver)
    }

    /**
     * Connects the flip widget to this controller: it asks canGoPage before a flip, draws the
     * three cached pages, and commits the move with goPage when a flip finishes.
     */
    val flipCallback: PageFlipCallback = object : PageFlipCallback {
        private val tag = "ReaderSingleCallback"

        override fun hasPrevPage(): Boolean {
            return canGoPage(-1)
        }

        override fun hasNextPage(): Boolean {
            return canGoPage(1)
        }

        // Draws nothing while no page has been selected yet, for example before the first chapter
        // finishes loading.
        override fun drawPage(canvas: Canvas) {
            Logger.d(TAG, "drawCurrent: $curPage")
            curPage?.draw(canvas)
        }

        override fun onBackwardFlipEnd() {
            goPage(-1)
        }

        override fun drawBackwardPage(canvas: Canvas) {
            Logger.d(TAG, "drawPrevious: $prevPage")
            prevPage?.draw(canvas)
        }

        override fun onForwardFlipEnd() {
            goPage(1)
        }

        override fun drawForwardPage(canvas: Canvas) {
            Logger.d(TAG, "drawNext: $nextPage")
            nextPage?.draw(canvas)
        }
    }

    /**
     * Reads both neighbours through findNextPage and findPrevPage, so at a chapter edge the
     * neighbour is the first or last page of the adjacent loaded chapter.
     */
    private fun refreshSelect(cursor: BookReaderView.PageCursor) {
        prevPage = findPrevPage(cursor)
        curPage = cursor.current()
        nextPage = findNextPage(cursor)
        Logger.d(TAG, "updateSelect: ($prevPage) << ($curPage) >> ($nextPage)")
    }

    /**
     * Returns true only when the target chapter is already loaded; otherwise it may start a load
     * and return false at once, and the listener hears the outcome later on the main thread.
     */
    private fun canGoChapter(step: Int, listener: BookReaderView.PageListener? = null): Boolean {
        cursor?.run {
            when (step) {
                1 -> {
                    if (nextChapterPage() != null) {
                        return true
                    } else if (!isLoading() && (hasError() || !atLast()) && moveToNext()) {
                        // The forward move only starts the load of the missing chapters, and this
                        // step puts the chapter index back so the reader stays where it was.
                        moveToPrev()
                        // Awaiting on the IO dispatcher keeps the main thread free, and the
                        // listener calls run on the main thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            listener?.onLoadStart(1)
                            if(withContext(Dispatchers.IO) { blockForLoading() }) {
                                Logger.d(TAG, "canGoChapter: $step setup ${nextChapterPage()}")
                                listener?.onLoadSuccess(1)
                            } else {
                                listener?.onLoadFailure(1)
                            }
                        }
                    }
                }
                -1 -> {
                    if (prevChapterPage() != null) {
                        return true
                    } else if (!isLoading() && (hasError() || !atFirst()) && moveToPrev()) {
                        moveToNext()
                        GlobalScope.launch(Dispatchers.Main) {
                            listener?.onLoadStart(-1)
                            if(withContext(Dispatchers.IO) { blockForLoading() }) {
                                Logger.d(TAG, "canGoChapter: $step setup ${prevChapterPage()}")
                                listener?.onLoadSuccess(-1)
                            } else {
                                listener?.onLoadFailure(-1)
                            }
                        }
                    }
                }
                else -> {
                    // pageAt(step) is non-null only when the chapter step positions away is
                    // already in the bucket.
                    if (pageAt(step) != null) return true
                    else if(!isLoading() && moveBy(step)) {
                        // This is always the opposite of step: 3 gives -3 and -2 gives 2, so the
                        // moveBy below undoes the probing move.
                        val reverse = if(step > 0) -step else Math.abs(step)
                        Logger.d(TAG, "canGoChapter: $step reverse: $reverse")
                        moveBy(reverse)
                        GlobalScope.launch(Dispatchers.Main) {
                            listener?.onLoadStart(step)
                            if(withContext(Dispatchers.IO) { blockForLoading() }) {
                                Logger.d(TAG, "canGoChapter: $step setup ${currentCursor()}")
                                listener?.onLoadSuccess(step)
                            } else {
                                listener?.onLoadFailure(step)
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns true when a neighbouring page can be shown now; while a load is running, or after a
     * failed one, it returns false and may ask canGoChapter to fetch the next chapter.
     */
    private fun canGoPage(step: Int, callback: ((Int) -> Unit)? = null): Boolean {
        cursor?.run {
            // A book with no chapters can never flip.
            if(chapterCount <= 0) return false
            when (step) {
                1 -> {
                    if (nextPage != null) {
                        // 如果下一页存在，但是下下页不存在
                        // 则预先load下下页，优化加载速度
                        canGoChapter(1)
                    } else if (isLoading()) {
                        return false
                    } else if (hasError()) {
                        // 加载失败，重新拉取
                        canGoChapter(1)
                        return false
                    } else {
                        // The cached neighbour may be null because the next chapter was still
                        // loading when it was computed, so the link is looked up again against the
                        // current chapter.
                        nextPage = findNextPage(currentCursor())
                        Logger.d(TAG, "canGoPage: relink $step $nextPage")
                        if (nextPage == null) return false
                    }
                    return true
                }
                -1 -> {
                    if (prevPage != null) {
                        canGoChapter(-1)
                    } else if (isLoading()) {
                        return false
                    } else if (hasError()) {
                        canGoChapter(-1)
                        return false
                    } else {
                        prevPage = findPrevPage(currentCursor())
                        Logger.d(TAG, "canGoPage: relink $step $prevPage")
                        if (prevPage == null) return false
                    }
                    return true
                }
                else -> {
                    currentCursor().run {
                        TODO("Not implementation")
                    }
                }
            }
        }
        return false
    }

    /**
     * Moves only the chapter index, which may start a background load; the page positions inside
     * chapters are left to the callers. A step of 0 is refused.
     */
    private fun linkChapter(step: Int): Boolean {
        Logger.d(TAG, "goChapterInternal: $step")
        when (step) {
            0 -> return false
            1 -> cursor?.run {
                if (moveToNext()) {
                    Logger.d(TAG, "goChapterInternal: link to next ${nextChapterPage()}")
                    return true
                }
            }
            -1 -> cursor?.run {
                if (moveToPrev()) {
                    Logger.d(TAG, "goChapterInternal: link to prev ${prevChapterPage()}")
                    return true
                }
            }
            else -> cursor?.run {
                if (moveBy(step)) {
                    Logger.d(TAG, "goChapterInternal: link to $step ${currentCursor()}")
                    return true
                } else {
                    Logger.d(TAG, "goChapterInternal: link $step fail.")
                }
            }
        }
        return false
    }

    /**
     * 查找下一页，尝试翻页
     */
    private fun findNextPage(cursor: BookReaderView.PageCursor): Page? {
        // Tries the next page in the same chapter first; at the chapter's end it moves the next
        // chapter's cursor to its first page and returns that page. Any exception gives null.
        return cursor.nextPage() ?: try {
            this.cursor?.nextChapterPage()?.let { it ->
                if (it.moveToFirst()) it.current() else null
            }
        } catch (ignore: Exception) {
            null
        }
    }

    /**
     * 查找上一页，尝试翻页
     */
    private fun findPrevPage(cursor: BookReaderView.PageCursor): Page? {
        // Mirror of findNextPage: at a chapter's start it moves the previous chapter's cursor to
        // its last page and returns that page.
        return cursor.prevPage() ?: try {
            this.cursor?.prevChapterPage()?.let { it ->
                if (it.moveToLast()) it.current() else null
            }
        } catch (ignore: Exception) {
            null
        }
    }

    /**
     * The size and padding arguments are not read here; page cursors read the view's size
     * themselves in the factory given in openBook.
     */
    fun onLayout(width: Int, height: Int, paddingStart: Int, paddingTop: Int, paddingEnd: Int, paddingBottom: Int) {
        if (pendingMark != null) {
            goMark(pendingMark!!)
            pendingMark = null
        } else {
            readjust()
        }
    }

    fun addProvider(provider: BookProvider) {
        providers.add(provider)
    }

    /**
     * Throws IllegalStateException when no book is open; the word position is the start offset of
     * the page being shown.
     */
    fun currentMark(): BookMark {
        return cursor
            ?.let {
                BookMark(
                    chapterIndex = it.index,
                    wordPosition = it.currentCursor().current().startOffset,
                    bookId = book!!.id,
                    catalogId = it.currentCursor().chapter().catalog.id
                )
            } ?: throw IllegalStateException("Illegal book.")
    }

    /**
     * Changes chapter only when canGoChapter reports the target as loaded; otherwise it returns,
     * and a background load started by canGoChapter reports through the listener.
     */
    fun goChapter(step: Int, listener: BookReaderView.PageListener?) {
        val now = System.currentTimeMillis()
        cursor?.run {
            Logger.d(tag = TAG, message = "goChapter: $step loading ${isLoading()}, error ${hasError()}")

            // 是否可以下一章，如果不可以则刷新章节（不该出现这种情况）
            if (!canGoChapter(step, listener)) {
                // The user can retry once the listener reports success.
                Logger.d(tag = TAG, message = "goChapter: $step can't go chapter.")
                return
            }

            when(step) {
                1 -> {
                    linkChapter(1)
                    // Putting the previous chapter on its last page makes a backward flip from the
                    // new chapter's first page show the end of the chapter just left.
                    prevChapterPage()?.moveToLast()
                }
                -1 -> {
                    linkChapter(-1)
                    nextChapterPage()?.moveToFirst()
                }
                else -> {
                    linkChapter(step)
                    // For a jump of several chapters both neighbours are reset, because either one
                    // may be entered next.
                    prevChapterPage()?.moveToLast()
                    nextChapterPage()?.moveToFirst()
                }
            }

            // A chapter change always opens the new chapter at its first page.
            currentCursor().run {
                if(moveToFirst()) {
                    refreshSelect(this)
                    mView.listener?.onChapterChanged(mView, chapter().catalog, pageIndex())
                } else {
                    Logger.d(TAG, "goChapter: $step $this.moveToFirst fail")
                }
            }
            Logger.d(TAG, "goChapter: step = $step, ${System.currentTimeMillis() - now}ms")
            mView.redraw()
        }
    }

    /**
     * Needs a measured view, since pages cannot be laid out at size zero, so an early call is
     * stored and replayed by onLayout.
     */
    fun goMark(mark: BookMark) {
        cursor?.run {
            if (mView.width <= 0 || mView.height <= 0) {
                pendingMark = mark
                Logger.d(TAG, "No init view, wait... $mark")
                return
            }

            val chapterIndex = mark.chapterIndex
            // A mark that arrives while another load is running is dropped, as is an index outside
            // the book.
            if(!isLoading() && moveTo(chapterIndex)) {
                // Read after moveTo, so it is true only when moveTo started a load for the target
                // chapter or its neighbours.
                val wait = isLoading()
                GlobalScope.launch(Dispatchers.Main) {
                    if(wait) {
                        if(withContext(Dispatchers.IO) { blockForLoading() }) {

                        } else {
                            return@launch
                        }
                    }

                    prevChapterPage()?.moveToLast()
                    nextChapterPage()?.moveToFirst()

                    currentCursor().run {
                        findPosition(mark.wordPosition)
                            .let {
                                Logger.d(TAG, "goMark: $mark $it")
                                // findPosition gives null when no page contains the word offset,
                                // and the chapter then opens at page position 0.
                                if(moveToPosition(it ?: 0)) {
                                    refreshSelect(this)
                                }
                            }
                        mView.listener?.onChapterChanged(mView, chapter().catalog, pageIndex())
                    }
                    mView.redraw()
                }
            }
        }
    }

    /**
     * Commits a finished flip. For steps other than 1 and -1, canGoPage reaches its unfinished
     * branch before any move happens.
     */
    fun goPage(step: Int) {
        // A zero step would change nothing.
        if(step == 0) return
        val now = System.currentTimeMillis()

        cursor?.run {
            Logger.d(tag = TAG, message = "goPage: $step loading ${isLoading()}, error ${hasError()}")

            // 是否可以翻页，如果不可以则刷新章节（不该出现这种情况）
            if(!canGoPage(step)) {
                Logger.d(tag = TAG, message = "goPage: $step can't go page.")
                return
            }

            when(step) {
                1 -> {
                    currentCursor().run {
                        // Stays in the chapter when it has another page; otherwise it links to the
                        // next chapter and opens it at its first page.
                        if (moveToNext()) {
                            refreshSelect(this)
                            mView.listener?.onChapterChanged(mView, chapter().catalog, pageIndex())
                        } else {
                            // canGoPage has already confirmed nextPage, so the next chapter is
                            // present in the bucket by this point.
                            linkChapter(1)
                            currentCursor().apply {
                                if(moveToFirst()) {
                                    refreshSelect(this)
                                    mView.listener?.onChapterChanged(mView, chapter().catalog, pageIndex())
                                }
                            }
                        }
                    }

                }
                -1 -> {
                    currentCursor().run {
                        if (moveToPrev()) {
                            refreshSelect(this)
                            mView.listener?.onChapterChanged(mView, chapter().catalog, pageIndex())
                        } else {
                            linkChapter(-1)
                            currentCursor().apply {
                                if(moveToLast()) {
                                    refreshSelect(this)
                                    mView.listener?.onChapterChanged(mView, chapter().catalog, pageIndex())
                                }
                            }
                        }
                    }
                }
            }
            Logger.d(TAG, "goPage: step = $step, ${System.currentTimeMillis() - now}ms")
        }
    }

    /**
     * Waits for a pending chapter load, then rebuilds page cursors at the current page offset. A
     * failed load, or an open chapter that never loaded or has no current page yet, leaves the
     * pages unchanged.
     */
    fun readjust() {
        cursor?.run {
            GlobalScope.launch(Dispatchers.Main) {
                val wait = isLoading()
                if(wait) {
                    if(withContext(Dispatchers.IO) { blockForLoading() }) {

                    } else {
                        return@launch
                    }
                }
                // The open chapter may be missing, or not yet placed on a page by a mark's move.
                if ((pageAt(0)?.pageIndex() ?: -1) < 0) return@launch

                // The dropped cursors are recreated by the factory with the current view size and
                // style, and the new current cursor is placed on the page holding the old offset.
                relocate()
                refreshSelect(currentCursor())
                mView.redraw()
            }
        }
    }

    fun removeProvider(provider: BookProvider) {
        providers.remove(provider)
    }

    /**
     * Reopening the same book, by equals, keeps the current position and does nothing.
     */
    fun openBook(book: Book, mark: BookMark?) {
        // The old cursor's dispatcher is closed before the new cursor replaces it.
        if (this.book != book) {
            if (this.book != null) {
                cursor?.release()
                cursor = null
            }

            this.book = book
            // The factory lays out each new page cursor with the view's size, padding and style at
            // the moment it is created, which is why readjust rebuilds cursors after a style
            // change.
            this.cursor = CatalogLinkedCursor(book, {
                BookReaderView.PageCursor(mView.resources, it).apply {
                    layout(
                        mView.width,
                        mView.height,
                        mView.paddingStart,
                        mView.paddingTop,
                        mView.paddingEnd,
                        mView.paddingBottom,
                        mView.styleProvider.style
                    )
                }
            })
            // The explicit mark wins, then a mark waiting for layout, then BookMark.default.
            goMark(mark ?: pendingMark ?: BookMark.default)
        }
    }

    /**
     * Either value may be null to keep its current setting; the notification is sent even when
     * both are null.
     */
    fun updateStyle(textSize: Int?,
                                @ColorInt
                                color: Int?) {
        if(textSize != null) {
            mView.styleProvider.setContentTextSize(textSize)
        }
        if(color != null) {
            mView.styleProvider.setContentColor(color)
        }
        // The style observer registered in init answers this through readjust.
        mView.styleProvider.notifyStyleChanged()
    }

    /**
     * Keeps a chapter index and a sparse set of loaded chapters around it; each move asks for
     * missing neighbours to be loaded before the index changes.
     */
    inner class CatalogLinkedCursor(
        private val book: Book,
        private val factory: (Chapter) -> BookReaderView.PageCursor
    ) {
        /**
         * Only used as the bucket's starting capacity; the bucket is never trimmed in this class.
         */
        private val windowSize = 7
        /**
         * A single thread runs the load jobs one after another; release closes it.
         */
        private val dispatcher: ExecutorCoroutineDispatcher by lazy {
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        }
        /**
         * Maps a chapter's index in the book to its loaded Chapter; it is written only on the main
         * thread.
         */
        private val bucket by lazy { SparseArray<Chapter>(windowSize) }
        /**
         * Keyed by the catalog id as an Int, not by chapter index; weak references let laid-out
         * page cursors be collected and then rebuilt on demand.
         */
        private val pageCache by lazy { SparseArray<WeakReference<BookReaderView.PageCursor>>() }

        /**
         * Only the most recent job is kept, so starting a load replaces the reference to any
         * earlier one.
         */
        private var loadJob: Deferred<List<Chapter>>? = null
        private var loadError: Exception? = null

        /**
         * Set before the load finishes, so callers must check isLoading or await blockForLoading
         * before reading the chapter at this index.
         */
        var index: Int = -1
            private set
        val chapterCount: Int
            get() = book.count

        private fun checkLoading() {
            if (isLoading()) {
                Logger.w(TAG, "load interruption!!!")
            }
        }

        /**
         * Returns, in the order given, the indexes whose chapter is not in the bucket;
         * out-of-range indexes are filtered by the callers.
         */
        private fun missing(vararg indexes: Int): IntArray {
            val mIndex = ArrayList<Int>()
            indexes.forEach {
                if (bucket.get(it) == null) mIndex.add(it)
            }
            return mIndex.toIntArray()
        }

        /**
         * Reuses a cached cursor while it is still reachable; otherwise it builds a new one
         * through the factory and caches it again.
         */
        private fun pageOf(chapter: Chapter): BookReaderView.PageCursor {
            val chapterIndex = chapter.catalog.id.toInt()
            return when (val ref = pageCache.get(chapterIndex)) {
                null -> factory(chapter).also {
                    pageCache.put(chapterIndex, WeakReference(it))
                }
                else -> ref.get().let {
                    if(it == null) factory(chapter).also {
                        Logger.d(TAG, "recreate ${chapter.catalog.name}")
                        pageCache.put(chapterIndex, WeakReference(it))
                    } else it
                }
            }
        }

        /**
         * Loads chapters start until end, excluding end. The job's result is the loaded list, or
         * an empty list on failure, which blockForLoading turns into false.
         */
        private fun loadRange(start: Int, end: Int, onError: ((Exception) -> Unit)?) {
            val range = end - start
            // An empty range starts no job, so the previous loadJob stays in place.
            if (range == 0) return
            val trace = Exception()
            loadJob = GlobalScope.async(dispatcher) {
                Logger.d(TAG, "doLoadRange: begin $start to $end, index = $index")
                try {
                    loadCatalog(start, end).let { catalogs ->
                        loadChapter(catalogs, 0, catalogs.size).apply {
                            // Indexing the last expected chapter makes a short result throw here,
                            // so a partial load takes the failure path and nothing is stored.
                            this[range - 1]
                            // Stored on the main thread, which reads bucket and pageCache.
                            withContext(Dispatchers.Main) {
                                for (i in 0 until range) {
                                    // Example: start 4 and end 6 store chapters 4 and 5 under
                                    // those keys, and each chapter's page cursor is built right
                                    // away.
                                    bucket.put(start + i, this@apply[i].also { pageOf(it) })
                                }
                            }
                        }
                    }.also {
                        Logger.d(TAG, "doLoadRange: success $start to $end, finish. ${bucket.size()}")
                        loadError = null
                    }
                } catch (e: Exception) {
                    // The callback runs on the load thread before loadError is set; the move
                    // methods use it to put index back.
                    onError?.invoke(e)
                    loadError = e
                    Logger.d(TAG, "doLoadRange: failure $start to $end, index = $index")
                    listOf<Chapter>()
                }
            }
            Logger.i(
                tag = TAG,
                message = "loadRange: $loadJob index = $index, active = ${loadJob!!.isActive}, isCompleted = ${loadJob!!.isCompleted}"
            )
        }

        /**
         * A relative form of moveTo with the same range check and preloading.
         */
        fun moveBy(step: Int): Boolean {
            return moveTo(index + step)
        }

        /**
         * Fails only at the last chapter; otherwise the index advances at once, even when the
         * chapter still has to be loaded.
         */
        fun moveToNext(): Boolean {
            val next = index + 1
            val count = chapterCount
            if(next < count) {
                checkLoading()
                // Prefetches one chapter past the target as well. With 10 chapters and index 8,
                // next is 9, and index 10 is filtered out.
                val missing = missing(next, next + 1)
                    .filter { it >= 0 && it < count }
                if(missing.isNotEmpty()) {
                    val st = index
                    // Loads one contiguous span from the first missing index to the last; if
                    // loading fails and the target itself was missing, the index returns to st.
                    loadRange(missing.first(), missing.last() + 1) {
                        if(missing.contains(next)) {
                            index = st
                        }
                    }
                }
                Logger.d(TAG, "moveToNext: $index to $next")
                index = next
                return true
            }
            return false
        }

        /**
         * Example: moving to 5 with only 5 loaded leaves 4 and 6 missing, so chapters 4 to 6 load,
         * 5 included; with 6 chapters, index 6 is filtered out.
         */
        fun moveTo(position: Int): Boolean {
            val count = chapterCount
            if(position < 0 || position >= count) return false
            // Asks for the chapter on each side as well, so flips from the target chapter already
            // have neighbours.
            val missing = missing(position - 1, position, position + 1)
                .filter { it >= 0 && it < count }
            if(missing.isNotEmpty()) {
                val st = index
                loadRange(missing.first(), missing.last() + 1) {
                    if(missing.contains(position)) {
                        index = st
                    }
                }
            }
            // The index moves now; a failed load of the target puts it back through the onError
            // callback above.
            index = position
            return true
        }

        /**
         * Fails only at chapter 0; prefetches the chapter before the target as well as the target.
         */
        fun moveToPrev(): Boolean {
            val prev = index - 1
            if(prev >= 0) {
                checkLoading()
                // No upper bound check is needed, since both indexes are below the current index.
                val missing = missing(prev - 1, prev)
                    .filter { it >= 0 }
                if(missing.isNotEmpty()) {
                    val st = index
                    loadRange(missing.first(), missing.last() + 1) {
                        if(missing.contains(prev)) {
                            index = st
                        }
                    }
                }
                index = prev
                return true
            }
            return false
        }

        /**
         * After this, loads can no longer run on this cursor, which is why openBook drops it.
         */
        fun release() {
            dispatcher.close()
        }

        /**
         * Assumes some load has already been started; true means the last load returned chapters,
         * false that it failed.
         */
        suspend fun blockForLoading(): Boolean {
            return loadJob!!.await().isNotEmpty()
        }

        /**
         * Runs after layout or style changes: it keeps the current page's start offset, empties
         * the cache so later lookups rebuild cursors, then moves the rebuilt current cursor to the
         * page holding that offset.
         */
        fun relocate() {
            val offset = currentCursor().current().startOffset
            for(it in 0 until pageCache.size()) {
                pageCache.get(it)?.clear()
            }
            // Emptying the cache makes the next pageOf call for every chapter go through the
            // factory again.
            pageCache.clear()

            val cursor = currentCursor()
            // Assumes the offset still falls on some page of the rebuilt chapter.
            cursor.findPosition(offset)!!.let {
                cursor.moveToPosition(it)
            }
        }

        /**
         * Gives null when the chapter at index plus delta is not loaded, and that is how callers
         * tell a pending neighbour from a present one.
         */
        fun pageAt(delta: Int): BookReaderView.PageCursor? {
            return bucket.get(index + delta)?.let { pageOf(it) }
        }

        fun nextChapterPage(): BookReaderView.PageCursor? {
            return pageAt(1)
        }

        /**
         * Expects the chapter at index to be loaded already, unlike pageAt, which may return null.
         */
        fun currentCursor(): BookReaderView.PageCursor {
            return bucket.get(index).let { pageOf(it) }
        }

        fun prevChapterPage(): BookReaderView.PageCursor? {
            return pageAt(-1)
        }

        fun hasError(): Boolean {
            return loadError != null
        }

        fun atFirst(): Boolean {
            return index == 0
        }

        fun atLast(): Boolean {
            return index == chapterCount - 1
        }

        /**
         * A finished job counts as not loading whether it succeeded or failed.
         */
        fun isLoading(): Boolean {
            return loadJob != null && !(loadJob!!.isCompleted)
        }

        /**
         * Asks each provider to continue where the previous left off: for 0 to 3, if the first
         * provider returns 2 catalogs, the next is asked for 2 to 3.
         */
        suspend fun loadCatalog(start: Int, end: Int): List<Catalog> {
            val range = (end - start)
            val outChapters = ArrayList<Catalog>(range)
            // 依次向数据源请求，直到数量足够
            var bakStart = start
            // Stops once the count is reached; if providers run out first, a shorter list is
            // returned.
            for (provider in providers) {
                val list = provider.loadCatalog(book, bakStart, end)
                if(list.isNotEmpty()) {
                    outChapters.addAll(list)
                    bakStart += list.size
                }
                if(outChapters.size == range) {
                    break
                }
            }
            return outChapters
        }

        /**
         * Works like loadCatalog, but with positions in the given catalog list instead of chapter
         * indexes in the book.
         */
        suspend fun loadChapter(catalogs: List<Catalog>, start: Int, end: Int): List<Chapter> {
            val range = end - start
            val outChapter = ArrayList<Chapter>(range)
            var index = start
            // The local index shadows the cursor's chapter index and only counts positions within
            // catalogs.
            for (provider in providers) {
                val list= provider.loadChapter(book, catalogs, index, end)
                if(list.isNotEmpty()) {
                    outChapter.addAll(list)
                    index += list.size
                }
                if(outChapter.size == range) {
                    break
                }
            }
            return outChapter
        }
    }

    companion object {
        private const val TAG = "BookReaderController"
    }
}
