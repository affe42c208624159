/*
 * Builds a question from today's overall level and passes it to the callback when invoked.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import com.evvorio.app.domain.model.FortuneAnalysisData

/**
 * Ask Wenshi about today's overall fortune level.
 */
internal class AskOverallLevel(
    private val onAskWenshi: (String) -> Unit,
    private val data: FortuneAnalysisData,
) : () -> Unit {
    override fun invoke() {
        // A null level is replaced with a fixed default phrase.
        onAskWenshi("今日运势整体「${data.overallLevel ?: "起伏"}」，行事有何要点需要留意？")
    }
}
