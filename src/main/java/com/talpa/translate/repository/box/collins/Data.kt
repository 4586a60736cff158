/*
 * Holds one dictionary entry: the headword, its phonetic and translation, and lists of
 * definitions, synonyms and phrases, all empty by default.
 */
package com.talpa.translate.repository.box.collins

import androidx.annotation.Keep

@Keep
data class Data(
    var text: String? = null,
    var phonetic: String? = null,
    var translated: String? = null,
    var definitions: List<Definition> = ArrayList(),
    var synonyms: List<String> = ArrayList(),
    var phrases: List<Phrase> = ArrayList()
)
