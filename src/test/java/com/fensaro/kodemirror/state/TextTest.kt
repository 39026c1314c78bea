/*
 * Covers the basic Text operations on "one\ntwo\nthree": sizes, line lookup by number and by
 * position, replace and append, slices and string reads, and equality. Each break counts one unit,
 * so that text is 3 + 3 + 5 + 2 = 13 long.
 */
package com.fensaro.kodemirror.state

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TextTest {

    private val doc = Text.of(listOf("one", "two", "three"))

    @Test
    fun createsAndMeasures() {
        assertEquals(13, doc.length)
        assertEquals(3, doc.lines)
        // A text of one empty line gives back the shared empty instance.
        assertSame(Text.empty, Text.of(listOf("")))
        assertTrue(Text.empty.isEmpty())
        // A text needs at least one line.
        assertThrows<IllegalArgumentException> { Text.of(emptyList()) }
    }

    @Test
    fun looksUpLines() {
        val line = doc.line(LineNumber(2))
        assertEquals(listOf(4, 7, 2), listOf(line.from.value, line.to.value, line.number.value))
        assertEquals("two", line.text)
        // A position at a line's end belongs to that line.
        assertEquals(2, doc.lineAt(DocPos(7)).number.value)
        assertEquals(3, doc.lineAt(DocPos(8)).number.value)
        // 13 is the last valid position; 14 and -1 lie outside.
        assertThrows<IllegalArgumentException> { doc.lineAt(DocPos(14)) }
        assertThrows<IllegalArgumentException> { doc.lineAt(DocPos(-1)) }
        assertThrows<IllegalArgumentException> { doc.line(LineNumber(0)) }
        // Line numbers start at 1, and there are only 3 lines.
        assertThrows<IllegalArgumentException> { doc.line(LineNumber(4)) }
    }

    @Test
    fun edits() {
        val edited = doc.replace(DocPos(4), DocPos(7), Text.of(listOf("2a", "2b")))
        assertEquals("one\n2a\n2b\nthree", edited.toString())
        assertEquals(listOf(4, 15), listOf(edited.lines, edited.length))
        // The original is unchanged: replace returns a new text.
        assertEquals("one\ntwo\nthree", doc.toString())
        // Removing 2 to 9 joins "on" and "hree".
        assertEquals("onhree", doc.replace(DocPos(2), DocPos(9), Text.empty).toString())
        // An end past 13 is clamped, so 10 to 13 replaces "ree" with "X".
        val clipped = doc.replace(DocPos(10), DocPos(99), Text.of(listOf("X")))
        assertEquals("one\ntwo\nthX", clipped.toString())
        val appended = doc.append(Text.of(listOf("", "four")))
        assertEquals(listOf(4, "four"), listOf(appended.lines, appended.line(LineNumber(4)).text))
    }

    @Suppress("DEPRECATION")
    @Test
    fun readsOut() {
        val slice = doc.slice(DocPos(2), DocPos(9))
        // 7 units: "e", a break, "two", a break, "t".
        assertEquals(listOf("e\ntwo\nt", 3, 7), listOf(slice.toString(), slice.lines, slice.length))
        assertEquals("e|two|t", doc.sliceString(DocPos(2), DocPos(9), "|"))
        // The break right after the start of the range is kept.
        assertEquals("|two", doc.sliceString(DocPos(3), DocPos(7), "|"))
        // The range is inclusive here: 4..6 reads the three units of "two".
        assertEquals("two", doc[4..6])
        assertEquals(listOf("one", "two", "three"), doc.toJSON())
        val lines = doc.lineSequence().toList()
        assertEquals(listOf(1, 2, 3), lines.map { it.number.value })
        assertEquals(listOf("one", "two", "three"), lines.map { it.text })
    }

    @Test
    fun compares() {
        val two = Text.of(listOf("one", "two"))
        // The same content built two ways compares equal.
        assertEquals(two, Text.of(listOf("one")).append(Text.of(listOf("", "two"))))
        assertNotEquals(two, Text.of(listOf("one", "twx")))
        // The same characters with the break moved are not equal.
        assertNotEquals(two, Text.of(listOf("onet", "wo")))
    }
}
