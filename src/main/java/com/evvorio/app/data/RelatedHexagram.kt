/*
 * Number, name and judgment of a hexagram; each is null when absent.
 */
package com.evvorio.app.data

data class RelatedHexagram(
    val number: Int?,
    val name: String?,
    val judgment: String?
)
