/*
 * Turns one category entry into a question string and passes it to the ask callback each time it
 * is invoked.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import com.evvorio.app.domain.model.FortuneCategoryScore

/**
 * Ask Wenshi about this specific category and its level.
 */
internal class AskAboutCategory(
    private val item: FortuneCategoryDef,
    private val ask: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val fortune: FortuneCategoryScore? = item.fortune
        // Uses the category name from the score, or item.name when the score or its category is
        // null.
        val catName = fortune?.category ?: item.name
        // A null or blank level is replaced with a fixed default phrase.
        val lvl = item.fortune?.level?.takeIf { it.isNotBlank() } ?: "有起伏"
        ask("今日${catName}运势「$lvl」，应当如何应对与化解？")
    }
}
