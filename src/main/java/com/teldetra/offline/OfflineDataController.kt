/*
 * Serves word lookups and prefix suggestions from an offline dictionary packaged in the app's
 * assets. loadOfflineData picks a package path from offline_list.json, then loadOfflineDataInner
 * decompresses it into the cache directory through openFile and builds a sparse in-memory index
 * with loadIndex. searchSuggestWord and searchOfflineDictionary binary-search that sparse index,
 * scan one block of fixed-size entries on disk and decode each hit's JSON record. The public entry
 * points are synchronized on the object because they share one file channel's position and the
 * mDictReady flag.
 */
package com.teldetra.offline

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talpa.translate.repository.box.collins.SenseNew
import com.talpa.translate.repository.box.word.SuggestDetail
import java.io.File
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.util.Locale

object OfflineDataController {
    const val DOWNLOAD_TASK = "download_task"
    const val DOWNLOAD_SOURCE_TAG = "source_tag"
    const val DOWNLOAD_TARGET_TAG = "target_tag"
    const val MAX_WORD_LEN = 30
    /**
     * One in this many index entries is kept in memory, so a lookup scans at most this many
     * on-disk entries.
     */
    const val INDEX_GAP = 40
    // word (MAX_WORD_LEN + 1 bytes) followed by dataStartOffset, dataLen and index
    private const val INDEX_LEN_TOTAL = MAX_WORD_LEN + 1 + 4 + 4 + 4

    /**
     * Holds the open package for one source/target pair; it is reused and refilled when the pair
     * changes.
     */
    private var mOfflineDict: OfflineDict? = null
    /**
     * False while a package is loading, and searches return null until it is true. It is set true
     * even if opening failed; dictData then stays empty and searches still return null.
     */
    private var mDictReady = false

    @Synchronized
    fun loadOfflineData(context: Context, source: String, target: String) {
        val appContext = context.applicationContext
        val stream = appContext.assets.open("offline_package/offline_list.json")
        val streamReader = InputStreamReader(stream)
        val type = object : TypeToken<OfflineData>() {}.type
        val data = Gson().fromJson<OfflineData>(streamReader, type)
        streamReader.close()
        stream.close()
        if (data != null) {
            // An exact source/target package wins. Otherwise, when either side is English, the
            // English-to-English package is loaded with a null target, so a later request for an
            // exact pair counts as a change and reloads.
            val targetInfo = data.packages?.firstOrNull { it.source == source && it.target == target }
            if (targetInfo != null) {
                targetInfo.path?.let { loadOfflineDataInner(it, context, source, target) }
                return
            }
            if (source == Locale.ENGLISH.language || target == Locale.ENGLISH.language) {
                data.packages?.firstOrNull { it.source == Locale.ENGLISH.language && it.target == Locale.ENGLISH.language }?.path?.run {
                    loadOfflineDataInner(this, context, source, null)
                }
            }
        }
    }

