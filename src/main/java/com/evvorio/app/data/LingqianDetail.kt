/*
 * Holds one fortune slip's number, name, poem, interpretation and fortune text.
 */
package com.evvorio.app.data

data class LingqianDetail(
    val id: Int,
    val number: Int,
    val name: String,
    val title: String,
    val poem: String,
    val interpretation: String,
    val fortune: String
)
