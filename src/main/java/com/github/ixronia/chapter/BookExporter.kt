package com.github.ixronia.chapter

import androidx.annotation.WorkerThread
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import kotlin.math.min

// 书籍内容导出

/**
 * [bookInfo] 书籍信息
 * [reader] 读取器
 * [length] 要读取的长度
 * @return the text and the characters read, which run to the end of the last line read
 * */
private fun readText(bookInfo: BookInfo, reader: BufferedReader, length: Long): Pair<String, Int> {
    println("readText: length $length")

    val sb = StringBuilder()
    var line = reader.readLine()
    var size = 0
    while (line != null) {
        // readLine drops the separator, so its length in the source is added back to count the
        // characters consumed.
        size += line.length + bookInfo.lineSeparator.length

        if (size > length) {
            println("readText: size $size")

            sb.append(line, 0, min(line.length.toLong(), length - (size - line.length - bookInfo.lineSeparator.length)).toInt())
            break
        }

        sb.append(line)
        sb.appendLine()
        line = reader.readLine()
    }

    var left = 0
    var right = 0

    val s = System.getProperty("line.separator")!!
    var len = sb.length

    // 去掉首尾的换行符
    var skipLeft = sb.startsWith(s, left)
    var skipRight = sb.startsWith(s, sb.length + right - 1)
    while (true) {
        if (skipLeft) {
            left += s.length
        }
        if (skipRight) {
            right += s.length
        }
        len = sb.length - right
        skipLeft = sb.startsWith(s, left)
        skipRight = sb.startsWith(s, len - 1)
        if (!skipLeft && !skipRight) {
            break
        }
    }
    // A text of separators alone is taken from both ends at once, so left may pass len.
    val substring = sb.substring(min(left, len), len)
    return substring to size
}

// 文件名中不能出现路径分隔符及 "." ".."
private fun toFileName(text: String): String {
    val s = text.replace('/', '_').replace('\\', '_').replace('\u0000', '_')
    // Only names made entirely of one or two dots are changed. Dots inside a longer name stay.
    return if (s == "." || s == "..") s.replace('.', '_') else s
}

/**
 * 导出书籍文件内容
 *
 * 自定义 JSON（Manifest）
 * - 名称
 * - 作者
 * - 标题列表（索引，标题，起始位置，长度，文件名）
 * - 编码
 * - 实际大小
 *
 * ./Manifest.json
 * ./索引-标题.txt...
 *
 * @param folder 输出目录
 * @return Manifest.json 文件
 * */
@WorkerThread
fun exportBook(parse: BookInfo, folder: File): File {
    val name = toFileName(parse.name)// 书名
    val source = parse.source// 源文件
    val charset = parse.charset// 编码

    return source.bufferedReader(charset = charset, bufferSize = DEFAULT_BUFFER_SIZE).use { reader ->

        File(folder, name).let {
            var target = it
            var i = 1
            // The first name that is not already a directory is used: name, then name-1, then
            // name-2.
            while (target.isDirectory) {
                target = File(folder, "$name-${i++}")
            }
            target
        }.run {
            // 创建导出目录
            mkdirs()

            val catalog = JSONArray()

            // 输出各章节
            var block = 0L
            parse.headings.forEachIndexed { index, heading ->
                val title = heading.title
                // Titles are cut to 18 characters. The index prefix keeps file names distinct when
                // titles repeat.
                val file = File(this, "$index-${toFileName(title.substring(0, min(title.length, 18)))}.txt")

                // One reader is shared by all chapters. block is where the reader stopped, at the
                // end of the last line read, so only the gap is skipped. A chapter at 100 whose
                // reading stopped at 151, followed by one starting at 170, skips 19. Headings must
                // be in ascending order, because a negative skip makes BufferedReader throw.
                val skip = reader.skip(heading.start - block)
                println("readText: skipped $skip")
                val (text, read) = readText(parse, reader, heading.length.toLong())// 截取章节内容
                file.writeText(text, parse.charset)

                catalog.put(
                    JSONObject()
                        .put("index", index)
                        .put("title", heading.title)
                        .put("start", heading.start)
                        .put("length", heading.length)
                        .put("file", file.name)
                )

                // After the loop this is the end of the last chapter, which is stored as the
                // manifest length.
                block = heading.start + read
            }

            // Library Meta Info
            File(this, "Manifest.json").apply {
                val json = JSONObject()
                    .put("name", parse.name)
                    .put("author", parse.author)
                    .put("charset", parse.charset.name())
                    .put("lineSeparator", parse.lineSeparator)// 换行分隔符
                    .put("length", block)// 实际大小
                    .put("catalog", catalog)
                    .toString(4)// PrettyPrint
                writeText(json)
            }
        }
    }
}
