package com.teldetra.offline

import android.os.Environment
import android.os.StatFs
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object OfflineUtils {
    // Free bytes of the device's internal storage.
    fun getAvailableInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    // Reads the next 4-byte big-endian int at the channel's position.
    fun getInt(channel: FileChannel): Int {
        val buffer = ByteBuffer.allocate(4)
        channel.read(buffer)
        return buffer.getInt(0)
    }

    // Reads the next word field of MAX_WORD_LEN + 1 bytes; the buffer holds only the word's bytes,
    // without the zero padding.
    fun readWord(channel: FileChannel): ByteBuffer {
        val field = ByteBuffer.allocate(OfflineDataController.MAX_WORD_LEN + 1)
        channel.read(field)
        val bytes = field.array()
        val end = bytes.indexOf(0.toByte())
        return ByteBuffer.wrap(if (end < 0) bytes else bytes.copyOf(end))
    }
}
