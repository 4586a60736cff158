/*
 * Wraps one nullable string; Def collects these in its mutable list.
 */
package com.teldetra.offline

import androidx.annotation.Keep

@Keep
data class InnerEntity(var e: String? = null)
