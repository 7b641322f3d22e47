/*
 * Reformats a date string from one pattern to another using the China locale, falling back to the
 * current time when the input does not match inputPattern.
 */
package com.dalnoria.funpet.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun getFormatDateString(dateString: String, inputPattern: String, outputPattern: String): String {
    val inputSdf = SimpleDateFormat(inputPattern, Locale.CHINA)
    var date: Date?
    try {
        date = inputSdf.parse(dateString)
    } catch (e: ParseException) {
        date = Date() //转换失败，默认当前时间
    }

    val outputSdf = SimpleDateFormat(outputPattern, Locale.CHINA)
    return outputSdf.format(date)
}
