/*
 * Pairs a word with an integer start offset, length and index.
 */
package com.teldetra.offline

import androidx.annotation.Keep

@Keep
data class OfflineWordIndex(
    var word: String,
    var dataStartOffset: Int,
    var dataLen: Int,
    var index: Int
)
