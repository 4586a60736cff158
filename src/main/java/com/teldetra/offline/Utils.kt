/*
 * Builds a SenseNew from an offline dictionary entity and unpacks zip archives into a folder.
 * convertOfflineDict copies the entity's lists into new Definition, Example, Phrase and synonym
 * lists and attaches them through a Data object. upZipFile walks the entries in order, checks each
 * path with isWithinDir, and writes file entries to paths from getRealFileName, which creates
 * their parent folders first.
 */
package com.teldetra.offline

import com.talpa.translate.repository.box.collins.Data
import com.talpa.translate.repository.box.collins.Definition
import com.talpa.translate.repository.box.collins.Example
import com.talpa.translate.repository.box.collins.Phrase
import com.talpa.translate.repository.box.collins.SenseNew
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

fun convertOfflineDict(
    text: String,
    translated: String? = null,
    sourceLan: String?,
    targetLan: String?,
    offlineDictEntity: OfflineDictEntity
): SenseNew {
    val sense = SenseNew()
    sense.code = 1000
    sense.targetLanTag = targetLan
    sense.sourceLanTag = sourceLan
    val data = Data(text, offlineDictEntity.p, translated)
    val defs = ArrayList<Definition>()
    // The lists are created before the loops, so a null list on the entity leaves an empty list on
    // Data rather than null.
    offlineDictEntity.d?.forEach {
        val def = Definition()
        def.source = it.e
        def.target = it.e
        def.speechPart = it.s
        val examples = ArrayList<Example>()
        it.l?.forEach {
            val example = Example()
            example.source = it.e
            example.target = it.e
            examples.add(example)
        }
        def.example = examples
        defs.add(def)
    }
    val synonyms = ArrayList<String>()
    offlineDictEntity.s?.forEach {
        synonyms.add(it)
    }
    val phrases = ArrayList<Phrase>()
    offlineDictEntity.r?.forEach {
        val phrase = Phrase()
        phrase.source = it.c
        phrase.target = it.c
        phrases.add(phrase)
    }
    data.phrases = phrases
    data.synonyms = synonyms
    data.definitions = defs
    sense.data = data
    return sense
}

fun upZipFile(zipFile: File, folderPath: String) {
    val zfile = ZipFile(zipFile)
    val zList = zfile.entries()
    val buf = ByteArray(1024)
    try {
        while (zList.hasMoreElements()) {
            val ze = zList.nextElement()
            // Comparing canonical paths rejects an entry such as ../x that resolves outside
            // folderPath; the exception stops extraction, and files written for earlier entries
            // stay on disk.
            if (!isWithinDir(File(folderPath), File(folderPath, ze.name))) {
                zfile.close()
                throw IOException("Zip entry is outside of the target dir: " + ze.name)
            }
            if (ze.isDirectory) {
                val dirstr = folderPath + File.separator + ze.name
                val f = File(dirstr)
                // mkdir creates only the last level; file entries get their parent folders from
                // getRealFileName instead.
                f.mkdir()
                continue
            }
            val ostream = BufferedOutputStream(FileOutputStream(getRealFileName(folderPath, ze.name)))
            val `in` = BufferedInputStream(zfile.getInputStream(ze))
            var readl = 0
            try {
                // Writing only readl bytes means a short final read of, say, 300 bytes copies none
                // of the leftover bytes in the 1024-byte buffer.
                while (`in`.read(buf, 0, buf.size).also { readl = it } != -1) {
                    ostream.write(buf, 0, readl)
                }
            } finally {
                `in`.close()
                ostream.close()
            }
        }
    } finally {
        zfile.close()
    }
}

private fun isWithinDir(baseDir: File, target: File): Boolean {
    val basePath = baseDir.canonicalPath
    val targetPath = target.canonicalPath
    // The trailing separator stops a sibling such as /out2 from matching base /out, and the
    // equality check accepts the base itself.
    val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
    return targetPath == basePath || targetPath.startsWith(prefix)
}

// Resolves a zip entry path under baseDir, creating the intermediate directories.
fun getRealFileName(baseDir: String, absFileName: String): File? {
    // For a/b/c.txt this builds baseDir/a/b, creates it with mkdirs and returns baseDir/a/b/c.txt;
    // a name without a slash falls through to File(baseDir, name).
    val dirs: Array<String> = absFileName.split("/".toRegex()).toTypedArray()
    var ret = File(baseDir)
    var substr: String
    if (dirs.size > 1) {
        for (i in 0 until dirs.size - 1) {
            substr = dirs.get(i)
            ret = File(ret, substr)
        }
        if (!ret.exists()) ret.mkdirs()
        substr = dirs.get(dirs.size - 1)
        ret = File(ret, substr)
        return ret
    }
    return File(baseDir, absFileName)
}
