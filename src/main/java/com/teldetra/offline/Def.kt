/*
 * Holds two nullable strings and a mutable InnerEntity list, empty by default.
 */
package com.teldetra.offline

import androidx.annotation.Keep

@Keep
data class Def(
    var e: String? = null,
    var s: String? = null,
    var l: MutableList<InnerEntity> = mutableListOf()
)
