/*
 * Builds a vow request from the create-vow dialog's state holders and hands it to onCreate. The
 * values are read only when invoke runs, so the request reflects the latest input.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.KarmaActionItem
import com.evvorio.app.data.KarmaVowRequest

import java.time.LocalDate

internal class CreateVowDialogConfirm(
    private val onCreate: (KarmaVowRequest) -> Unit,
    private val needsAction: Boolean,
    private val targetValue: MutableState<String>,
    private val selectedType: MutableState<VowTypeOption>,
    private val durationDays: MutableState<String>,
    private val title: MutableState<String>,
    private val selectedActionType: MutableState<KarmaActionItem?>
) : () -> Unit {
    override fun invoke() {
        // Text that is blank or not a number falls back to the type's default target, and any
        // result below 1 becomes 1, so "0" or "-5" gives 1.
        val target = (targetValue.value.toIntOrNull() ?: selectedType.value.defaultTarget).coerceAtLeast(1)
        // Blank or non-numeric days default to 30, and 0 becomes 1.
        val days = (durationDays.value.toIntOrNull() ?: 30).coerceAtLeast(1)
        // The end date is today in the system zone plus the day count, in ISO yyyy-MM-dd form.
        val ddl = LocalDate.now().plusDays(days.toLong()).toString()

        onCreate(
            KarmaVowRequest(
                vowType = selectedType.value.type,
                title = title.value.ifBlank { selectedType.value.label },
                targetValue = target,
                endDate = ddl,
                targetActionType = if (needsAction) selectedActionType.value?.actionType else null
            )
        )
    }
}
