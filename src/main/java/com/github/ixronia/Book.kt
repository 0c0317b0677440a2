/*
 * Immutable book record; description defaults to empty and finish defaults to true.
 */
package com.github.ixronia

import androidx.annotation.Keep

@Keep
data class Book(@Keep val id: Long, @Keep val count: Int, @Keep val name: CharSequence,
    @Keep val author: CharSequence, @Keep val description: CharSequence = "", @Keep val finish: Boolean = true)
