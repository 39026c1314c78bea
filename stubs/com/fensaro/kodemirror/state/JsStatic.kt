// Stand-in for kotlin.js.JsStatic, which the compiler refuses on the JVM; on the JVM it does nothing.
package com.fensaro.kodemirror.state

import kotlin.js.ExperimentalJsStatic

@ExperimentalJsStatic
annotation class JsStatic
