/*
 * Robolectric tests of BookReaderView, its page layout, bookmarks and ReaderActivity. Most tests
 * import a generated three-chapter book through parseBook and exportBook and open it with open,
 * which sets the book and a mark, lays the view out at screen size and idles the main looper until
 * the chapter listener stores catalog and page in at. The tests then drive the controller's
 * flipCallback, goChapter, goMark and setStyle and check at, the load events and the generated
 * bookmarks. Other tests check PageCursor pagination, where Page draws its segments, the BookMark
 * string form and timed behaviour of the activity.
 */
package com.github.ixronia

import android.app.Application
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import cc.fenvifen.client.reader.ManifestBookProvider
import cc.fenvifen.client.ui.activity.ReaderActivity
import client.android.com.wejob.R
import com.github.ixronia.chapter.BookInfo
import com.github.ixronia.chapter.exportBook
import com.github.ixronia.chapter.parseBook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * JUnit makes a new instance for each test, so at and events start empty in every test.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    @get:Rule val tmp = TemporaryFolder()
    private val res = RuntimeEnvironment.getApplication().resources
    private val screen = res.displayMetrics
    /** Catalog id and page index of the last onChapterChanged. */
    private var at: Pair<Int, Int>? = null
    /** What goChapter's chapter loads report to [listener]. */
    private val events = mutableListOf<String>()
    /**
     * Records each load callback as "start", "success" or "failure" with its step, so a test can
     * compare the whole sequence at once.
     */
    private val listener = object : BookReaderView.PageListener {
        override fun onLoadStart(step: Int) { events += "start $step" }
        override fun onLoadSuccess(step: Int) { events += "success $step" }
        override fun onLoadFailure(step: Int) { events += "failure $step" }
    }

    /** The Manifest.json that the import writes for a book of three chapters, each some pages long. */
    private fun importBook(): File {
        // Each of the three chapters is a heading followed by 60 numbered body lines, which is
        // long enough to span several pages.
        val text = listOf("一", "二", "三").joinToString("") { c -> "第${c}章 出山\n" + (1..60).joinToString("") { "山路上的正文，编号$it。\n" } }
        val info = BookInfo(tmp.newFile("book.txt").apply { writeText(text) })
        parseBook(info)
        return exportBook(info, tmp.newFolder())
    }

    /**
     * Idles the main looper and sleeps 5 ms per round, so chapter loads on other threads can
     * finish and post back, for up to 10 s of wall time. It then fails if done still does not
     * hold.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /**
     * A screen-sized reader opened at [mark] as ReaderActivity opens it, once the chapter shows
     * ([shows] false: at once).
     */
    private fun open(manifest: File, mark: BookMark, providers: List<BookProvider> = listOf(ManifestBookProvider(manifest)), shows: Boolean = true): BookReaderView {
        val view = BookReaderView(RuntimeEnvironment.getApplication(), null)
        // This separate provider only supplies the catalog count, name and author for the Book.
        // The view loads from providers, and the author falls back to "Unknown".
        val provider = ManifestBookProvider(manifest)
        providers.forEach(view::addBookProvider)
        view.setListener { _, catalog, page -> at = catalog.id.toInt() to page }
        view.setBook(Book(0, provider.catalogs.size, provider.name, provider.author ?: "Unknown"), mark)
        // Without a layout the view has no size, so it cannot cut the chapter into pages.
        view.layout(0, 0, screen.widthPixels, screen.heightPixels)
        // With shows false the reader is returned at once, for tests whose chapter is expected
        // never to show.
        if (shows) idleUntil { at != null }
        return view
    }

    @Test fun readsAnImportedBookFromABookmark() {
        // At position 300 of catalog 1 the reader opens on a page past the first. The generated
        // mark is where that page starts, so it lies in 1..300.
        val view = open(importBook(), BookMark(1, 300))
        val flip = BookReaderView.controllerOf(view).flipCallback
        val page = at!!.second
        assertEquals(1, at!!.first)
        assertTrue(page > 0)
        assertTrue(view.generateBookMark().wordPosition in 1..300)

        assertTrue(flip.hasNextPage()); flip.onForwardFlipEnd()
        assertEquals(1 to page + 1, at)
        assertTrue(flip.hasPrevPage()); flip.onBackwardFlipEnd()
        assertEquals(1 to page, at)
        // goChapter moves relative to the current chapter: +1 goes from catalog 1 to page 0 of
        // catalog 2, and -1 comes back to page 0 of catalog 1.
        view.goChapter(1)
        assertEquals(2 to 0, at)
        view.goChapter(-1)
        assertEquals(1 to 0, at)
        // A backward flip from page 0 of catalog 1 crosses into catalog 0 and lands past its first
        // page, which is its last page.
        flip.onBackwardFlipEnd()
        assertEquals(0, at!!.first)
        assertTrue(at!!.second > 0)
        // The first forward flip leaves catalog 0's last page for page 0 of catalog 1, and the
        // second moves to page 1.
        flip.onForwardFlipEnd(); flip.onForwardFlipEnd()
        assertEquals(1 to 1, at)

        // The mark goes through its string form so the comparison also covers encoding. At page 1
        // of catalog 1 it is expected to hold 0 and 1 in its last two fields.
        val before = BookMark.from(view.generateBookMark().toMarkString())
        assertEquals(BookMark(1, before.wordPosition, 0, 1), before)
        // Each call changes one attribute and passes null for the other. Idling the looper lets
        // the relayout that follows run.
        view.setStyle(40, null)
        view.setStyle(null, Color.RED)
        shadowOf(getMainLooper()).idle()
        assertEquals(40f, view.styleProvider.style.contentPaint.textSize)
        assertEquals(Color.RED, view.styleProvider.style.contentPaint.color)
        // Laid out anew, the reader stays on the page that holds where it stood.
        val after = BookMark.from(view.generateBookMark().toMarkString())
        assertEquals(BookMark(1, after.wordPosition, 0, 1), after)
        // After relayout the reader is on the page that holds the old position, and that page
        // starts at or before it.
        assertTrue(after.wordPosition in 1..before.wordPosition)
    }

    @Test fun aChapterLongerThanTheScreenSplitsIntoPagesInOrder() {
        val content = (1..60).joinToString("\n") { "Line $it." }
        // Sixty short lines joined by newlines give content taller than one screen.
        val cursor = BookReaderView.PageCursor(res, Chapter(Catalog(0, "Chapter", ""), content))
        // Laid out again at another size, as on rotation, the pages are those of the new size alone.
        for (width in listOf(screen.widthPixels, screen.widthPixels / 2)) {
            // The full width and then half the width are laid out with the same four 8s and the
            // default style from ReaderStyleStore.
            cursor.layout(width, screen.heightPixels, 8, 8, 8, 8, ReaderStyleStore(res).style)
            assertTrue(cursor.moveToFirst())
            var end = 0
            do {
                // Each page must start where the one before ended, and findPosition of that start
                // must return the page's own index, so the pages cover the text with no gap or
                // overlap.
                assertEquals(end, cursor.current().startOffset)
                assertEquals(cursor.pageIndex(), cursor.findPosition(end))
                end = cursor.current().endOffset
            } while (cursor.moveToNext())
            // After the loop, pageIndex is the last index, so a value above 1 means at least three
            // pages.
            assertTrue(cursor.pageIndex() > 1)
            assertEquals(content.length, end)
            // The offset just past the last character lies on no page.
            assertNull(cursor.findPosition(end))
        }
    }

    @Test fun eachElementOfAPageDrawsBelowTheOneBefore() {
        val drawnAt = mutableListOf<Float>()
        // The fake canvas tracks only the vertical offset. save pushes it and restore pops it, so
        // each segment records where the page placed it.
        val canvas = object : Canvas() {
            var y = 0f
            val saved = ArrayDeque<Float>()
            override fun translate(dx: Float, dy: Float) { y += dy }
            override fun save(): Int { saved.addLast(y); return saved.size }
            override fun restore() { y = saved.removeLast() }
        }
        fun segment(height: Int) = object : PageSegment() {
            override fun getWidth() = 10
            override fun getHeight() = height
            override fun draw(c: Canvas) { drawnAt += canvas.y }
        }
        // The page's elements are cast to a mutable list so the test can append its segments.
        val page = Page(1, 100, 1000, 0, 5, 100, 1000)
        page.header = segment(20)
        (page.elements as MutableList<PageSegment>) += listOf(segment(30), segment(40))
        page.draw(canvas)
        // The header draws at 0. The first element draws at 25, which is 5 more than the header's
        // height of 20, and the second draws 30 below it, the first element's height, at 55.
        assertEquals(listOf(0f, 25f, 55f), drawnAt)
    }

    @Test fun booksServedInPartsBySeveralProvidersLoadWhole() {
        // Each provider gives only the first catalog and chapter of what it is asked for.
        val manifest = importBook()
        val providers = List(3) {
            val provider = ManifestBookProvider(manifest)
            // Kotlin delegation forwards every other member to the real provider. Only the two
            // range loads are narrowed to one item, so the view must ask again for the rest.
            object : BookProvider by provider {
                override suspend fun loadCatalog(book: Book, startIndex: Int, endIndex: Int) = provider.loadCatalog(book, startIndex, startIndex + 1)
                override suspend fun loadChapter(book: Book, catalogs: List<Catalog>, startIndex: Int, endIndex: Int) = provider.loadChapter(book, catalogs, startIndex, startIndex + 1)
            }
        }
        // Opening at catalog 1 still reaches its page 0 even though each answer holds only one
        // catalog or chapter.
        open(manifest, BookMark(1, 0), providers)
        assertEquals(1 to 0, at)
    }

    @Test fun flipsAskForThePageOnTheirOwnSide() {
        val manifest = importBook()
        val view = open(manifest, BookMark.default)
        val flip = BookReaderView.controllerOf(view).flipCallback
        // Opened at the default mark, the reader is on the first page of the book, so only a
        // forward flip is possible.
        assertFalse(flip.hasPrevPage())
        assertTrue(flip.hasNextPage())
        at = null
        // The chapter's reference is its text file. Its length minus 1 marks the last character of
        // the last catalog, so there is no next page.
        view.goMark(BookMark(2, File(ManifestBookProvider(manifest).catalogs[2].reference).readText().length - 1))
        idleUntil { at != null }
        assertTrue(flip.hasPrevPage())
        assertFalse(flip.hasNextPage())
    }

    @Test fun aChapterThatFailsToLoadIsReportedAndTheReaderStays() {
        val manifest = importBook()
        val view = open(manifest, BookMark.default)
        // Deleting the third catalog's file makes any load of it fail, while catalogs 0 and 1
        // still load.
        File(ManifestBookProvider(manifest).catalogs[2].reference).delete()
        // Moving from catalog 0 to 1 succeeds, and at moves to (1, 0).
        view.goChapter(1, listener)
        assertEquals(1 to 0, at)
        // Chapter 2, fetched ahead, failed; asked for, it is loaded again (nothing happens while
        // the first load runs).
        idleUntil {
            // Asking only while nothing has been reported keeps the test from starting a second
            // load once one has begun. The exact two events then show a single start and a single
            // failure.
            if (events.isEmpty()) view.goChapter(1, listener)
            "failure 1" in events
        }
        assertEquals(listOf("start 1", "failure 1"), events)
        assertEquals(1 to 0, at)
    }

    @Test fun aBookWhoseOpenChapterNeverLoadedIsNotLaidOutAgain() {
        val manifest = importBook()
        // Deleting catalog 0's file means the chapter the reader opens on can never load.
        File(ManifestBookProvider(manifest).catalogs[0].reference).delete()
        val view = open(manifest, BookMark.default, shows = false)
        // Asked for again once the first load has failed, the chapter fails once more.
        idleUntil {
            if (events.isEmpty()) view.goChapter(1, listener)
            "failure 1" in events
        }
        val errors = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // The current thread's handler is swapped so that an exception thrown while the looper
        // runs the restyle is collected rather than lost. It is restored in finally so later tests
        // keep the original.
        thread.setUncaughtExceptionHandler { _, e -> errors += e }
        try {
            view.setStyle(40, null)
            shadowOf(getMainLooper()).idle()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(listOf<Throwable>(), errors)
        // No error and no chapter change: the restyle did not try to lay out the chapter that
        // never loaded.
        assertNull(at)
    }

    /** A finger's tap at the middle of [view], through its window as the device delivers it. */
    private fun tap(view: View) {
        // The window location plus half the view's size gives the view's centre. Dispatching
        // through the root view sends the touch through normal hit testing.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        // Idling runs the click handlers that the down and up events posted.
        shadowOf(getMainLooper()).idle()
    }

    @Test fun theMenuOpensThePanelWhoseColourButtonLiesAboveIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReaderActivity::class.java).putExtra("path", importBook().path)
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get()
        // Waits until the activity has set a result, so the book is open before the taps.
        idleUntil { shadowOf(reader).resultIntent != null }
        tap(reader.findViewById(R.id.btnMenu))
        tap(reader.findViewById(R.id.btnFontColor))
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)

        // Dismissed, the panel slides out fading, from full to dim.
        ShadowDialog.getLatestDialog().dismiss()
        val header = reader.findViewById<View>(R.id.header)
        // After the dialog is dismissed and a second passes, the header is fully opaque.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, header.alpha)
        reader.onBackPressed()
        // After back is pressed and a second passes, the header settles at 0.6 alpha.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0.6f, header.alpha)
    }

    @Test fun aCountdownRunsItsWholeCycleAfterTheReaderIsRecreated() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ReaderActivity::class.java).putExtra("path", importBook().path)
        val controller = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup()
        idleUntil { shadowOf(controller.get()).resultIntent != null }
        // Recreating replaces the activity, and the test waits again for the new instance's result
        // before tapping its reader.
        controller.recreate()
        idleUntil { shadowOf(controller.get()).resultIntent != null }
        tap(controller.get().findViewById(R.id.reader))
        // The 30 s countdown ends once in 35 s of reading.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(35))
        // Exactly one "reader.TickAction" broadcast shows the countdown finished once and was not
        // doubled by the recreation.
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == "reader.TickAction" })
    }

    @Test fun bookmarksReadBackFromTheirString() {
        val mark = BookMark(2, 345, 7, 2)
        assertEquals(mark, BookMark.from(mark.toMarkString()))
        // Older marks with long keys still read; a missing field reads as 0.
        assertEquals(BookMark(3, 40, 0, 0, 0), BookMark.from("""{"catalogIndex":3,"wordPos":40}"""))
        // Text that is not JSON is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { BookMark.from("not json") }
    }
}
