/*
 * Flags that travel with a decompose call and say whether the first and last pieces should join
 * the neighbouring text.
 */
package com.fensaro.kodemirror.state

/**
 * Which ends of a decomposed range are open, i.e. joined onto the neighbouring piece instead of
 * starting or ending a line of their own. The values are bit flags: Both is From and To together.
 */
enum class Open(val value: Int) {
    None(0),
    From(1),
    To(2),
    Both(3)
}
