/*
 * Declares a top-level log helper and its default tag; calling it produces no output whatever the
 * arguments.
 */
package com.solvito.lyyCustom.utils

private val TAG = "LyyExtension"

// Logging is disabled: the message lambda is never evaluated.
fun log(logType: LogType = LogType.DEBUG, tag : String = TAG, msg: () -> String) {
}
