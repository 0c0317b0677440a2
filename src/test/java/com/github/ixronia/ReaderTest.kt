package com.github.ixronia

import android.app.Application
import android.graphics.Color
import android.os.Looper.getMainLooper
import cc.fenvifen.client.reader.ManifestBookProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderTest {
    @get:Rule val tmp = TemporaryFolder()
    private val res = RuntimeEnvironment.getApplication().resources
    private val screen = res.displayMetrics
    /** Catalog id and page index of the last onChapterChanged. */
    private var at: Pair<Int, Int>? = null

    /** The Manifest.json of an imported book of three chapters, each some pages long. */
    private fun importBook(): File {
        val dir = tmp.newFolder()
        val catalog = JSONArray()
        for (i in 0 until 3) {
            val text = (1..60).joinToString("\n") { "Line $it of chapter $i." }
            File(dir, "$i.txt").writeText(text)
            catalog.put(JSONObject().put("index", i).put("title", "Chapter $i").put("start", 0).put("length", text.length).put("file", "$i.txt"))
        }
        return File(dir, "Manifest.json").apply {
            writeText(JSONObject().put("name", "B").put("charset", "UTF-8").put("length", 100).put("catalog", catalog).toString())
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /** A screen-sized reader opened at [mark] as ReaderActivity opens it, once the chapter shows. */
    private fun open(manifest: File, mark: BookMark): BookReaderView {
        val view = BookReaderView(RuntimeEnvironment.getApplication(), null)
        val provider = ManifestBookProvider(manifest)
        view.addBookProvider(provider)
        view.setListener { _, catalog, page -> at = catalog.id.toInt() to page }
        view.setBook(Book(0, provider.catalogs.size, provider.name, provider.author ?: "Unknown"), mark)
        view.layout(0, 0, screen.widthPixels, screen.heightPixels)
        idleUntil { at != null }
        return view
    }

    @Test fun readsAnImportedBookFromABookmark() {
        val view = open(importBook(), BookMark(1, 700))
        val flip = BookReaderView.controllerOf(view).flipCallback
        val page = at!!.second
        assertEquals(1, at!!.first)
        assertTrue(page > 0)
        assertTrue(view.generateBookMark().wordPosition in 1..700)

        assertTrue(flip.hasNextPage()); flip.onForwardFlipEnd()
        assertEquals(1 to page + 1, at)
        assertTrue(flip.hasPrevPage()); flip.onBackwardFlipEnd()
        assertEquals(1 to page, at)
        view.goChapter(1)
        assertEquals(2 to 0, at)
        view.goChapter(-1)
        assertEquals(1 to 0, at)
        flip.onBackwardFlipEnd()
        assertEquals(0, at!!.first)
        assertTrue(at!!.second > 0)
        flip.onForwardFlipEnd(); flip.onForwardFlipEnd()
        assertEquals(1 to 1, at)

        val mark = view.generateBookMark()
        view.setStyle(40, null)
        view.setStyle(null, Color.RED)
        shadowOf(getMainLooper()).idle()
        assertEquals(40f, view.mStyleProvider.style.contentPaint.textSize)
        assertEquals(Color.RED, view.mStyleProvider.style.contentPaint.color)
        // Re-laid out, the reader stays on the page that holds where it stood.
        val after = BookMark.from(view.generateBookMark().toMarkString())
        assertEquals(1, after.catalogId)
        assertTrue(after.wordPosition in 1..mark.wordPosition)
        assertEquals(JSONObject(mark.toMarkString()).put("cwp", after.wordPosition).toString(), after.toMarkString())
    }

    @Test fun aChapterLongerThanTheScreenSplitsIntoPagesInOrder() {
        val content = (1..60).joinToString("\n") { "Line $it." }
        val cursor = BookReaderView.PageCursor(res, Chapter(Catalog(0, "Chapter", ""), content))
        cursor.layout(screen.widthPixels, screen.heightPixels, 8, 8, 8, 8, ReaderStyleStore(res).style)
        assertTrue(cursor.moveToFirst())
        var end = 0
        do {
            assertEquals(end, cursor.current().startOffset)
            assertEquals(cursor.pageIndex(), cursor.findPosition(end))
            end = cursor.current().endOffset
        } while (cursor.moveToNext())
        assertTrue(cursor.pageIndex() > 1)
        assertEquals(content.length, end)
        assertNull(cursor.findPosition(end))
    }

    @Test fun flipsAskForThePageOnTheirOwnSide() {
        val manifest = importBook()
        val view = open(manifest, BookMark.default)
        val flip = BookReaderView.controllerOf(view).flipCallback
        assertFalse(flip.hasPrevPage())
        assertTrue(flip.hasNextPage())
        at = null
        view.goMark(BookMark(2, File(ManifestBookProvider(manifest).catalogs[2].reference).readText().length - 1))
        idleUntil { at != null }
        assertTrue(flip.hasPrevPage())
        assertFalse(flip.hasNextPage())
    }
}
