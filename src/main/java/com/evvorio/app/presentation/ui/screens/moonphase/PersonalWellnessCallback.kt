/*
 * Delivers a personal moon wellness response into Compose state: each call switches to the main
 * thread, stores the response, then marks loading as done.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.PersonalMoonWellnessResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 个人化月相状态回调 — 缓存结果 */
class PersonalWellnessCallback(
    private val scope: CoroutineScope,
    private val personalWellness: MutableState<PersonalMoonWellnessResponse?>,
    private val personalLoaded: MutableState<Boolean>
) : (PersonalMoonWellnessResponse?) -> Unit {
    override fun invoke(response: PersonalMoonWellnessResponse?) {
        scope.launch(Dispatchers.Main) {
            personalWellness.value = response
            // Set even when the response is null, so null means loaded with no data.
            personalLoaded.value = true
        }
    }
}
