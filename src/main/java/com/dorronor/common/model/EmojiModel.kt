/*
 * Emoji key/value pair ordered by the number inside keys longer than two characters, else by
 * string comparison.
 */
package com.dorronor.common.model

import com.dorronor.common.utils.toIntValue

data class EmojiModel(
        val key: String,
        val value: String
) : Comparable<EmojiModel> {
    override fun compareTo(other: EmojiModel): Int {
        // Strips the first and last characters, then compares numerically.
        return if (this.key.length > 2 && other.key.length > 2) {
            this.key.substring(1, this.key.length - 1).toIntValue().compareTo(other.key.substring(1, other.key.length - 1).toIntValue())
        } else {
            this.key.compareTo(other.key)
        }
    }
}
