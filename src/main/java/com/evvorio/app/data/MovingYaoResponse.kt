/*
 * Response envelope with an integer code, an optional message and an optional MovingYaoData
 * payload.
 */
package com.evvorio.app.data

data class MovingYaoResponse(
        val code: Int, val message: String?, val data: MovingYaoData?
)
