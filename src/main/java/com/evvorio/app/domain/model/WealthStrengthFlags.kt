/*
 * Holds four nullable flags, so null stays distinct from false.
 */
package com.evvorio.app.domain.model

data class WealthStrengthFlags(
    val isDeDi: Boolean?,
    val isDeShi: Boolean?,
    val isDeLing: Boolean?,
    val isShenRuo: Boolean?
)
