package com.github.ixronia;

import androidx.annotation.AnyThread;
import androidx.annotation.Keep;

import java.util.List;

@Keep
public interface BookProvider {
    // 挂起函数：结果经 continuation 返回
    @AnyThread
    @Keep
    Object loadCatalog(Book book, int catalogIndex, int sign, j.x.d_2<? super List<Catalog>> continuation);

    /**
     * Same suspend contract as loadCatalog: the chapter list is delivered through continuation.
     */
    @AnyThread
    @Keep
    Object loadChapter(Book book, List<Catalog> catalogs, int chapterIndex, int sign, j.x.d_2<? super List<Chapter>> continuation);
}
