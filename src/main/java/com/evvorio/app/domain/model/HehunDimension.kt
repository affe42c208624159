/*
 * One named, scored dimension of HehunData with a nullable positive flag.
 */
package com.evvorio.app.domain.model

data class HehunDimension(
    val name: String?,
    val score: Int?,
    val description: String?,
    val positive: Boolean?
)
