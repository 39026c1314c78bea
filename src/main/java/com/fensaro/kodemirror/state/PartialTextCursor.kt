/*
 * Restricts a RawTextCursor to one range. The first next call skips the raw cursor over everything
 * before the range, and each value is trimmed to the code units still left. Going forward, before
 * is start; going backward, the raw cursor begins at the text's end, so before is length minus
 * start. Breaks count one unit against left.
 */
package com.fensaro.kodemirror.state

import kotlin.math.abs

/**
 * Gives the values of a [RawTextCursor] cut to the range between from and to, each clamped into
 * the document. When from is after to, it walks backward from from to to.
 */
class PartialTextCursor(text: Text, from: Int, to: Int) : TextIterator {

    private val start = from.coerceIn(0, text.length)
    private val end = to.coerceIn(0, text.length)
    private val dir = if (start > end) -1 else 1
    private val cursor = RawTextCursor(text, dir)

    // What the inner cursor must pass over before the range starts, and what is left of the range.
    private var before = if (dir > 0) start else text.length - start
    private var left = abs(end - start)

    override var value: String = ""
        private set

    override var done: Boolean = false
        private set

    override var lineBreak: Boolean = false
        private set

    override fun next(skip: Int) {
        // A skip is charged against the range first, and one that reaches its end finishes without
        // moving the inner cursor; an empty range is done on the first call.
        left -= skip
        if (left <= 0) {
            value = ""
            lineBreak = false
            done = true
            return
        }
        cursor.next(before + skip)
        before = 0
        // Backward pieces end nearest the cursor, so takeLast keeps them. For range 9 to 2 in
        // "one\ntwo\nthree", left is 1 when "one" arrives, so only "e" is kept.
        value = if (dir > 0) cursor.value.take(left) else cursor.value.takeLast(left)
        left -= value.length
        lineBreak = cursor.lineBreak
        done = cursor.done
    }
}
