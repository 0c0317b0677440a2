/*
 * Tests the text-book import pipeline end to end. parseBook finds chapter headings and, when it
 * finds none, splitIntoParts cuts the book into parts. exportBook then writes a manifest JSON with
 * one catalog entry and one text file per chapter. import reads the manifest and every chapter
 * file back, so each test can check names, titles and chapter texts, including for GBK input.
 */
package com.github.ixronia.chapter

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.charset.Charset

@RunWith(RobolectricTestRunner::class)
class BookImportTest {
    @get:Rule val tmp = TemporaryFolder()

    // The steps of ApplicationPlugin's "reader.storeBook"; returns the manifest and the chapter texts.
    private fun import(text: String, charset: String = "UTF-8"): Pair<JSONObject, List<String>> {
        // The text is written in the given charset, so the import must detect the encoding that
        // the manifest later records.
        val info = BookInfo(tmp.newFile("book.txt").apply { writeBytes(text.toByteArray(Charset.forName(charset))) })
        parseBook(info)
        // The fallback to parts runs only when parseBook found no headings.
        if (info.headings.isEmpty()) splitIntoParts(info)
        val manifest = exportBook(info, tmp.newFolder())
        val json = JSONObject(manifest.readText())
        val catalog = json.getJSONArray("catalog")
        // Each chapter file is resolved against the manifest's folder and decoded with the
        // manifest's own charset.
        return json to (0 until catalog.length()).map {
            File(manifest.parentFile, catalog.getJSONObject(it).getString("file")).readText(Charset.forName(json.getString("charset")))
        }
    }

    private fun titles(json: JSONObject) = json.getJSONArray("catalog").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("title") } }

    @Test fun novelIsCutIntoItsChapters() {
        // The name and author lines and the prologue come before the first heading, so they become
        // an untitled first catalog. The headings numbered 一, 二 and 十二 are all recognised.
        val text = "《山海行》\n作者：李四\n楔子一行\n\n第一章 出山\n一章甲\n一章乙\n第二章 下山\n二章正文\n第十二章 归来\n末章一\n末章二\n"
        val (json, texts) = import(text)
        // The manifest's length equals the character count of the whole input text.
        assertEquals(listOf("山海行", "李四", "UTF-8", "\n", text.length),
            listOf("name", "author", "charset", "lineSeparator", "length").map { json.get(it) })
        assertEquals(listOf("", "第一章 出山", "第二章 下山", "第十二章 归来"), titles(json))
        // A chapter file is named by its catalog index and title.
        assertEquals("1-第一章 出山.txt", json.getJSONArray("catalog").getJSONObject(1).getString("file"))
        assertEquals(listOf("《山海行》\n作者：李四\n楔子一行", "一章甲\n一章乙", "二章正文", "末章一\n末章二"), texts)
    }

    @Test fun gbkBookOpeningWithAHeading() {
        val body = "天色将晚，山路上行人渐少，他背着行囊独自往前走去。"
        // A book that opens with a heading gets no empty leading catalog.
        val (json, texts) = import("第一章 开篇\n$body\n$body\n第二章 再会\n$body\n", "GBK")
        assertEquals(listOf("第一章 开篇", "第二章 再会"), titles(json))
        assertEquals(listOf("$body\n$body", body), texts)
    }

    @Test fun blankChapterExportsEmpty() {
        // A heading followed only by a blank line yields a chapter whose exported text is empty.
        val (json, texts) = import("《空章书》\n作者：赵六\n第一章 入山\n他走进山里。\n第二章 空章\n\n第三章 归途\n雨停了。\n")
        assertEquals(listOf("", "第一章 入山", "第二章 空章", "第三章 归途"), titles(json))
        assertEquals(listOf("《空章书》\n作者：赵六", "他走进山里。", "", "雨停了。"), texts)
    }

    @Test fun bookWithoutHeadingsFallsBackToParts() {
        // Seven lines of 1000 digits with no headings are grouped three to a part, which gives 3,
        // 3 and 1 lines in three parts.
        val lines = (0 until 7).map { n -> "$n".repeat(1000) }
        val (json, texts) = import(lines.joinToString("\n", postfix = "\n"))
        assertEquals(listOf("第1部分", "第2部分", "第3部分"), titles(json))
        assertEquals(lines.chunked(3).map { it.joinToString("\n") }, texts)
    }
}
