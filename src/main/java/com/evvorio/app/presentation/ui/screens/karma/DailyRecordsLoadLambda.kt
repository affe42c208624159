/*
 * Loads daily records via KarmaApiService and assigns them to the view model's todayRecords on the
 * main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaRecord
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DailyRecordsLoadLambda(private val model: KarmaViewModel) {
    suspend operator fun invoke() {
        val r = Ref.ObjectRef<List<KarmaRecord>>()
        // An empty list is published unless the callback stored records before getDailyRecords
        // returned.
        r.element = emptyList()
        KarmaApiService.getDailyRecords(null, callback = { records -> r.element = records })
        withContext(Dispatchers.Main) {
            model.todayRecords = r.element
        }
    }
}
