/*
 * Single-field holder for one nullable string, which defaults to null.
 */
package com.teldetra.offline

import androidx.annotation.Keep

@Keep
data class Phrase2(var c: String? = null)
