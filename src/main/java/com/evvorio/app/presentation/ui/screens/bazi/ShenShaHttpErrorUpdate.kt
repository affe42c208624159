/*
 * Replaces the ShenSha state with a new FetchState holding only the error text that ErrorCopy.http
 * derives from the response's status code.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.ShenShaTimelineResult
import okhttp3.Response

internal class ShenShaHttpErrorUpdate(private val response: Response, private val shenShaState: MutableState<FetchState<ShenShaTimelineResult>>) {
    fun run() {
        shenShaState.value =
            FetchState(
                error = ErrorCopy.http(response.code),
            )
    }
}
