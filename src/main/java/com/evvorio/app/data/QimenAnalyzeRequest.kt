/*
 * Holds one non-null query string as the request's only, immutable field.
 */
package com.evvorio.app.data

data class QimenAnalyzeRequest(
    val queryText: String
)
