/*
 * Replaces the dynamic bazi state with an error-only FetchState whose text ErrorCopy.parse builds
 * from the given exception.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DynamicBaziData

/** 非 IO 异常走 [ErrorCopy.parse] 统一文案。 */
internal fun applyDynamicBaziParseError(
    e: Exception,
    state: MutableState<FetchState<DynamicBaziData>>,
) {
    state.value = FetchState(error = ErrorCopy.parse(e))
}
