/*
 * Interior node of the document tree. A line break sits between each two children but belongs to
 * neither, so length is the sum of the child lengths plus one less than the number of children.
 * Line lookup, decomposition and slicing all walk the children with a running start, stepping by
 * the child's length plus 1. from builds a node only when the pieces hold more than 32 lines;
 * otherwise it flattens them into a leaf.
 */
package com.fensaro.kodemirror.state

/**
 * A document of more than 32 lines: its children joined by one line break between each two.
 */
class TextNode(
    override val children: List<Text>,
    override val length: Int
) : Text() {

    override val lines: Int = children.sumOf { it.lines }

    override fun lineInner(target: Int, isLine: Boolean, line: Int, offset: Int): Line {
        var start = offset
        var lineNumber = line
        for (child in children) {
            val end = start + child.length
            val endLine = lineNumber + child.lines - 1
            // As in a leaf, a position at a child's end belongs to that child.
            if ((if (isLine) endLine else end) >= target) {
                return child.lineInner(target, isLine, lineNumber, start)
            }
            // The +1 skips the line break between children.
            start = end + 1
            lineNumber = endLine + 1
        }
        error("unreachable")
    }

    /**
     * Appends the pieces covering from to to onto target. A child covered whole goes in as the
     * same instance, and a partly covered child is cut by its own decompose.
     */
    override fun decompose(from: Int, to: Int, target: MutableList<Text>, open: Open) {
        var pos = 0
        for (child in children) {
            val end = pos + child.length
            // A range that starts or ends exactly at a child's end still touches it, and takes its
            // empty end piece.
            if (from <= end && to >= pos) {
                // Only the first child touched gets an open start, only the last an open end.
                var flags = 0
                if (from >= pos) flags = flags or (open.value and Open.From.value)
                if (to <= end) flags = flags or (open.value and Open.To.value)
                // If either end is open, even a fully covered child goes through its own
                // decompose, so it is never added as it stands.
                if (flags == 0 && from <= pos && to >= end) {
                    target.add(child)
                } else {
                    child.decompose(
                        from - pos,
                        to - pos,
                        target,
                        Open.entries.first { it.value == flags }
                    )
                }
            }
            // The +1 steps over the break after this child; once the next child starts past to, no
            // later child can overlap.
            pos = end + 1
            if (pos > to) break
        }
    }

    override fun sliceString(from: DocPos, to: DocPos, lineSep: String): String {
        // clip clamps the range first, so a reversed or out-of-range request gives a clamped or
        // empty slice.
        val (f, t) = clip(this, from.value, to.value)
        val result = StringBuilder()
        var pos = 0
        for ((i, child) in children.withIndex()) {
            val end = pos + child.length
            // The break before this child lies inside the range.
            if (pos > f && i > 0) result.append(lineSep)
            if (f <= end && t >= pos) {
                result.append(child.sliceString(DocPos(f - pos), DocPos(t - pos), lineSep))
            }
            pos = end + 1
            if (pos > t) break
        }
        return result.toString()
    }

    /**
     * Recurses down to the leaves in order, which is how from gathers every line into a single
     * leaf.
     */
    override fun flatten(target: MutableList<String>) {
        for (child in children) {
            child.flatten(target)
        }
    }

    /**
     * Counts the code units, each child with its line break, that the children shared by both
     * texts (the very same instances) cover at the start (dir 1) or the end (dir -1).
     */
    override fun scanIdentical(other: Text, dir: Int): Int {
        // A leaf compared with a node counts as sharing nothing.
        if (other !is TextNode) return 0
        val mine = if (dir > 0) children else children.asReversed()
        val theirs = if (dir > 0) other.children else other.children.asReversed()
        var length = 0
        for ((child, otherChild) in mine.zip(theirs)) {
            // Compares by reference, so equal content in different instances stops the count.
            if (child !== otherChild) break
            // Each shared child adds its break; two shared children of lengths 250 and 260 give
            // 512.
            length += child.length + 1
        }
        return length
    }

    companion object {
        /**
         * Joins the pieces into one text. Pieces that hold 32 lines or fewer in all become one
         * leaf, so that a short slice or edit of a long document is a leaf again.
         */
        fun from(
            children: List<Text>,
            length: Int = children.sumOf { it.length } + children.size - 1
        ): Text {
            // length is passed on unchanged; the default assumes one break between each two
            // pieces.
            if (children.sumOf { it.lines } > 32) return TextNode(children, length)
            val lines = mutableListOf<String>()
            for (child in children) {
                child.flatten(lines)
            }
            return TextLeaf(lines, length)
        }
    }
}
