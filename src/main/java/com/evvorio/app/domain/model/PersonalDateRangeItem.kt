/*
 * One day's entry in a range result; every field, including the integer score, may be null.
 */
package com.evvorio.app.domain.model

data class PersonalDateRangeItem(
    val targetDate: String?,
    val dateStemBranch: String?,
    val jianChuStar: String?,
    val huangDaoType: String?,
    val personalScore: Int?,
    val personalAuspicious: Boolean?,
    val personalAdvice: String?
)
