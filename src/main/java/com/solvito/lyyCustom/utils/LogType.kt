/*
 * Lists the four severity levels that log's logType parameter accepts; DEBUG is the default.
 */
package com.solvito.lyyCustom.utils

/**
 * <code>log()</code> 的 log 方式
 */
enum class LogType {
    DEBUG, INFO, WARN, ERROR
}
