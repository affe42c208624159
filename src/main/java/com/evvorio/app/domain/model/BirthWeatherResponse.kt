/*
 * Wraps a BirthWeather payload with a status code; data may be null.
 */
package com.evvorio.app.domain.model

data class BirthWeatherResponse(
    val code: Int,
    val message: String?,
    val data: BirthWeather?
)
