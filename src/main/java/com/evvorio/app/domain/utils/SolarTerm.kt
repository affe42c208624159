package com.evvorio.app.domain.utils

/**
 * 节气名称及其公历月、日
 */
data class SolarTerm(
    val name: String,
    val month: Int,
    val day: Int
)
