/*
 * Names a hexagram by number and a moving yao position; category defaults to null, so it can be
 * left out.
 */
package com.evvorio.app.data

data class YaoProgressRequest(
    val hexagramNumber: Int,
    val movingYaoPosition: Int,
    val category: String? = null
)
