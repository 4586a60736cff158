/*
 * Checks OfflineDataController under Robolectric against the en/en package: loading a pair,
 * falling back to English, dropping the dictionary when storage is short, reading a whole entry,
 * prefix suggestions, case-insensitive search and quiet misses. ShadowStatFs sets the free blocks
 * of the data directory, which OfflineUtils.getAvailableInternalMemorySize reads. The controller
 * is an object, so its state carries from test to test.
 */
package com.teldetra.offline

import android.content.Context
import android.os.Environment
import com.talpa.translate.repository.box.word.SuggestDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs

// Runs on the shipped en/en package (tools/make_dictionary.py): 52 words, so two index samples.
@RunWith(RobolectricTestRunner::class)
class OfflineDataControllerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Reports the same count as total, free and available blocks, so the free bytes the controller
     * sees grow with the block count.
     */
    private fun freeBlocks(blocks: Int) =
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks)

    private fun load(source: String, target: String) =
        OfflineDataController.loadOfflineData(context, source, target)

    /**
     * Null when the word isn't found, else the source and target tags of the entry found.
     */
    private fun tags(word: String) =
        OfflineDataController.searchOfflineDictionary(word)?.let { it.sourceLanTag to it.targetLanTag }

    // The controller keeps its dictionary from test to test and reloads only for another pair,
    // so each test starts from de/en, a pair that none of them loads itself.
    @Before
    fun loadAnotherPair() {
        // Enough room for every load in these tests; the storage test later drops it to 10 blocks.
        freeBlocks(10_000)
        load("de", "en")
    }

    @Test
    fun loadingEnglishPairMakesItsWordsFindable() {
        load("en", "en")
        assertNotNull(OfflineDataController.searchOfflineDictionary("apple"))
    }

    @Test
    fun exactPairElseEnglishFallbackElseKeepsWhatWasLoaded() {
        load("en", "en")
        assertEquals("en" to "en", tags("apple"))
        // en/fr falls back to the English package, whose entries then report a null target tag.
        load("en", "fr")
        assertEquals("en" to null, tags("apple"))
        // Neither side matches here, so the en fallback stays loaded.
        load("fr", "de")
        assertEquals("en" to null, tags("apple"))
    }

    @Test
    fun switchingPairWithTooLittleStorageLoadsNothing() {
        load("en", "en")
        freeBlocks(10)
        // The switch fails for lack of storage, and the en/en dictionary is not kept either.
        load("en", "fr")
        assertNull(OfflineDataController.searchOfflineDictionary("apple"))
        assertNull(OfflineDataController.searchSuggestWord("a"))
    }

    @Test
    fun lookingUpAWordGivesItsWholeEntry() {
        load("en", "en")
        val sense = OfflineDataController.searchOfflineDictionary("window")!!
        assertEquals(1000, sense.code)
        val data = sense.data!!
        assertEquals("/ˈwindow/", data.phonetic)
        val definition = data.definitions.single()
        assertEquals("definition of window" to "noun", definition.source to definition.speechPart)
        assertEquals("an example with window", definition.example.single().source)
        assertEquals(listOf("window-like"), data.synonyms)
        assertEquals("window phrase", data.phrases.single().source)
    }

    @Test
    fun prefixSuggestsTheWordsStartingWithIt() {
        load("en", "en")
        // Map equality ignores order, so only the matching words and their details count.
        assertEquals(
            listOf("wind", "window", "winter").associateWith { listOf(SuggestDetail("definition of $it", "noun")) },
            OfflineDataController.searchSuggestWord("wi")
        )
    }

    @Test
    fun searchesIgnoreCaseMissQuietlyAndCapSuggestions() {
        load("en", "en")
        // Lookup ignores case, while suggestions return the stored spelling as the key.
        assertEquals("/ˈberlin/", OfflineDataController.searchOfflineDictionary("bERLIN")?.data?.phonetic)
        assertEquals(setOf("Berlin"), OfflineDataController.searchSuggestWord("BER")?.keys)
        assertNull(OfflineDataController.searchOfflineDictionary("mango"))
        assertNull(OfflineDataController.searchOfflineDictionary("aardvark"))
        assertNull(OfflineDataController.searchSuggestWord("aa"))
        // Eleven results for "pre" is the cap that the test name refers to.
        assertEquals(11, OfflineDataController.searchSuggestWord("pre")?.size)
    }
}
