/*
 * Helpers for a document held as a list of lines with one break between each two lines: clamping a
 * range, getting the end position and joined length, and copying a part of a line list onto
 * another list. Slicing builds on the copy.
 */
package com.fensaro.kodemirror.state

import kotlin.math.max
import kotlin.math.min

/**
 * Clamps from into the document and to into from..length, so that the range is never reversed.
 */
internal fun clip(text: Text, from: Int, to: Int): Pair<Int, Int> {
    val start = from.coerceIn(0, text.length)
    // For example, from 20 and to 5 on a text of length 13 give (13, 13), an empty range at the
    // end.
    return Pair(start, to.coerceIn(start, text.length))
}

/**
 * The position at the end of the text.
 */
internal fun getEndPos(text: Text): DocPos = DocPos(text.length)

/**
 * The length of the lines joined with one line break between each two.
 */
internal fun textLength(lines: List<String>): Int = lines.sumOf { it.length } + lines.size - 1

/**
 * The lines covering [from, to), cut at both ends, as a new list. An empty range gives one empty
 * line.
 */
internal fun sliceText(lines: List<String>, from: Int, to: Int): MutableList<String> =
    appendText(lines, mutableListOf(""), from, to)

/**
 * Appends the [from, to) part of lines to target, its first piece joined onto target's last line.
 */
internal fun appendText(
    lines: List<String>,
    target: MutableList<String>,
    from: Int = 0,
    to: Int = Int.MAX_VALUE
): MutableList<String> {
    var pos = 0
    var first = true
    for (line in lines) {
        val end = pos + line.length
        // A range starting at a line's end still takes that line's empty end piece.
        if (end >= from) {
            // For lines "one", "two", "three" with from 2 and to 9, this yields "e", then "two"
            // whole, then "three".substring(0, 1) = "t"; lines that end before from are skipped.
            val piece = line.substring(max(0, from - pos), min(line.length, to - pos))
            if (first) {
                // The first piece continues target's last line, which is how sliceText's seed ""
                // becomes the slice's first line.
                target[target.lastIndex] += piece
                first = false
            } else {
                target.add(piece)
            }
        }
        pos = end + 1
        // Stop once the next line starts past to.
        if (pos > to) break
    }
    return target
}
