/*
 * Stores up to 32 lines as a flat list of strings, with length counting one code unit per line
 * break between them. Line lookup, slicing and string output walk that list while tracking the
 * running offset. Edits take a direct path when both sides are leaves and fall back to the generic
 * tree-building replace otherwise. Leaves that grow beyond 32 lines are cut into chunks through
 * split.
 */
package com.fensaro.kodemirror.state

import kotlin.math.max
import kotlin.math.min

class TextLeaf(
    val text: List<String>,
    length: Int = textLength(text)
) : Text() {

    override val length: Int = length

    override val lines: Int
        get() = text.size

    override val children: List<Text>?
        get() = null

    override fun lineInner(target: Int, isLine: Boolean, line: Int, offset: Int): Line {
        var start = offset
        var lineNumber = line
        text.forEach { str ->
            val end = start + str.length
            if ((if (isLine) lineNumber else end) >= target) {
                return Line(
                    DocPos(start),
                    DocPos(end),
                    LineNumber(lineNumber),
                    str
                )
            }
            // Plus one skips the line break between lines.
            start = end + 1
            lineNumber++
        }
        error("unreachable")
    }

    override fun decompose(from: Int, to: Int, target: MutableList<Text>, open: Open) {
        val text = if (from <= 0 && to >= length) {
            this
        } else {
            TextLeaf(sliceText(this.text, from, to), min(to, length) - max(0, from))
        }
        // An open From edge means this piece continues the last leaf already in target, so the two
        // are merged instead of added side by side.
        if ((open.value and Open.From.value) != 0) {
            val prev = target.removeAt(target.lastIndex) as TextLeaf
            val joined = appendText(text.text, prev.text.toMutableList(), 0, text.length)
            if (joined.size <= 32) {
                target.add(TextLeaf(joined, prev.length + text.length))
            } else {
                // A merged leaf over 32 lines is halved; 40 lines give leaves of 20 and 20.
                val mid = joined.size shr 1
                target.add(TextLeaf(joined.subList(0, mid)))
                target.add(TextLeaf(joined.subList(mid, joined.size)))
            }
        } else {
            target.add(text)
        }
    }

    override fun replace(from: DocPos, to: DocPos, text: Text): Text {
        if (text !is TextLeaf) return super.replace(from, to, text)

        val (f, t) = clip(this, from.value, to.value)
        val lines = appendText(
            this.text,
            appendText(text.text, sliceText(this.text, 0, f)),
            t
        )
        val newLen = length + text.length - (t - f)
        return if (lines.size <= 32) {
            TextLeaf(lines, newLen)
        } else {
            TextNode.from(split(lines, mutableListOf()), newLen)
        }
    }

    override fun sliceString(from: DocPos, to: DocPos, lineSep: String): String {
        val (f, t) = clip(this, from.value, to.value)
        val result = StringBuilder()
        var pos = 0
        for ((i, line) in text.withIndex()) {
            val end = pos + line.length
            // A separator is written only when the break before this line lies inside the range.
            if (pos > f && i > 0) result.append(lineSep)
            if (f < end && t > pos) {
                result.append(line.substring(max(0, f - pos), min(line.length, t - pos)))
            }
            pos = end + 1
            if (pos > t) break
        }
        return result.toString()
    }

    override fun flatten(target: MutableList<String>) {
        for (line in text) {
            target.add(line)
        }
    }

    /**
     * Leaves report no shared prefix or suffix, so Text.equals compares from the very start.
     */
    override fun scanIdentical(other: Text, dir: Int): Int = 0

    companion object {
        fun split(text: List<String>, target: MutableList<Text>): List<Text> {
            val part = mutableListOf<String>()
            // Starting at -1 offsets the uncounted break after the last line: "ab","c" give -1+3+2
            // = 4.
            var len = -1
            for (line in text) {
                part.add(line)
                len += line.length + 1
                if (part.size == 32) {
                    target.add(TextLeaf(part.toList(), len))
                    part.clear()
                    len = -1
                }
            }
            if (len > -1) target.add(TextLeaf(part.toList(), len))
            return target
        }
    }
}
