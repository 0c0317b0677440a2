package com.github.ixronia

import androidx.annotation.Keep

@Keep
data class Catalog(@Keep val id: Long, @Keep val name: CharSequence, @Keep val reference: String) {
    /**
     * Name and reference are ignored, so catalogs sharing an id are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Catalog && other.id == id
    }

    // Equality is by id only, so the hash must be too.
    override fun hashCode(): Int = id.hashCode()

}
