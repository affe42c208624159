package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.MotherBondData
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * A no-argument callback that bundles the scope, chart, birth and date states. Each call forwards
 * them to fetchMotherBond. No gender state is passed here.
 */
internal class MotherBondFetchAction(
    private val scope: CoroutineScope,
    private val baziChartState: MutableState<BaziChart?>,
    private val motherState: MutableState<FetchState<MotherBondData>>,
    private val gson: Gson,
    private val correctedBirthState: MutableState<CorrectedBirth?>,
    private val birthDateState: MutableState<LocalDate?>
) : () -> Unit {
    override fun invoke() {
        fetchMotherBond(
            scope,
            baziChartState,
            motherState,
            gson,
            correctedBirthState,
            birthDateState
        )
    }
}
