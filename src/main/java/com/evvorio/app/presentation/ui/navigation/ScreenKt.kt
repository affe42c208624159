/*
 * Holds a String extension that URL-decodes text as UTF-8 and parses it with Gson into a
 * HistoryRecord.
 */
@file:JvmName("ScreenKt")

package com.evvorio.app.presentation.ui.navigation

import com.google.gson.Gson
import com.evvorio.app.data.HistoryRecord
import java.net.URLDecoder

/** 将 URL 编码的 JSON 字符串解码为 [HistoryRecord]，失败返回 null。 */
fun String.decodeRecordJson(): HistoryRecord? = try {
    val json = URLDecoder.decode(this, "UTF-8")
    Gson().fromJson(json, HistoryRecord::class.java)
} catch (e: Exception) { null }
