package com.teldetra.offline

import org.apache.commons.compress.archivers.sevenz.SevenZFile
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel
import java.io.File
import java.io.InputStream

object SevenZUtil {
    // Unpacks the one file of the 7z archive read from inputStream into dstPath and returns it.
    fun unCompress7z(inputStream: InputStream, dstPath: String): File {
        val dst = File(dstPath)
        val bytes = inputStream.use { it.readBytes() }
        SevenZFile.builder().setSeekableByteChannel(SeekableInMemoryByteChannel(bytes)).get().use { archive ->
            val entry = archive.nextEntry
            archive.getInputStream(entry).use { input -> dst.outputStream().use { input.copyTo(it) } }
        }
        return dst
    }
}
