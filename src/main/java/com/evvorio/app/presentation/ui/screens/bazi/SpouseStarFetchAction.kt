package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.SpouseStarData
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * A no-argument callback that bundles the scope, chart, birth, date and gender states. Each call
 * forwards all of them to fetchSpouseStar. The selected gender is passed along with the
 * other states.
 */
internal class SpouseStarFetchAction(
    private val scope: CoroutineScope,
    private val baziChartState: MutableState<BaziChart?>,
    private val spouseState: MutableState<FetchState<SpouseStarData>>,
    private val gson: Gson,
    private val correctedBirthState: MutableState<CorrectedBirth?>,
    private val birthDateState: MutableState<LocalDate?>,
    private val selectedGenderState: MutableState<Gender>
) : () -> Unit {
    override fun invoke() {
        fetchSpouseStar(
            scope,
            baziChartState,
            spouseState,
            gson,
            correctedBirthState,
            birthDateState,
            selectedGenderState
        )
    }
}
