/*
 * Holds one activity entry with a nullable code, suitability flag, reason and score, and turns its
 * activity code into a display label through a fixed lookup table.
 */
package com.evvorio.app.domain.model

/**
 * Every field is nullable, so callers must handle any of them being missing.
 */
data class ActivityItem(
    val activity: String?,
    val suitable: Boolean?,
    val reason: String?,
    val score: Int?
) {
    /**
     * Matching is exact and case-sensitive. A code not in the table is returned unchanged, and a
     * null activity yields an empty string.
     */
    fun getActivityChinese(): String = when (activity) {
        "MARRY" -> "\u5ac1\u5a36"
        "CESAREAN" -> "\u5256\u8179\u4ea7"
        "SIGN_CONTRACT" -> "\u7b7e\u7ea6"
        "FUNERAL" -> "\u5b89\u846c"
        "PREGNANCY" -> "\u5b89\u80ce"
        "HAIRCUT" -> "\u5243\u5934"
        "CONSTRUCTION" -> "\u52a8\u571f"
        "PLANTING" -> "\u683d\u79cd"
        "OPENING" -> "\u5f00\u4e1a"
        "MEDICAL" -> "\u6c42\u533b"
        "STUDY" -> "\u5165\u5b66"
        "MOVE_IN" -> "\u5165\u5b85"
        "WORSHIP" -> "\u796d\u7940"
        "FINANCIAL" -> "\u4ea4\u6613"
        "TRAVEL" -> "\u51fa\u884c"
        "CLEANING" -> "\u626b\u820d"
        "JOB_START" -> "\u4e0a\u4efb"
        "OTHER" -> "\u5176\u4ed6"
        else -> activity ?: ""
    }
}
