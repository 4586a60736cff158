package com.teldetra.offline

import androidx.annotation.Keep
import java.nio.channels.FileChannel

@Keep
data class OfflineDict(
    var source: String?,
    var target: String?,
    var fileChannel: FileChannel? = null,
    val dictData: ArrayList<OfflineWordIndex> = ArrayList()
) {
    /**
     * Empties the word index, then closes the channel if set and clears fileChannel.
     */
    fun release() {
        dictData.clear()
        fileChannel?.close()
        fileChannel = null
    }
}
