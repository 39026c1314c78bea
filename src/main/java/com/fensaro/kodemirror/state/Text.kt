package com.fensaro.kodemirror.state

import kotlin.js.ExperimentalJsStatic

/**
 * A text iterator iterates over a text object, including line break
 * and other separators.
 */
interface TextIterator {

    /**
     * The current chunk of text.
     */
    val value: String

    /**
     * Whether the iterator has reached the end.
     */
    val done: Boolean

    /**
     * Whether the last value returned was a line break.
     */
    val lineBreak: Boolean

    /**
     * Advance the iterator the given number of code units.
     */
    fun next(skip: Int = 0)
}

@OptIn(ExperimentalJsStatic::class)
abstract class Text {

    /**
     * The length of the document (in code units).
     */
    abstract val length: Int

    /**
     * The number of lines in the document.
     */
    abstract val lines: Int

    /**
     * Appends the pieces covering [from, to) to target. With an open start, the first piece is
     * merged into the last entry already in target. With an open end, the next piece appended may
     * merge into it.
     */
    internal abstract fun decompose(from: Int, to: Int, target: MutableList<Text>, open: Open)

    /**
     * Get the line description around the given position.
     */
    fun lineAt(pos: DocPos): Line {
        // The end of the document is a valid position, so pos may equal length.
        if (pos.value < 0 || pos.value > length) {
            throw IllegalArgumentException(
                "Invalid position $pos in document of length $length"
            )
        }
        // isLine false makes lineInner treat the target as a position, starting from line 1 at
        // offset 0.
        return lineInner(pos.value, false, 1, 0)
    }

    /**
     * Get the description for the given (1-based) line number.
     */
    fun line(n: LineNumber): Line {
        // Line numbers are 1-based, so an empty document still has line 1.
        if (n.value < 1 || n.value > lines) {
            throw IllegalArgumentException(
                "Invalid line number $n in $lines-line document"
            )
        }
        return lineInner(n.value, true, 1, 0)
    }

    internal abstract fun lineInner(
        target: Int,
        isLine: Boolean,
        line: Int,
        offset: Int
    ): Line

    /**
     * Replace a range of the text with the given content.
     */
    open fun replace(from: DocPos, to: DocPos, text: Text): Text {
        val (f, t) = clip(this, from.value, to.value)
        val parts = mutableListOf<Text>()
        // The prefix is open at its end and the suffix at its start, so the lines cut at f and t
        // are rejoined with the inserted text's first and last lines. Replacing 2..5 of a 10-unit
        // text with 3 units gives 10 - 3 + 3 = 10.
        decompose(0, f, parts, Open.To)
        // An empty insertion adds nothing, so the suffix joins directly onto the prefix.
        if (text.length > 0) text.decompose(0, text.length, parts, Open.Both)
        decompose(t, length, parts, Open.From)
        return TextNode.from(parts, length - (t - f) + text.length)
    }

    /**
     * Append another document to this one.
     */
    fun append(other: Text): Text = replace(getEndPos(this), getEndPos(this), other)

    /**
     * Retrieve the text between the given points.
     */
    fun slice(from: DocPos, to: DocPos = getEndPos(this)): Text {
        val (f, t) = clip(this, from.value, to.value)
        val parts = mutableListOf<Text>()
        decompose(f, t, parts, Open.None)
        return TextNode.from(parts, t - f)
    }

    /**
     * Retrieve the text between the given points, as a string.
     */
    abstract fun sliceString(
        from: DocPos,
        to: DocPos = getEndPos(this),
        lineSep: String = "\n"
    ): String

    /**
     * Retrieve a part of the document as a string.
     */
    operator fun get(range: IntRange): String {
        // IntRange is inclusive, so 2..4 becomes positions 2 to 5, three code units.
        return sliceString(DocPos(range.first), DocPos(range.last + 1))
    }

    /**
     * Whether the document has no content.
     */
    fun isEmpty(): Boolean = length == 0

    /**
     * Whether the document has any content.
     */
    fun isNotEmpty(): Boolean = length > 0

