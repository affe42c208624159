/*
 * Non-null holder of a category, its fortune text and interpretation.
 */
package com.evvorio.app.data

data class FortuneData(
    val category: String,
    val fortune: String,
    val interpretation: String
)
