/*
 * Fetches a weekly review and publishes it to the view model on the main thread.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaWeeklyReview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchWeeklyReview(model: KarmaViewModel) {
    var review: KarmaWeeklyReview? = null
    // The argument is null, and review stays null unless the callback sets it.
    KarmaApiService.getWeeklyReview(null) { review = it }
    withContext(Dispatchers.Main) { model.weeklyReview = review }
}
