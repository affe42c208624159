/*
 * Describes an organ's meridian, active time and acupoint massage tip; each field defaults empty.
 */
package com.evvorio.app.data

data class MeridianInfo(
    val organSystem: String = "",
    val organElement: String = "",
    val meridianName: String = "",
    val activeTime: String = "",
    val acupoint: String = "",
    val acupointLocation: String = "",
    val massageTip: String = ""
)
