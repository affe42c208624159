/*
 * Holds one saved bazi chart record, any field of which may be null, and turns its stored codes
 * into Chinese display text via toStemChinese and toBranchChinese, which return unknown codes
 * unchanged.
 */
package com.evvorio.app.domain.model

/**
 * 八字历史记录数据模型
 * 对应后端返回的历史记录数据结构
 */
data class BaziHistoryRecord(
    val id: Long?,
    val userId: Long?,
    val yearStem: String?,
    val yearBranch: String?,
    val monthStem: String?,
    val monthBranch: String?,
    val dayStem: String?,
    val dayBranch: String?,
    val hourStem: String?,
    val hourBranch: String?,
    val gender: String?,
    val birthDate: String?,
    val birthTime: String?,
    val birthLocation: String?,
    val dayMasterElement: String?,
    val dayMasterYinyang: String?,
    val isDeleted: Boolean?,
    val calculatedAt: String?,
    val createdAt: String?,
    val updatedAt: String?
) {
    /**
     * 获取完整的四柱字符串显示（年柱 月柱 日柱 时柱），缺少天干或地支的柱不显示
     */
    fun getFourPillars(): String {
        val builder = StringBuilder()
        // Year, month and day pillars each get a trailing space; the hour pillar is appended last
        // without one.
        val stems = listOf(yearStem, monthStem, dayStem)
        val branches = listOf(yearBranch, monthBranch, dayBranch)
        for ((stem, branch) in stems.zip(branches)) {
            // A pillar appears only when both its stem and branch are present, so a skipped year
            // pillar yields e.g. "丙寅 戊辰 庚午".
            if (stem != null && branch != null) {
                builder.append(toStemChinese(stem)).append(toBranchChinese(branch)).append(" ")
            }
        }
        if (hourStem != null && hourBranch != null) {
            builder.append(toStemChinese(hourStem)).append(toBranchChinese(hourBranch))
        }
        // Trimming drops the trailing space left when the hour pillar is absent; with no complete
        // pillar the result is "".
        return builder.toString().trim()
    }

    /**
     * 获取性别显示文本
     */
    fun getGenderChinese(): String {
        // Unrecognised codes pass through as-is, and a null gender becomes "".
        return when (gender) {
            "MALE" -> "男"
            "FEMALE" -> "女"
            else -> gender ?: ""
        }
    }
}
