/*
 * Holds what is known about one book: its source file, charset, line separator, name, author, a
 * list of chapter headings and length statistics. The charset starts as the platform default, the
 * separator as CR LF, and each statistic at -1. Callers fill the heading list through getHeadings.
 * toJson writes every field plus the headings, in list order, to indented JSON text.
 */
package com.github.ixronia.chapter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍的来源文件、基本信息及章节标题
 */
public final class BookInfo {

    private String author;

    /**
     * Charset of the source file
     */
    private Charset charset;
    /**
     * Chapter headings
     */
    private final Lazy<LinkedList<Heading>> headings = LazyKt.lazy(HeadingListFactory.INSTANCE);

    private String lineSeparator;

    private String name;

    /**
     * Source file
     */
    private final File source;

    public BookInfo(File source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        this.charset = Charset.defaultCharset();
        this.lineSeparator = "\r\n";
    }

    private int dimension;

    private boolean allArabicNumberOfHeading;

    private long minWordLength = -1L;
    private long maxWordLength = -1L;
    private long avgWordLength = -1L;
    private long minTrimWordLength = -1L;
    private long maxTrimWordLength = -1L;
    private long avgTrimWordLength = -1L;

    /**
     * Author of the book
     */
    public final String getAuthor() {
        return this.author;
    }

    /**
     * Charset of the source file
     */
    public final Charset getCharset() {
        return this.charset;
    }

    public final LinkedList<Heading> getHeadings() {
        // The list is created on the first call and the same instance is returned afterwards, so
        // callers' additions persist and appear in toJson.
        return this.headings.getValue();
    }

    /**
     * Specified line separator character(s)
     */
    public final String getLineSeparator() {
        return this.lineSeparator;
    }

    /**
     * Name of the book
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Source file
     */
    public final File getSource() {
        return this.source;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final void setCharset(Charset charset) {
        // Accepts null, unlike setLineSeparator, which rejects it.
        this.charset = charset;
    }

    public final void setLineSeparator(String lineSeparator) {
        Intrinsics.checkNotNullParameter(lineSeparator, "<set-?>");
        this.lineSeparator = lineSeparator;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @param indentSpaces 缩进空格数
     */
    public final String toJson(int indentSpaces) throws JSONException {
        // org.json drops a key whose value is null, so an unset name or author is absent from the
        // output rather than written as null.
        JSONObject json = new JSONObject().put("source", this.source.toURI()).put("name", this.name).put("author", this.author).put("dimension", this.dimension).put("isAllArabicNumberOfHeading", this.allArabicNumberOfHeading).put("minWordLength", this.minWordLength).put("maxWordLength", this.maxWordLength).put("avgWordLength", this.avgWordLength).put("minTrimWordLength", this.minTrimWordLength).put("maxTrimWordLength", this.maxTrimWordLength).put("avgTrimWordLength", this.avgTrimWordLength);
        JSONArray array = new JSONArray();
        // Each heading becomes an object with num, name, title, start and length, added in list
        // order.
        Iterator<Heading> it = getHeadings().iterator();
        while (it.hasNext()) {
            Heading item = it.next();
            JSONObject heading = new JSONObject().put("num", item.getNum()).put("name", item.getName()).put("title", item.getTitle()).put("start", item.getStart()).put("length", item.getLength());
            array.put(heading);
        }

        // indentSpaces is added per nesting level: with 2, top-level keys sit at 2 spaces, each
        // heading object at 4 and its fields at 6.
        return Objects.requireNonNull(json.put("heading", array).toString(indentSpaces));
    }

    static final class HeadingListFactory extends Lambda<LinkedList<Heading>> implements Function0<LinkedList<Heading>> {
        public static final HeadingListFactory INSTANCE = new HeadingListFactory();

        HeadingListFactory() {
            super(0);
        }

        @Override
        public final LinkedList<Heading> invoke() {
            // Returns a new empty list each time it is invoked; the Lazy calls it only once.
            return new LinkedList<>();
        }
    }
}
