/*
 * Tests the text cursors through iter, iterRange and iterLines. It uses a short three-line
 * document and a 100-line one that spans several leaves. values drains a cursor into a list,
 * marking each break, and valueAfter applies several skips in turn before reading one value.
 */
package com.fensaro.kodemirror.state

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TextCursorTest {

    private val doc = Text.of(listOf("one", "two", "three"))
    private val long = Text.of((1..100).map { "line $it" })

    /** Every value up to done, with a line break marked as "<br>". */
    private fun values(iterator: TextIterator): List<String> {
        val result = mutableListOf<String>()
        // The first next both starts the walk and gives the first value.
        iterator.next()
        while (!iterator.done) {
            result.add(if (iterator.lineBreak) "<br>" else iterator.value)
            iterator.next()
        }
        return result
    }

    /**
     * Each number becomes one next call, so valueAfter(it, 0, 1) calls next(0) and then next(1).
     */
    private fun valueAfter(iterator: TextIterator, vararg skips: Int): String {
        skips.forEach(iterator::next)
        return iterator.value
    }

    @Test
    fun iterates() {
        assertEquals(listOf("one", "<br>", "two", "<br>", "three"), values(doc.iter()))
        assertEquals(listOf("three", "<br>", "two", "<br>", "one"), values(doc.iter(-1)))
        assertEquals(listOf("e", "<br>", "two", "<br>", "t"), values(doc.iterRange(DocPos(2), DocPos(9))))
        // Reversed arguments walk the same range backward, so the pieces come last first.
        assertEquals(listOf("t", "<br>", "two", "<br>", "e"), values(doc.iterRange(DocPos(9), DocPos(2))))
        assertEquals(listOf("one", "two", "three"), values(doc.iterLines()))
        assertEquals(listOf("two"), values(doc.iterLines(LineNumber(2), LineNumber(3))))
        assertEquals(listOf("two", "three"), values(doc.iterLines(LineNumber(2))))
        // A start line beyond the three lines is rejected.
        assertThrows<IllegalArgumentException> { doc.iterLines(LineNumber(9)) }
    }

    @Test
    fun skips() {
        assertEquals("e", valueAfter(doc.iter(), 2))
        // Skip 6 lands 2 units into "two", which starts at 4, leaving "o".
        assertEquals("o", valueAfter(doc.iter(), 6))
        // A backward skip of 2 puts pos at 11, 3 units into "three", so "thr" is what lies before
        // it.
        assertEquals("thr", valueAfter(doc.iter(-1), 2))
        // next(0) gives "one", then next(1) skips the break itself instead of returning it,
        // landing at the start of "two".
        assertEquals("two", valueAfter(doc.iter(), 0, 1))
        val past = doc.iter()
        // 20 is past the 13 units, so the cursor is done at once.
        past.next(20)
        assertTrue(past.done)
        // Line 33 starts the second leaf.
        val across = long.iter()
        across.next(long.line(LineNumber(33)).from.value + 5)
        assertEquals("33", across.value)
    }

    @Test
    fun walksEmptyLinesAndLongDocuments() {
        val blanks = Text.of(listOf("a", "", "b", ""))
        // The empty line after the final break comes out as its own "".
        assertEquals(listOf("a", "", "b", ""), values(blanks.iterLines()))
        assertEquals(listOf(""), values(blanks.iterLines(LineNumber(2), LineNumber(3))))
        // Putting the breaks back rebuilds the whole text across the leaf boundaries.
        assertEquals(long.toString(), values(long.iter()).joinToString("") { if (it == "<br>") "\n" else it })
        assertEquals((31..34).map { "line $it" }, values(long.iterLines(LineNumber(31), LineNumber(35))))
        val backward = long.iterRange(long.line(LineNumber(34)).to, long.line(LineNumber(31)).from)
        assertEquals(listOf("line 34", "<br>", "line 33", "<br>", "line 32", "<br>", "line 31"), values(backward))
    }

    @Test
    fun comparesLongDocuments() {
        val halves = Text.of((1..50).map { "line $it" }).append(Text.of(listOf("") + (51..100).map { "line $it" }))
        assertEquals(long, halves)
        assertEquals(long.hashCode(), halves.hashCode())
        val insert = Text.of(listOf("X"))
        // Positions 700 to 702 fall well past the first leaf, so the leaves before and after the
        // edit are shared with long.
        val edit = long.replace(DocPos(700), DocPos(702), insert)
        assertEquals(edit, long.replace(DocPos(700), DocPos(702), insert))
        assertNotEquals(edit, long.replace(DocPos(700), DocPos(702), Text.of(listOf("Z"))))
        // A change in the first leaf leaves nothing shared at the start.
        assertNotEquals(long, long.replace(DocPos(3), DocPos(4), Text.of(listOf("E"))))
        // Line 65 starts the third leaf: only the two shared leaves before it are skipped.
        val line65 = long.line(LineNumber(65)).from.value
        assertNotEquals(long, long.replace(DocPos(line65), DocPos(line65 + 1), Text.of(listOf("L"))))
        // Putting the original two characters back gives a text equal to long.
        val undone = edit.replace(DocPos(700), DocPos(701), Text.of(listOf(long[700..701])))
        assertEquals(long, undone)
    }
}
