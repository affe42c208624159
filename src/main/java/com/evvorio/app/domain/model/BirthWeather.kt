/*
 * Holds the weather and location recorded for a birth date and city; every field is nullable, so
 * readers must handle absent values.
 */
package com.evvorio.app.domain.model

data class BirthWeather(
    val birthDate: String?,
    val birthCity: String?,
    val latitude: Double?,
    val longitude: Double?,
    val maxTemperature: Double?,
    val minTemperature: Double?,
    val meanTemperature: Double?,
    val precipitation: Double?,
    val maxWindSpeed: Double?,
    val weatherCode: Int?,
    val weatherDescription: String?,
    val seasonDescription: String?,
    val diaoHouRelation: String?
)