    /**
     * Lazily yields every line of the document, in order.
     */
    fun lineSequence(): Sequence<Line> = sequence {
        // Each line() call looks the line up from the root again.
        for (i in 1..lines) {
            yield(line(LineNumber(i)))
        }
    }

    /**
     * Test whether this text is equal to another instance.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Text) return false
        // Length and line count are cheap checks that reject most differing texts early.
        if (other.length != length || other.lines != lines) return false
        // Skip the shared prefix and suffix so that only the middle is compared.
        val start = scanIdentical(other, 1)
        val end = length - scanIdentical(other, -1)
        val a = RawTextCursor(this)
        val b = RawTextCursor(other)
        var skip = start
        var pos = start
        while (true) {
            a.next(skip)
            b.next(skip)
            skip = 0
            if (a.lineBreak != b.lineBreak || a.done != b.done || a.value != b.value) {
                return false
            }
            pos += a.value.length
            // Stop once the compared span reaches the start of the shared suffix.
            if (a.done || pos >= end) return true
        }
    }

    /**
     * Only length and lines are hashed, matching what equal texts must share. Texts with equal
     * sizes collide.
     */
    override fun hashCode(): Int {
        var result = length
        result = 31 * result + lines
        return result
    }

    /**
     * Iterate over the text. When dir is -1, iteration happens from end to start.
     */
    fun iter(dir: Int = 1): TextIterator {
        return RawTextCursor(this, dir)
    }

    /**
     * Iterate over a range of the text.
     */
    fun iterRange(from: DocPos, to: DocPos = getEndPos(this)): TextIterator {
        return PartialTextCursor(this, from.value, to.value)
    }

    /**
     * Return a cursor that iterates over the given range of lines.
     */
    fun iterLines(from: LineNumber? = null, to: LineNumber? = null): TextIterator {
        val inner = if (from == null) {
            iter()
        } else {
            // to is exclusive: from=2, to=4 iterates lines 2 and 3. Omitting to runs to the end of
            // the document.
            val toN = to?.value ?: (lines + 1)
            val start = line(from).from
            // Clamping to start keeps the range from being reversed when to is not after from.
            val end = maxOf(
                start,
                if (toN == lines + 1) {
                    getEndPos(this)
                } else if (toN <= 1) {
                    DocPos.ZERO
                } else {
                    line(LineNumber(toN - 1)).to
                }
            )
            iterRange(start, end)
        }
        return LineCursor(inner)
    }

    /**
     * Returns this text's content as an array of strings, similar to
     * what [String.split] with a newline separator would return.
     * Lines are returned without line separators or line
     * breaks in them.
     *
     * This method is deprecated.
     */
    @Deprecated("Use toString() and Text.of() for serialization.", ReplaceWith("toString()"))
    fun toJSON(): List<String> {
        val lines = mutableListOf<String>()
        flatten(lines)
        return lines
    }

    internal abstract fun flatten(target: MutableList<String>)

    /**
     * Convert the whole document to a string, joining lines with newlines.
     */
    override fun toString(): String {
        return sliceString(DocPos.ZERO)
    }

    companion object {

        /**
         * Create a `Text` instance for the given document.
         */
        @JsStatic
        fun of(text: List<String>): Text {
            if (text.isEmpty()) {
                throw IllegalArgumentException("A document must have at least one line")
            }
            return when {
                // A single empty line reuses the shared empty instance.
                text.size == 1 && text[0].isEmpty() -> empty
                // A leaf holds at most 32 lines. Longer input is split into 32-line leaves under a
                // node.
                text.size <= 32 -> TextLeaf(text)
                else -> TextNode.from(TextLeaf.split(text, mutableListOf()))
            }
        }

        /**
         * The empty document.
         */
        val empty: Text = TextLeaf(listOf(""), 0)
    }

    /**
     * Leaves have no children and return null.
     */
    abstract val children: List<Text>?

    internal abstract fun scanIdentical(other: Text, dir: Int): Int
}
