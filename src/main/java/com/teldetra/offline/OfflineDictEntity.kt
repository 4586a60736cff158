/*
 * Mutable data holder: one nullable string plus three lists that start empty.
 */
package com.teldetra.offline

import androidx.annotation.Keep

@Keep
data class OfflineDictEntity(
    var p: String? = null,
    var d: MutableList<Def> = ArrayList(),
    var s: MutableList<String> = ArrayList(),
    var r: MutableList<Phrase2> = ArrayList()
)
