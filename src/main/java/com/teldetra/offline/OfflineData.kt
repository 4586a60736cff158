/*
 * Holds a nullable Packages list; @Keep stops code shrinkers removing or renaming it.
 */
package com.teldetra.offline

import androidx.annotation.Keep

@Keep
data class OfflineData(var packages: List<Packages>? = null)
