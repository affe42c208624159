/*
 * Immutable holder for one date's base reading; every field is nullable, so readers must handle
 * any missing value.
 */
package com.evvorio.app.domain.model

data class PersonalBaseResult(
    val targetDate: String?,
    val lunarDate: String?,
    val dayStemBranch: String?,
    val jianChuStar: String?,
    val huangDaoType: String?,
    val isAuspicious: Boolean?,
    val shenShaList: List<ShenShaItem>?,
    val activities: List<ActivityItem>?,
    val overallAdvice: String?
)
