/*
 * Merges the pieces of a raw or partial cursor into whole lines. Each next call reads inner values
 * until a line break or the inner end and joins the text between them. The end of the inner walk
 * still yields the line built so far; done is set only on the call after it.
 */
package com.fensaro.kodemirror.state

/**
 * Gives whole lines out of an inner iterator's values, without their line breaks. An empty line
 * gives "", and so does the empty line after a final break.
 */
class LineCursor(private val inner: TextIterator) : TextIterator {

    override var value: String = ""
        private set

    override var done: Boolean = false
        private set

    override val lineBreak: Boolean
        get() = false

    // Even an empty range holds one line, and every line break starts another.
    private var lineLeft = true

    override fun next(skip: Int) {
        if (!lineLeft) {
            value = ""
            done = true
            return
        }
        val line = StringBuilder()
        // The skip goes only to the first inner call, so it counts code units from the inner
        // position, not lines.
        var innerSkip = skip
        while (true) {
            inner.next(innerSkip)
            innerSkip = 0
            if (inner.done) {
                lineLeft = false
                // The unfinished line is still given now; lineLeft makes the following call report
                // done.
                break
            }
            // The break itself is dropped, so two breaks in a row give an empty line.
            if (inner.lineBreak) break
            line.append(inner.value)
        }
        value = line.toString()
    }
}
