/*
 * Declares the two suspend calls that load a book's catalog entries and its chapters over an index
 * range, both marked callable from any thread.
 */
package com.github.ixronia

import androidx.annotation.AnyThread
import androidx.annotation.Keep

@Keep
interface BookProvider {
    // 挂起函数：结果经 continuation 返回
    @AnyThread
    @Keep
    suspend fun loadCatalog(book: Book, startIndex: Int, endIndex: Int): List<Catalog>

    @AnyThread
    @Keep
    suspend fun loadChapter(book: Book, catalogs: List<Catalog>, startIndex: Int, endIndex: Int): List<Chapter>
}
