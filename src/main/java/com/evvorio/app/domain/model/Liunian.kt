/*
 * Holds one year's stem, branch and age; name joins their Chinese characters.
 */
package com.evvorio.app.domain.model

data class Liunian(
    val year: Int,
    val stem: Stem,
    val branch: Branch,
    val age: Int
) {
    val name: String get() = "${stem.chinese}${branch.chinese}"
}
