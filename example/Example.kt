// Example: builds a short document, edits it, looks a line up and lists the lines.
package com.fensaro.kodemirror.example

import com.fensaro.kodemirror.state.DocPos
import com.fensaro.kodemirror.state.Text

/**
 * Positions 4 to 7 cover "two", so the edit gives "one\n2a\n2b\nthree": 4 lines, length 15.
 */
fun main() {
    val doc = Text.of(listOf("one", "two", "three"))
    println("document: ${doc.lines} lines, length ${doc.length}")
    val edited = doc.replace(DocPos(4), DocPos(7), Text.of(listOf("2a", "2b")))
    println("after replacing 4..7: ${edited.lines} lines, length ${edited.length}")
    val line = edited.lineAt(DocPos(8))
    println("position 8 is in line ${line.number.value}, \"${line.text}\"")
    val lines = edited.iterLines()
    // A cursor holds no value until its first next call, so the loop advances first and stops once
    // done is set.
    lines.next()
    while (!lines.done) {
        println("  ${lines.value}")
        lines.next()
    }
}
