package com.github.ixronia

import androidx.annotation.Keep

/**
 * 笔记
 */
@Keep
data class Notes(
    @field:Keep
    val posStart: Int,
    @field:Keep
    val posEnd: Int,
    @field:Keep
    val content: CharSequence,
)
