/*
 * Builds a table of contents for a plain-text book file. parseBook first detects the file's
 * encoding and line separator. It then reads the file line by line, matching chapter, volume and
 * author lines with regexes, and records each chapter's character offset and length as a Heading
 * on the BookInfo. Chinese numerals in headings are turned into integers so the numbering can be
 * checked for repeats and gaps. splitIntoParts instead cuts the text into parts of about 3000
 * characters; it reads the charset and separator already stored on the BookInfo, so those must be
 * set first, for example by parseBook.
 */
package com.github.ixronia.chapter

import androidx.annotation.WorkerThread
import info.monitorenter.cpdetector.io.*
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.util.regex.Pattern

/**
 * Digits one to nine in order, so index + 1 is the value; no zero character is listed, so
 * chineseToInt ignores zero inside a numeral.
 */
private val CHINESE_DIGITS = arrayOf('一', '二', '三', '四', '五', '六', '七', '八', '九')
/**
 * The position in this array picks the multiplier in chineseToInt: 10, 100, 1000, 10^4 and 10^8.
 */
private val CHINESE_UNITS = arrayOf('十', '百', '千', '万', '亿')

// 中文数字转换为整数
private fun chineseToInt(cStr: String): Int {
    val cStrLen = cStr.length
    var total = 0
    var unitCount = 0
    // sum holds the current digit times any units after it; it starts at 1 so a leading unit
    // counts once, e.g. '十五' gives 10, then 5 is added for 15.
    var sum = 1
    for (i in 0 until cStrLen) {
        val c = cStr[i]
        val digit = CHINESE_DIGITS.indexOf(c)
        if (digit >= 0) {
            // A digit after a unit closes the previous group into total. Trace '二十三': sum 2, times
            // ten is 20, '三' flushes 20 and starts 3, and the last character adds 3 for 23.
            if (unitCount != 0) {
                total += sum
                unitCount = 0
            }
            sum = digit + 1
        } else {
            CHINESE_UNITS.forEachIndexed { index, unit ->
                if (c == unit) {
                    when (index) {
                        0 -> sum *= 10
                        1 -> sum *= 100
                        2 -> sum *= 1000
                        3 -> sum *= 10000
                        4 -> sum *= 100000000
                    }
                    unitCount++
                }
            }
        }
        // The last character always flushes the pending group; an empty string returns 0.
        if (i == cStr.length - 1) {
            total += sum
        }
    }
    return total
}

/**
 * Blocking: the detectors read the file's content, so call this off the main thread.
 */
@WorkerThread
fun detectCharset(file: File): Charset {
    val detector = CodepageDetectorProxy.getInstance()
    detector.add(JChardetFacade.getInstance())
    detector.add(ASCIIDetector.getInstance())
    detector.add(ParsingDetector(false))
    detector.add(UnicodeDetector.getInstance())
    // UTF-8 is used when no added detector names a codepage.
    return detector.detectCodepage(file.toURI().toURL()) ?: Charset.forName("UTF-8")
}

