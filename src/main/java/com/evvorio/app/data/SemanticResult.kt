/*
 * Describes how a query was classified; every field is nullable, and the six after confidence
 * default to null when omitted.
 */
package com.evvorio.app.data

data class SemanticResult(
    val category: String?,
    val confidence: Double?,
    val matchMethod: String? = null,
    val queryText: String? = null,
    val matchedKeywords: List<String>? = null,
    val summary: String? = null,
    val timeScope: String? = null,
    val timeExpression: String? = null
)
