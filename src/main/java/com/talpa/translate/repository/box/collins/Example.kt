/*
 * A usage example of a sense, given as source and target text.
 */
package com.talpa.translate.repository.box.collins

import androidx.annotation.Keep

@Keep
data class Example(var source: String? = null, var target: String? = null)
