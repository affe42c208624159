/*
 * A described highlight in HehunData, with a nullable positive flag.
 */
package com.evvorio.app.domain.model

data class HehunHighlight(
    val description: String?,
    val positive: Boolean?
)
