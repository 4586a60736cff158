/*
 * Wraps an entry's Data with a status code and the source and target language tags.
 */
package com.talpa.translate.repository.box.collins

import androidx.annotation.Keep

@Keep
data class SenseNew(
    var code: Int = 0,
    var sourceLanTag: String? = null,
    var targetLanTag: String? = null,
    var data: Data? = null
)
