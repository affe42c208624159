/*
 * Loads the daily challenge via KarmaApiService and assigns it to the view model's dailyChallenge
 * on the main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaDailyChallenge
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DailyChallengeLoadLambda(private val model: KarmaViewModel) {
    suspend operator fun invoke() {
        val r = Ref.ObjectRef<KarmaDailyChallenge>()
        // Null stays the published value unless the callback stored a challenge before
        // getDailyChallenge returned.
        r.element = null
        KarmaApiService.getDailyChallenge(callback = { challenge -> r.element = challenge })
        withContext(Dispatchers.Main) {
            model.dailyChallenge = r.element
        }
    }
}
