/*
 * Tests upZipFile on nested entries, on a bare directory entry and on a name that climbs out with
 * "../", and checks that searches before any load give null.
 */
package com.teldetra.offline

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class UtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun zip(vararg entries: Pair<String, String>): File {
        // TemporaryFolder.newFile throws if the file already exists, so zip can run only once per
        // test.
        val file = tmp.newFile("package.zip")
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (name, text) ->
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
            }
        }
        return file
    }

    @Test
    fun unzipWritesEveryEntryUnderTheFolder() {
        val dict = tmp.newFolder("dict")
        // "sub/" is a directory entry with no data and must not appear as a file.
        val zip = zip("sub/" to "", "top.txt" to "top", "sub/a.txt" to "a", "sub/deep/b.txt" to "b")
        upZipFile(zip, dict.path)
        assertEquals(
            mapOf("top.txt" to "top", "sub/a.txt" to "a", "sub/deep/b.txt" to "b"),
            dict.walk().filter { it.isFile }.associate { it.relativeTo(dict).path to it.readText() }
        )
        // Only the folder and the zip may sit in the root, so nothing was written beside dict.
        assertEquals(setOf("dict", "package.zip"), tmp.root.list()!!.toSet())
    }

    @Test
    fun unzipStopsAtAnEntryLeadingOutside() {
        val dict = tmp.newFolder("dict")
        // This name resolves to evil.txt directly in the temporary root.
        val zip = zip("../evil.txt" to "x")
        try {
            upZipFile(zip, dict.path)
            // Not caught below, since the catch takes only IOException.
            throw AssertionError("no IOException")
        } catch (expected: IOException) {
        }
        assertFalse(File(tmp.root, "evil.txt").exists())
    }

    // Outside Robolectric this class loader's controller has never loaded a dictionary.
    @Test
    fun searchesBeforeAnyLoadGiveNull() {
        assertNull(OfflineDataController.searchOfflineDictionary("apple"))
        assertNull(OfflineDataController.searchSuggestWord("a"))
    }
}
