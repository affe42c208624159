/*
 * Daily record holding three ShenShaItem lists plus day labels and a Boolean flag; every field is
 * nullable, with no defaults.
 */
package com.evvorio.app.domain.model

data class DailyShenSha(
    val dayStemBranch: String?,
    val jianChu: String?,
    val huangDao: String?,
    val huangDaoDay: Boolean?,
    val auspiciousSpirits: List<ShenShaItem>?,
    val inauspiciousSpirits: List<ShenShaItem>?,
    val personalShenSha: List<ShenShaItem>?
)
