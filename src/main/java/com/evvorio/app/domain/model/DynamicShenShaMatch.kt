/*
 * Records one shenSha hit with its name, type, pillar source, liunian branch, year, age and dayun.
 */
package com.evvorio.app.domain.model

data class DynamicShenShaMatch(
    val shenShaName: String?,
    val shenShaType: String?,
    val pillarSource: String?,
    val liunianBranch: String?,
    val year: Int?,
    val age: Int?,
    val dayunIndex: Int?,
    val dayunName: String?,
)
