/*
 * Expects the sets from d.a to equal the set of their distinct arguments at every size tried, from
 * none up to forty items, and the maps from d.a and d.b to keep the last value given for a
 * repeated key. Each collection must also throw UnsupportedOperationException when changed.
 */
package com.google.android.gms.common.a

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SmallCollectionsTest {

    /**
     * The cast only lets the test call add and remove. The check passes only if both calls throw.
     * Remove is skipped on an empty set because there is no element to pass it.
     */
    private fun assertRefusesChanges(set: Set<String>) {
        val mutable = set as MutableSet<String>
        assertThrows(UnsupportedOperationException::class.java) { mutable.add("new") }
        if (set.isNotEmpty()) assertThrows(UnsupportedOperationException::class.java) { mutable.remove(set.first()) }
    }

    @Test
    fun setsOfEverySizeHoldTheirDistinctItemsAndRefuseChanges() {
        // Forty distinct strings, item1 to item40, the largest case tried.
        val many = (1..40).map { "item$it" }
        val sets = listOf(
                d.a<String>() to emptySet(),
                d.a("a") to setOf("a"),
                d.a("a", "a") to setOf("a"),
                d.a("a", "b", "a") to setOf("a", "b"),
                d.a("a", "b", "c", "d") to setOf("a", "b", "c", "d"),
                d.a(*arrayOf("a", "b", "c", "d", "a")) to setOf("a", "b", "c", "d"),
                d.a(*arrayOf("a", "b", "c", "d", "e", "f")) to setOf("a", "b", "c", "d", "e", "f"),
                d.a(*many.toTypedArray()) to many.toSet())
        // Equality is checked against a standard set, so order does not matter, only which items
        // are present.
        for ((set, expected) in sets) {
            assertEquals(expected, set)
            assertRefusesChanges(set)
        }
    }

    @Test
    fun mapsOfSixPairsKeepTheLastValueOfAKeyAndOnePairMapsRefuseChanges() {
        // Twelve arguments read as six key-value pairs. "a" comes first with 1 and last with 6, so
        // the expected map has five keys and "a" maps to 6.
        val six = d.a("a", 1, "b", 2, "c", 3, "d", 4, "e", 5, "a", 6)
        assertEquals(mapOf("a" to 6, "b" to 2, "c" to 3, "d" to 4, "e" to 5), six)
        val one = d.b("k", "v")
        assertEquals(mapOf("k" to "v"), one)
        assertThrows(UnsupportedOperationException::class.java) { (six as MutableMap<String, Int>)["z"] = 0 }
        assertThrows(UnsupportedOperationException::class.java) { (one as MutableMap<String, String>).remove("k") }
    }
}
