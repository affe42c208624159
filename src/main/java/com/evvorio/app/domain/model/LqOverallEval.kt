/*
 * Holds one overall evaluation: a nullable total score and level, a suggestion, and seven optional
 * quality or count descriptions.
 */
package com.evvorio.app.domain.model

/**
 * Callers must pass totalScore, level and suggestion, even as null; the other fields default to
 * null.
 */
data class LqOverallEval(
    val totalScore: Int?,
    val level: String?,
    val spouseQuality: String? = null,
    val relationshipQuality: String? = null,
    val motherBondQuality: String? = null,
    val motherHealth: String? = null,
    val childrenBond: String? = null,
    val childrenAbility: String? = null,
    val childrenCount: String? = null,
    val suggestion: String?
)
