/*
 * Turns an unsuccessful HTTP response for the dayun wealth power request into an error state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DayunWealthPowerData
import okhttp3.Response

/** HTTP 失败分支。 */
internal fun dayunWealthPowerHttpError(
    response: Response,
    dayunWpState: MutableState<FetchState<DayunWealthPowerData>>
) {
    // Status 401 gets a fixed re-login message. Any other code is mapped through ErrorCopy.http.
    dayunWpState.value = FetchState(
        error = if (response.code == 401) {
            "登录已过期，请重新登录"
        } else {
            ErrorCopy.http(response.code)
        }
    )
}
