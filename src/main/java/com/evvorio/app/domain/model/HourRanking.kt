/*
 * Holds one ranked hour's values; every field may be null.
 */
package com.evvorio.app.domain.model

data class HourRanking(val hourName: String?, val clockRange: String?, val stemBranch: String?, val score: Int?, val wuBuYu: Boolean?, val kongWang: Boolean?, val advice: String?)
