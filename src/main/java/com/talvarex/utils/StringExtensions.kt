package com.talvarex.utils

/**
 * The empty string, as `String.empty`.
 */
val String.Companion.empty: String
    get() = ""
