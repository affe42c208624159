/*
 * One subtitle and content pair, both null unless given.
 */
package com.evvorio.app.data

data class DestinyDetailItem(
    val subtitle: String? = null,
    val content: String? = null
)
