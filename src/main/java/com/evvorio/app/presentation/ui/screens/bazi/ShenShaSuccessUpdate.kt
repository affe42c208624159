/*
 * Puts the response's data into the ShenSha timeline state as a new FetchState built with only
 * data, replacing the previous state object entirely.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.ShenShaApiResponse
import com.evvorio.app.domain.model.ShenShaTimelineResult

internal class ShenShaSuccessUpdate(private val apiResponse: ShenShaApiResponse, private val shenShaState: MutableState<FetchState<ShenShaTimelineResult>>) {
    fun run() {
        shenShaState.value = FetchState(data = apiResponse.data)
    }
}
