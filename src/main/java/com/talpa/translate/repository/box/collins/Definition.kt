/*
 * One sense of an entry: source and target text, part of speech and its examples.
 */
package com.talpa.translate.repository.box.collins

import androidx.annotation.Keep

@Keep
data class Definition(
    var source: String? = null,
    var target: String? = null,
    var speechPart: String? = null,
    var example: List<Example> = ArrayList()
)
