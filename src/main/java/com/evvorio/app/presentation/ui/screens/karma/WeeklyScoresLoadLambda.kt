/*
 * Loads daily scores via getWeeklySummary and assigns them to the view model's weeklyScores on the
 * main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaDailyScore
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WeeklyScoresLoadLambda(private val model: KarmaViewModel) {
    suspend operator fun invoke() {
        val r = Ref.ObjectRef<List<KarmaDailyScore>>()
        // An empty list is published unless the callback stored scores before getWeeklySummary
        // returned.
        r.element = emptyList()
        KarmaApiService.getWeeklySummary(callback = { scores -> r.element = scores })
        withContext(Dispatchers.Main) {
            model.weeklyScores = r.element
        }
    }
}