fun detectLineSeparator(f: File): String {
    if (!f.isFile) {
        throw IllegalArgumentException("file must exists!")
    }
    var raf: RandomAccessFile? = null
    try {
        raf = RandomAccessFile(f, "r")
        // RandomAccessFile.readLine maps each byte to one char without decoding, so re-encoding
        // with ISO-8859-1 gives exactly the first line's byte count, which is the file offset of
        // its terminator.
        val aLine = raf!!.readLine()
        if (aLine != null) {
            val iso88591 = Charset.forName("ISO-8859-1")
            val bytes = aLine.toByteArray(iso88591)
            raf.seek(bytes.size.toLong())

            val c1 = raf.readByte()
            if (c1.toInt() == '\n'.code) {
                return "\n"
            }

            // CR then LF gives "\r\n"; a CR at end of file or before any other byte gives "\r".
            if (c1.toInt() == '\r'.code) {
                try {
                    val c2 = raf.readByte()
                    if (c2.toInt() == '\n'.code) {
                        return "\r\n"
                    }
                } catch (e: EOFException) {
                }
                return "\r"
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        if (raf != null) {
            try {
                raf.close()
            } catch (e: Exception) {
            }
        }
    }
    // An empty file, a first line with no terminator (readByte throws EOFException, caught and
    // printed above) and any I/O error all fall back to "\n".
    return "\n"
}

private fun containsChinese(str: String): Boolean {
    // Matches one CJK unified ideograph; matchChapter uses this to decide whether a captured
    // number needs chineseToInt.
    val p = Pattern.compile("[\u4e00-\u9fa5]")
    val m = p.matcher(str)
    return m.find()
}

/**
 * The default params give the prefix, a numeral class of ASCII digits plus escaped ideographs, and
 * chapter unit characters. range is a count of characters skipped before scanning; limit stops the
 * scan once that many headings exist.
 */
fun parseBook(
    context: BookInfo,
    params: NumberingParams = NumberingParams(
        "第",
        "0-9\\u96f6\\u4e00\\u4e8c\\u4e09\\u56db\\u4e94\\u516d\\u4e03\\u516b\\u4e5d\\u5341\\u767e\\u5343\\u4e07\\u4ebf",
        "章回篇节"
    ),
    range: Long = 0L,
    limit: Int = Int.MAX_VALUE
) {

    val startTime = System.currentTimeMillis()

    // Volumes share the chapter prefix and numerals but use their own unit characters.
    val volumeParams = NumberingParams("第", params.numbers, "集卷部")

    // Group 1 is one to nine numeral characters, group 2 exactly one unit character, and group 3
    // the rest of the line as the title, which is why matchChapter is called with groups 1 and 3.
    val reChapterIndex =
        """${params.numPrefix}([${params.numbers}]{1,9}?)([${params.numUnits}]{1}?)\s*?(.*)"""
    val reVolumeIndex =
        """${volumeParams.numPrefix}([${volumeParams.numbers}]{1,9}?)([${volumeParams.numUnits}]{1}?)\s*?(.*)"""
    // Up to 16 leading characters may come before a heading, so prefixed or indented heading lines
    // still match.
    val reChapter = """^.{0,16}?\b$reChapterIndex\s*?"""
    val reVolume = """^.{0,16}?\b$reVolumeIndex\s*?"""
    val reVolumeWithChapter = """^.{0,16}?\b$reVolumeIndex$reChapterIndex\s*?"""
    val patternChapter: Pattern = Pattern.compile(reChapter)
    val patternVolume: Pattern = Pattern.compile(reVolume)
    val patternVolumeWithChapter: Pattern = Pattern.compile(reVolumeWithChapter)
    // Group 2 is the author's name, up to the end of the line.
    val patternAuthor: Pattern = Pattern.compile("""^(作者|author|Author)\s*?[:：]?\s*?(.+?)$""")

    // Both values are stored on context so that splitIntoParts can read the file the same way
    // later.
    val charset = detectCharset(context.source)
    context.charset = charset
    context.lineSeparator = detectLineSeparator(context.source)
    val fis = FileInputStream(context.source)
    val br =
        InputStreamReader(fis, charset).buffered(8192)
    try {
        // skip counts decoded characters, not bytes; the count actually skipped goes into the
        // state along with the first line.
        val skip = br.skip(range)
        println("skip: $skip $charset ${context.lineSeparator.length} ${System.currentTimeMillis() - startTime}")

        var line = br.readLine()

        val state = ParsingState(charset, skip, line, null, java.util.LinkedList())

        var lastMatch: HeadingMatch? = null
        var prevMatch: HeadingMatch? = null

        while (line != null) {
            // Blank lines are not matched and do not become prevLine, but they still advance the
            // position below.
            if (!line.isBlank()) {
                state.line = line
                // 有时书籍中会有连续的内容重复文本，越过这些文本
                if (!state.isLineRepeated()) {
                    val currentMatch = matchChapter(state.line!!, state.position, patternChapter, 1, 3)
                    var volumeMatch = matchChapter(state.line!!, state.position, patternVolume, 1, 3)
                    val authorMatch = matchChapter(state.line!!, state.position, patternAuthor, 1, 2)

                    if (authorMatch != null) {
                        // An author is only taken before the first chapter. The book name comes
                        // from the preceding non-blank line: a labelled name or a name in 《》 is
                        // extracted, and otherwise the line is used verbatim.
                        if (lastMatch == null) {
                            context.author = authorMatch.name
                            var name = state.prevLine
                            if (name != null) {
                                // 规范命名
                                val matchBook = matchChapter(
                                    name,
                                    state.position,
                                    Pattern.compile("""^(书名)\s*?[:：]?\s*?(.+)$"""),
                                    1,
                                    2
                                )
                                val matchBook2 =
                                    matchChapter(name, state.position, Pattern.compile("""《(.+?)》"""), 0, 1)
                                if (matchBook != null) {
                                    name = matchBook.name
                                } else if (matchBook2 != null) {
                                    name = matchBook2.name
                                }
                                context.name = name
                            }
                        }
                    }

                    if (currentMatch != null || volumeMatch != null) {
                        val firstMatch = volumeMatch ?: currentMatch!!
                        // Text before the first heading becomes heading 0, with an empty name,
                        // starting at offset 0.
                        if (lastMatch == null && context.headings.isEmpty() && firstMatch.start > 0) {
                            context.headings.add(Heading(0, "", "", 0, firstMatch.start - 1))
                        }
                    }

                    // 章节层级错位校正，如果上面的匹配到的结果不正确，以下面的为准
                    if (currentMatch != null && volumeMatch != null) {
                        // Compares where each unit character sits. In "第三章 第一卷" the chapter unit
                        // is at 2 and the volume unit at 6, so the volume words belong to the
                        // chapter title and the volume match is dropped.
                        if (currentMatch.matcher.start(2) < volumeMatch.matcher.start(2)) {
                            volumeMatch = null
                        }
                    }

                    // 章节层级错位校正
                    if (volumeMatch != null) {
                        if (prevMatch != null && prevMatch.num != volumeMatch.num) {
                            val nextVolNum = volumeMatch.num - 1
                            val matchVolNum = prevMatch.num
                        }
                    } else {
                        // 拓展为章节的集卷名称
                        volumeMatch = prevMatch
                    }

                    if (currentMatch != null) {
                        var error = ""
                        val volume = if (volumeMatch != null) "$volumeMatch ->" else ""
                        // A chapter's Heading is written only when the next chapter appears,
                        // because its length runs up to the new match's start. The warning index
                        // is the slot that heading will take.
                        if (lastMatch != null) {
                            if (lastMatch!!.num == currentMatch.num) {
                                state.warnings.add(ParseWarning.FACTORY.createTypeOne(context.headings.size))
                                error = " 重复"
                            } else if (currentMatch.num - 1 != lastMatch!!.num) {
                                state.warnings.add(ParseWarning.FACTORY.createTypeTwo(context.headings.size))
                                error = " 断层"
                            }
                            context.headings.add(
                                Heading(
                                    lastMatch!!.num,
                                    lastMatch!!.name,
                                    lastMatch!!.title,
                                    lastMatch!!.end,
                                    currentMatch.start - lastMatch!!.end - 1
                                )
                            )
                        }
                        println("${volume} $currentMatch $error")
                        lastMatch = currentMatch
                    }

                    // After this break the closing heading at end of input is not added, but the
                    // name fallback below still runs.
                    if (context.headings.size >= limit) {
                        break
                    }
                    prevMatch = volumeMatch
                }
                state.prevLine = line
            }

            // Position advances in characters, on the assumption that every line ends with the
            // detected separator.
            state.position += line.length + context.lineSeparator.length
            line = br.readLine()
            if (line == null) {
                // The last chapter runs to the end of the text.
                if (lastMatch != null) {
                    context.headings.add(
                        Heading(
                            lastMatch!!.num,
                            lastMatch!!.name,
                            lastMatch!!.title,
                            lastMatch!!.end + 1,
                            state.position - lastMatch!!.end - 1
                        )
                    )
                }
            }
        }
        // Without a name found near an author line, the file name is used.
        if (context.name == null) context.name = context.source.name
    } finally {
        br.close()
    }
    println("耗时：${System.currentTimeMillis() - startTime}ms 作者：${context.author} ${context.headings.size} ${context.source.length() / 1024}KB")
    println(context.toJson(4))
}

/**
 * Uses only the first find() match. It converts the numeral and keeps the matcher in the result so
 * the caller can read group offsets; pos is the line's offset. Returns null when nothing matches.
 */
private fun matchChapter(
    text: String,
    pos: Long,
    pattern: Pattern,
    numGroup: Int,
    nameGroup: Int
): HeadingMatch? {
    val matcher = pattern.matcher(text)
    val find = matcher.find()

    if (find) {
        var numStr = matcher.group(numGroup)
        val name = matcher.group(nameGroup)
        if (containsChinese(numStr)) {
            // e.g. "十二" becomes "12" before toInt.
            numStr = chineseToInt(numStr).toString()
        }
        return HeadingMatch(
            matcher,
            numStr.toInt(),
            name,
            matcher.group(0),
            pos,
            text.length
        )
    }
    return null
}

/**
 * Needs context.charset and lineSeparator to be set already, and appends to any headings that are
 * already on context.
 */
fun splitIntoParts(context: BookInfo) {
    val startTime = System.currentTimeMillis()
    // 每部分的字符数上限
    val pageCount = 3000L
    val file = context.source
    val charset = context.charset
    val fis = FileInputStream(file)
    val br =
        InputStreamReader(fis, charset).buffered(8192)
    try {
        var line = br.readLine()
        var read = 0L
        var pos = 0L
        var numIndex = 0
        while (line != null) {
            read += line.length + context.lineSeparator.length
            // Trace with 1000-character lines and "\n": the third line brings read to 3003, so
            // part 0 gets offset 0 and length 3002, and the next part starts at 3003. Parts end
            // only at line breaks, so a part can exceed the limit.
            if (read > pageCount) {
                numIndex++
                context.headings.add(Heading(numIndex - 1, "第${numIndex}部分", "第${numIndex}部分", pos, read - 1))
                pos += read
                read = 0
            }
            line = br.readLine()
        }
        // Any leftover text shorter than the limit becomes the final part.
        if (read > 0) {
            numIndex++
            context.headings.add(Heading(numIndex - 1, "第${numIndex}部分", "第${numIndex}部分", pos, read))
        }
    } finally {
        br.close()
    }
    println("耗时：${System.currentTimeMillis() - startTime}ms ${context.source.length() / 1024}KB")
    println(context.toJson(4))
}
