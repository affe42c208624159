/*
 * Works out the user's day-master element from birth data, then fetches personal moon wellness
 * data for today's date using that element. The birth date and time are first corrected to true
 * solar time, and the location is used only when the profile marks it confirmed. Every state write
 * is launched on the main dispatcher. The element is published first, and personalLoadedState
 * becomes true after either the fetch result arrives or the element could not be worked out.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.MoonApiService
import com.evvorio.app.data.PersonalMoonWellnessResponse
import com.evvorio.app.data.TrueSolarTimeManager
import com.evvorio.app.data.UserProfile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 按真太阳时校正出生时间后计算日主五行，再拉取个人月相养生数据
internal suspend fun CoroutineScope.loadMoonPersonalData(
    hasBirthData: Boolean,
    userProfile: UserProfile?,
    context: Context,
    todayStr: String,
    dayMasterElementState: MutableState<String?>,
    personalWellnessState: MutableState<PersonalMoonWellnessResponse?>,
    personalLoadedState: MutableState<Boolean>
) {
    if (!hasBirthData) return
    var dayMasterElement: String? = null
    try {
        // This assumes a non-null profile whenever hasBirthData is true. A null birthDate returns
        // from the whole function, so no state is written and loaded stays false.
        val date = userProfile!!.birthDate ?: return
        val loc = if (userProfile.locationConfirmed) {
            TrueSolarTimeManager.normalizeLocation(userProfile.province, userProfile.city)
        } else null
        val tst = TrueSolarTimeManager.resolve(context, date, userProfile.birthTimeOrNoon, userProfile.genderType, loc)
        // When resolve returns null, the raw date and birthTimeOrNoon are used unchanged.
        val bazi = BaziCalculator().calculate(
            tst?.date ?: date,
            tst?.time ?: userProfile.birthTimeOrNoon,
            userProfile.genderType
        )
        dayMasterElement = bazi.dayPillar.stem.element.name
    } catch (e: Exception) {
        // Any failure leaves the element null, which skips the fetch below.
        Log.w("MoonPhaseScreen", "day master element calc failed", e)
    }
    launch(Dispatchers.Main) { dayMasterElementState.value = dayMasterElement }
    if (dayMasterElement != null) {
        MoonApiService.getWellnessPersonal(todayStr, dayMasterElement) { data ->
            launch(Dispatchers.Main) {
                personalWellnessState.value = data
                personalLoadedState.value = true
            }
        }
    } else {
        launch(Dispatchers.Main) { personalLoadedState.value = true }
    }
}
