/*
 * Requests the "active" vows through a callback and publishes them to the view model.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaVow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchActiveVows(model: KarmaViewModel) {
    var vows = listOf<KarmaVow>()
    KarmaApiService.getVows("active") { vows = it }
    // The assignment runs on the main dispatcher and is an empty list if the callback has not run.
    withContext(Dispatchers.Main) { model.activeVows = vows }
}
