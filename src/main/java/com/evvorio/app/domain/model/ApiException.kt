package com.evvorio.app.domain.model

/**
 * An API call that the server answered with the HTTP status [statusCode] (e.g. 409 for an action
 * already recorded today).
 */
class ApiException(val statusCode: Int, message: String? = null) : Exception(message)
