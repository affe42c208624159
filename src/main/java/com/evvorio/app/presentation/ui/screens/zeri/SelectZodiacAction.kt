/*
 * Action tied to one zodiac label. Each run writes that label into the shared selected-zodiac
 * state, so running it again changes nothing.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SelectZodiacAction(
    private val zodiac: String,
    private val selectedZodiac: MutableState<String>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        selectedZodiac.value = zodiac
    }
}
