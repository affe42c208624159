/*
 * Nullable taohua summary: presence, type, branches, strength, interpretation and current year and
 * month flags.
 */
package com.evvorio.app.data

data class TaohuaAnalysis(
    val hasTaohua: Boolean?,
    val taohuaType: String?,
    val taohuaBranches: List<String>?,
    val taohuaInCurrentYear: Boolean?,
    val taohuaInCurrentMonth: Boolean?,
    val taohuaStrength: String?,
    val interpretation: String?
)
