/*
 * Holds one trigram's name, symbol, element, nature, number and timestamp.
 */
package com.evvorio.app.data

data class TrigramData(
    val trigramName: String,
    val trigramSymbol: String,
    val element: String,
    val nature: String,
    val randomNumber: Int,
    val timestamp: Long
)
