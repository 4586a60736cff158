/*
 * Holds nullable source, target and path strings, all defaulting to null.
 */
package com.teldetra.offline

import androidx.annotation.Keep

@Keep
data class Packages(var source: String? = null, var target: String? = null, var path: String? = null)
