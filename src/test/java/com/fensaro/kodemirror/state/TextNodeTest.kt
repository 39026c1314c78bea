package com.fensaro.kodemirror.state

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TextNodeTest {

    private val lines = (1..100).map { "line $it" }
    private val doc = Text.of(lines)

    private fun start(n: Int) = doc.line(LineNumber(n)).from

    /**
     * A text with null children counts as a leaf.
     */
    private fun leaves(text: Text): List<Text> = text.children?.flatMap(::leaves) ?: listOf(text)

    private fun assertSmallLeaves(text: Text) =
        assertTrue(leaves(text).all { it.lines <= 32 }, "a leaf over 32 lines")

    @Suppress("DEPRECATION")
    @Test
    fun createsLongDocument() {
        assertNotNull(doc.children)
        assertSmallLeaves(doc)
        assertEquals(100, doc.lines)
        assertEquals("line 77", doc.line(LineNumber(77)).text)
        assertEquals(40, doc.lineAt(doc.line(LineNumber(40)).to).number.value)
        assertThrows<IllegalArgumentException> { doc.line(LineNumber(101)) }
        assertEquals(lines.joinToString("\n"), doc.toString())
        assertEquals(lines, doc.toJSON())
    }

    @Test
    fun editsLongDocument() {
        val from = start(30).value + 3
        val to = start(35).value + 3
        val edited = doc.replace(DocPos(from), DocPos(to), Text.of(listOf("X", "Y")))
        val text = doc.toString()
        assertEquals(text.substring(0, from) + "X\nY" + text.substring(to), edited.toString())
        // 100 - 6 + 2 = 96 lines.
        assertEquals(96, edited.lines)
    }

    @Test
    fun mergesPast32Lines() {
        val twenty = Text.of((1..20).map { "new $it" })
        val inserted = doc.replace(DocPos(start(48).value + 2), DocPos(start(48).value + 2), twenty)
        assertEquals(119, inserted.lines)
        assertSmallLeaves(inserted)
        val short = Text.of((1..30).map { "$it" })
        // 30 + 20 - 1 = 49 lines, past 32, so the result must be a node.
        val grown = short.replace(DocPos(3), DocPos(3), twenty)
        assertEquals(49, grown.lines)
        assertNotNull(grown.children)
        assertSmallLeaves(grown)
        // "a" joins the inserted first line and "b" its last, so 2 + 100 - 1 = 101 lines.
        val wrapped = Text.of(listOf("ab", "cd")).replace(DocPos(1), DocPos(1), doc)
        assertEquals("a$doc" + "b\ncd", wrapped.toString())
        assertEquals(101, wrapped.lines)
    }

    @Test
    fun slicesLongDocument() {
        // Up to 32 lines make a leaf again, 33 a node.
        val short = doc.slice(start(10), doc.line(LineNumber(41)).to)
        assertNull(short.children)
        assertEquals(lines.subList(9, 41).joinToString("\n"), short.toString())
        val long = doc.slice(start(20), doc.line(LineNumber(52)).to)
        assertNotNull(long.children)
        assertEquals(lines.subList(19, 52).joinToString("\n"), long.toString())
        // Line 33 starts the second leaf and line 65 the third.
        assertEquals(
            lines.subList(32, 66).joinToString("|"),
            doc.sliceString(start(33), doc.line(LineNumber(66)).to, "|")
        )
    }

    @Test
    fun cutsOnChildBoundary() {
        // Line 32 ends the first leaf: a range ending after it takes the second leaf's empty start,
        // one starting at its end the first leaf's empty end.
        val afterBreak = doc.slice(start(31), start(33))
        assertEquals("line 31\nline 32\n", afterBreak.toString())
        assertEquals(3, afterBreak.lines)
        assertEquals("\nline 33\n", doc.slice(doc.line(LineNumber(32)).to, start(34)).toString())
        val deleted = doc.replace(DocPos.ZERO, start(90), Text.empty)
        assertNull(deleted.children)
        assertEquals(lines.subList(89, 100).joinToString("\n"), deleted.toString())
    }
}
