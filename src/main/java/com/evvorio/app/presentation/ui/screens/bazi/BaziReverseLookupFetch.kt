package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.domain.model.BaziReverseLookupData
import com.evvorio.app.domain.model.BaziReverseLookupRequest

/**
 * It must run in a coroutine, and the API's Result comes back as is.
 */
internal suspend fun fetchBaziReverseLookup(request: BaziReverseLookupRequest, context: Context): Result<BaziReverseLookupData> =
    SemanticAnalysisApi.callBaziReverseLookup(request, context)
