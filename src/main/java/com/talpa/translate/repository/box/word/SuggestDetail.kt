/*
 * One suggestion's definition and part of speech, keyed elsewhere by the suggested word.
 */
package com.talpa.translate.repository.box.word

import androidx.annotation.Keep

@Keep
data class SuggestDetail(var definition: String? = null, var speechPart: String? = null)
