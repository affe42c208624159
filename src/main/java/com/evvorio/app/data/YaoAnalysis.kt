/*
 * All ten analysis fields are nullable without defaults, so every constructor call must pass each
 * one.
 */
package com.evvorio.app.data

data class YaoAnalysis(
    val position: Int?,
    val positionName: String?,
    val isYang: Boolean?,
    val yaoText: String?,
    val xiangText: String?,
    val stage: String?,
    val fortune: String?,
    val interpretation: String?,
    val advice: String?,
    val relationToMovingYao: String?
)
