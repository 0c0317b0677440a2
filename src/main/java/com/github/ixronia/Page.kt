package com.github.ixronia

import android.graphics.Canvas
import java.util.LinkedList

class Page(
    private val index: Int,
    /**页宽度*/
    width: Int,
    /**页高度*/
    private var height: Int,
    /**左内边距*/
    private var paddingStart: Int,
    /**上内边距*/
    private var paddingTop: Int,
    /**右内边距*/
    paddingEnd: Int,
    /**下内边距*/
    paddingBottom: Int
) {
    lateinit var header: PageSegment// 页眉

    val elements: List<PageSegment> by lazy { LinkedList<PageSegment>() }

    var startOffset: Int = -1
        private set
    var endOffset: Int = -1
        private set

    fun draw(canvas: Canvas) {
        val ox = paddingStart.toFloat()
        val oy = paddingTop.toFloat()
        // This translation sits outside save/restore, so it stays in effect for the header and
        // every element.
        canvas.translate(ox, 0f)
        canvas.save()
        header.draw(canvas)// header
        canvas.restore()

        var contentOffsetY = oy + header.height

        var contentHeight = 0
        elements.forEach { contentHeight += it.height }

        val offset = height.toFloat() - contentOffsetY - contentHeight
        if (offset > 0) {
            val tail = elements.find { it is SizedLayoutBlock }
            val lineHeight: Float = if (tail != null) {
                tail as SizedLayoutBlock// 第一个文本元素
                // Line height is the average over the first SizedLayoutBlock. A layout 300 high
                // with 5 lines gives 60, so 80 spare pixels move the content down by 30.
                tail.layout.height.toFloat() / tail.layout.lineCount// 行高
            } else {
                0f
            }

            // 剩余空间至少一行时，首行下移半个行高
            if (offset >= lineHeight) {
                contentOffsetY += lineHeight / 2
            }
        }

        elements.forEach {
            // Each element is placed from the header's origin, so its translation is undone after.
            canvas.save()
            canvas.translate(0f, contentOffsetY)
            // Zero-width elements are not drawn but still take up their height.
            if (it.width > 0) {
                it.draw(canvas)
            }
            canvas.restore()
            contentOffsetY += it.height
        }
    }

    override fun toString(): String {
        return "PageElement $index"
    }

    fun setHighlighted(highlighted: Boolean) {
        elements.forEach {
            if (it is SizedLayoutBlock) {
                it.updateLayout(highlighted)
            }
            // These two types are checked first, so they never extend the page range, whatever
            // else they are.
            if (it is TitleSegment) {
                // nothing to do
            } else if (it is BottomAlignedLayout) {
                // nothing to do
            } else if (it is SizedLayoutBlock) {
                extendRange(it)
            } else {
                // 其他元素不处理
            }
        }
    }

    fun refreshRange() {
        elements.forEach {
            if (it is TitleSegment) {
                // nothing to do
            } else if (it is BottomAlignedLayout) {
                // nothing to do
            } else if (it is SizedLayoutBlock) {
                extendRange(it)
            } else {
                // 其他元素不处理
            }
        }
    }

    // 用文本元素的范围扩展本页的范围
    private fun extendRange(block: SizedLayoutBlock) {
        // -1 means no block seen yet. The range keeps the smallest start and the largest end
        // and is never reset, so repeated calls only widen it.
        if (startOffset == -1 || block.start < startOffset) {
            startOffset = block.start
        }
        if (endOffset == -1 || block.end > endOffset) {
            endOffset = block.end
        }
    }
}
