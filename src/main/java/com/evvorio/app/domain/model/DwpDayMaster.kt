/*
 * Carries three nullable strings for stem, element and yinyang, unvalidated.
 */
package com.evvorio.app.domain.model

data class DwpDayMaster(
    val stem: String?,
    val element: String?,
    val yinyang: String?
)
