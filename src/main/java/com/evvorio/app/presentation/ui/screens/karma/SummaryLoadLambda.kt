/*
 * Loads the summary via KarmaApiService and, on the main dispatcher, stores it in the view model,
 * ending initial loading once one arrives.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaSummary
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SummaryLoadLambda(private val model: KarmaViewModel) {

    suspend operator fun invoke() {
        val r = Ref.ObjectRef<KarmaSummary>()
        r.element = null
        KarmaApiService.getSummary(callback = { summary -> r.element = summary })
        withContext(Dispatchers.Main) {
            model.summary = r.element
            // A null summary leaves isInitialLoading untouched, so the initial-loading state
            // persists until a later load succeeds.
            if (r.element != null) {
                model.isInitialLoading = false
            }
        }
    }
}
