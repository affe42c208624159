/*
 * Stores the spouse star result in a FetchState that sets only data; a null result is stored as it
 * is.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.SpouseStarData

internal fun setSpouseStarResult(
    state: MutableState<FetchState<SpouseStarData>>,
    resultData: SpouseStarData?,
) {
    state.value = FetchState(
        data = resultData,
    )
}
