/*
 * Small value types for document offsets and line numbers, plus the Line record that line lookups
 * hand back. DocPos compares by its raw offset, so positions sort in document order.
 */
package com.fensaro.kodemirror.state

/**
 * A position in a document, in code units from its start.
 */
@JvmInline
value class DocPos(val value: Int) : Comparable<DocPos> {

    override fun compareTo(other: DocPos): Int = value.compareTo(other.value)

    companion object {
        /**
         * The start of every document.
         */
        val ZERO = DocPos(0)
    }
}

/**
 * A 1-based line number.
 */
@JvmInline
value class LineNumber(val value: Int)

/**
 * A line of a document: where it starts and ends (before its line break), its number and its
 * text.
 */
class Line(
    val from: DocPos,
    val to: DocPos,
    val number: LineNumber,
    val text: String
)