    private fun openFile(path: String, context: Context) {
        // Needs at least 15 * 1024 * 1024 * 2 = 31,457,280 bytes free; otherwise it returns
        // without changing the current channel.
        if (OfflineUtils.getAvailableInternalMemorySize() < 15 * 1024 * 1024 * 2) {
            return
        }

        var channel: FileChannel? = null
        var raf: RandomAccessFile? = null
        try {
            val dstPath = context.cacheDir.path + File.separator + "temp.dat"
            // The decompressed copy is only marked for deletion when the VM exits, and each load
            // writes to the same temp.dat path.
            File(dstPath).deleteOnExit()
            raf = RandomAccessFile(
                SevenZUtil.unCompress7z(
                    context.assets.open(path),
                    dstPath
                ),
                "r"
            )
            channel = raf.channel
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failed decompression or open stores null here, so loadIndex is skipped and the
        // dictionary stays empty.
        mOfflineDict?.fileChannel = channel
    }

    private fun loadOfflineDataInner(path: String, context: Context, source: String?, target: String?) {
        mDictReady = false
        val dict = mOfflineDict
        if (dict != null) {
            // Nothing is reloaded when the same pair is requested again; on a change the old
            // sparse entries are cleared so they cannot mix with the new package's.
            if (dict.source != source || dict.target != target) {
                dict.dictData.clear()
                dict.release()
                dict.source = source
                dict.target = target
                openFile(path, context)
                mOfflineDict?.fileChannel?.let { channel -> loadIndex(channel, dict) }
            }
        } else {
            mOfflineDict = OfflineDict(source, target)
            openFile(path, context)
            mOfflineDict?.fileChannel?.let { channel -> loadIndex(channel, mOfflineDict!!) }
        }
        mDictReady = true
    }

    // Only every INDEX_GAP-th index entry is kept in memory; the entries in between are skipped.
    private fun loadIndex(fileChannel: FileChannel, offlineDict: OfflineDict) {
        // The file starts with a 4-byte entry count, and the entries follow back to back, each
        // INDEX_LEN_TOTAL (43) bytes long.
        val indexLen = OfflineUtils.getInt(fileChannel)
        var i = 0
        while (i < indexLen) {
            val wordBuffer: ByteBuffer = OfflineUtils.readWord(fileChannel)
            val word = String(wordBuffer.array(), Charset.forName("UTF-8"))
            val dataStartOffset: Int = OfflineUtils.getInt(fileChannel)
            val dataLen: Int = OfflineUtils.getInt(fileChannel)
            val index: Int = OfflineUtils.getInt(fileChannel)
            offlineDict.dictData.add(
                OfflineWordIndex(
                    word = word,
                    dataStartOffset = dataStartOffset,
                    dataLen = dataLen,
                    index = index
                )
            )
            // After one 43-byte entry is read, the next 39 are skipped, so the entries at offsets
            // 4, 1724 and 3444 (entries 0, 40 and 80) are the ones kept.
            fileChannel.position(fileChannel.position() + INDEX_LEN_TOTAL * (INDEX_GAP -1))
            i += INDEX_GAP
        }
    }

    @Synchronized
    fun searchSuggestWord(wordQuery: String): HashMap<String, List<SuggestDetail>>? {
        if (!mDictReady || mOfflineDict?.dictData.isNullOrEmpty()) {
            return null
        }
        // Finds the sparse entry at or before the query. Only its block of INDEX_GAP on-disk
        // entries is scanned for prefix matches.
        val indexQuery: Int = doBinarySearchIgnoreCase(wordQuery)
        if (indexQuery == -1) {
            return null
        }

        try {
            val offlineDict = mOfflineDict ?: return null
            offlineDict.fileChannel ?: return null
            // The stored index is the entry's position in the full table, so its byte offset is 4
            // + index * 43, past the count header.
            offlineDict.fileChannel?.position(
                (4 + offlineDict.dictData[indexQuery].index * INDEX_LEN_TOTAL).toLong()
            )
            val map = HashMap<String, OfflineWordIndex>()
            for (i in 0 until INDEX_GAP) {
                val wordBuffer: ByteBuffer = OfflineUtils.readWord(offlineDict.fileChannel!!)
                val word = String(wordBuffer.array(), Charset.forName("UTF-8"))
                val dataStartOffset: Int = OfflineUtils.getInt(offlineDict.fileChannel!!)
                val dataLen: Int = OfflineUtils.getInt(offlineDict.fileChannel!!)
                val index: Int = OfflineUtils.getInt(offlineDict.fileChannel!!)
                // The size is checked before adding, so up to 11 matches are collected.
                if (map.size > 10) {
                    break
                }
                // The prefix match ignores case. Words become HashMap keys, so the result order is
                // not alphabetical.
                if (word.startsWith(wordQuery, true)) {
                    map[word] = OfflineWordIndex(
                        word = word,
                        dataStartOffset = dataStartOffset,
                        dataLen = dataLen,
                        index = index
                    )
                }
            }

            val result = HashMap<String, List<SuggestDetail>>()
            for (item in map) {
                val offlineWordIndex = item.value
                // Record offsets are also counted from just after the 4-byte count header.
                offlineDict.fileChannel?.position((4 + offlineWordIndex.dataStartOffset).toLong())
                val buffer = ByteBuffer.allocate(offlineWordIndex.dataLen)
                // A single read may fill only part of the buffer, so reading repeats until all
                // dataLen bytes are in.
                while (buffer.hasRemaining()) {
                    offlineDict.fileChannel?.read(buffer)
                }
                val entity = ObjectMapper().readValue(
                    String(buffer.array(), Charset.defaultCharset()),
                    OfflineDictEntity::class.java
                )
                val suggests = ArrayList<SuggestDetail>()
                // Each element of d becomes one SuggestDetail built from its e and s fields; a
                // record with a null d gives an empty list.
                entity.d?.forEach { df ->
                    suggests.add(
                        SuggestDetail(
                            df.e,
                            df.s
                        )
                    )
                }
                result[item.key] = suggests
            }

            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @Synchronized
    fun searchOfflineDictionary(wordQuery: String): SenseNew? {
        if (!mDictReady || mOfflineDict?.dictData.isNullOrEmpty()) {
            return null
        }

        val indexQuery: Int = doBinarySearchIgnoreCase(wordQuery)
        if (indexQuery == -1) {
            return null
        }

        try {
            val offlineDict = mOfflineDict ?: return null
            offlineDict.fileChannel ?: return null
            offlineDict.fileChannel?.position(
                (4 + offlineDict.dictData[indexQuery].index * INDEX_LEN_TOTAL).toLong()
            )
            for (i in 0 until INDEX_GAP) {
                val wordBuffer: ByteBuffer = OfflineUtils.readWord(offlineDict.fileChannel!!)
                val word = String(wordBuffer.array(), Charset.forName("UTF-8"))
                val dataStartOffset: Int = OfflineUtils.getInt(offlineDict.fileChannel!!)
                val dataLen: Int = OfflineUtils.getInt(offlineDict.fileChannel!!)
                // The index field is read only to move past the rest of the entry.
                OfflineUtils.getInt(offlineDict.fileChannel!!)
                // Stops at the first case-insensitive exact match in the block and passes the
                // decoded record on with the query as typed.
                if (word.equals(wordQuery, true)) {
                    offlineDict.fileChannel?.position((4 + dataStartOffset).toLong())
                    val buffer = ByteBuffer.allocate(dataLen)
                    while (buffer.hasRemaining()) {
                        offlineDict.fileChannel?.read(buffer)
                    }
                    val dictJson = String(buffer.array(), Charset.defaultCharset())
                    val entity = ObjectMapper().readValue(
                        dictJson,
                        OfflineDictEntity::class.java
                    )
                    return convertOfflineDict(wordQuery, null, mOfflineDict?.source, mOfflineDict?.target, entity)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the position of the last sparse entry whose lowercased word sorts at or before the
     * lowercased query, or -1 when the query sorts before the first entry. For sparse words
     * [apple, mango, tea] and the query pear: mid 1 gives mango < pear, so start = 1; mid 2 gives
     * tea > pear, so end = 2. The loop then ends and returns 1, which points at mango's block.
     * Callers check first that dictData is not empty, since index 0 is read unconditionally.
     */
    private fun doBinarySearchIgnoreCase(wordQuery: String): Int {
        val offlineDict = mOfflineDict ?: return -1
        val needle = wordQuery.lowercase()
        var start = 0
        var end = offlineDict.dictData.size
        while (start < end - 1) {
            val mid = (start + end) / 2
            val s = offlineDict.dictData[mid].word.lowercase()
            when {
                s.compareTo(needle) > 0 -> end = mid
                s.compareTo(needle) < 0 -> start = mid
                else -> return mid
            }
        }
        return if (offlineDict.dictData[start].word.lowercase().compareTo(needle) > 0) -1 else start
    }
}
