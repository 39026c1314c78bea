/*
 * Produces a text as alternating line pieces and single "\n" breaks, forward or backward, by
 * asking the text for the line at pos on each step. pos marks where the last value ended, and
 * inLine says whether the next value is line text or a break. A skip moves pos before the step,
 * counting breaks as one unit each.
 */
package com.fensaro.kodemirror.state

/**
 * Walks a text's lines in order (from the end when dir is -1), giving each line's text and, between
 * two lines, the line break. It works on positions alone, so the values never depend on where the
 * text's leaves split.
 */
class RawTextCursor(private val text: Text, private val dir: Int = 1) : TextIterator {

    override var value: String = ""
        private set

    override var done: Boolean = false
        private set

    override var lineBreak: Boolean = false
        private set

    // The end of the current value, and whether the next value is the text of the line there
    // rather than the line break beside it.
    private var pos = if (dir > 0) 0 else text.length
    private var inLine = true

    override fun next(skip: Int) {
        if (skip > 0) {
            pos += dir * skip
            // A skip past the end leaves nothing to give but done; one inside lands in a line.
            inLine = pos in 0..text.length
            pos = pos.coerceIn(0, text.length)
        }
        lineBreak = false
        if (inLine) {
            // The first value after a start or a skip is what is left of that line. From pos 2 in
            // "one\ntwo", that is "e" going forward and "on" going backward.
            val line = text.lineAt(DocPos(pos))
            val offset = pos - line.from.value
            value = if (dir > 0) line.text.substring(offset) else line.text.substring(0, offset)
            pos = if (dir > 0) line.to.value else line.from.value
            inLine = false
        } else if (pos == (if (dir > 0) text.length else 0)) {
            value = ""
            done = true
        } else {
            value = "\n"
            lineBreak = true
            // Stepping over the one-unit break puts pos at the edge of the next line.
            pos += dir
            inLine = true
        }
    }
}
