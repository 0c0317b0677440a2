/*
 * Pairs a catalog entry with its text content and optional notes.
 */
package com.github.ixronia

import androidx.annotation.Keep

@Keep
data class Chapter(
    @Keep val catalog: Catalog,
    @Keep val content: CharSequence,
    @Keep val notes: List<Notes>? = null
)
