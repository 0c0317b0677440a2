/*
 * Stores a reading position as a chapter index and word position, optionally tied to a book,
 * catalog and format version. toMarkString writes it as JSON with short keys, and from reads those
 * keys back, using longer key names when a short key is absent.
 */
package com.github.ixronia

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class BookMark @JvmOverloads constructor(
    @Keep val chapterIndex: Int, @Keep val wordPosition: Int,
    @Keep val bookId: Long = 0, @Keep val catalogId: Long = 0, @Keep val version: Int = VERSION
) {

    @Keep
    fun toMarkString(): String {
        return JSONObject().put("cin", chapterIndex).put("cwp", wordPosition)
            .put("bid", bookId).put("cid", catalogId).put("v", version).toString()
    }

    companion object {
        const val VERSION = 1

        @JvmStatic
        val default = BookMark(0, 0)

        @Keep
        @JvmStatic
        fun from(mark: String): BookMark {
            try {
                val obj = JSONObject(mark)
                // A key missing under both names reads as 0, so a mark without "v" or "version"
                // gets version 0, not VERSION.
                return BookMark(
                    obj.optInt("cin", obj.optInt("catalogIndex")),
                    obj.optInt("cwp", obj.optInt("wordPos")),
                    obj.optLong("bid", obj.optLong("bookId")),
                    obj.optLong("cid", obj.optLong("catalogId")),
                    obj.optInt("v", obj.optInt("version"))
                )
            } catch (e: Exception) {
                throw IllegalArgumentException(e)
            }
        }
    }
}
