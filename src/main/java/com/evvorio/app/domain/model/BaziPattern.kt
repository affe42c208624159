package com.evvorio.app.domain.model

/**
 * 天干转中文
 */
internal fun toStemChinese(stem: String?): String = when (stem) {
    "JIA" -> "甲"
    "YI" -> "乙"
    "BING" -> "丙"
    "DING" -> "丁"
    "WU" -> "戊"
    "JI" -> "己"
    "GENG" -> "庚"
    "XIN" -> "辛"
    "REN" -> "壬"
    "GUI" -> "癸"
    else -> stem ?: ""
}

/**
 * 地支转中文
 */
internal fun toBranchChinese(branch: String?): String = when (branch) {
    "ZI" -> "子"
    "CHOU" -> "丑"
    "YIN" -> "寅"
    "MAO" -> "卯"
    "CHEN" -> "辰"
    "SI" -> "巳"
    "WU" -> "午"
    "WEI" -> "未"
    "SHEN" -> "申"
    "YOU" -> "酉"
    "XU" -> "戌"
    "HAI" -> "亥"
    else -> branch ?: ""
}
