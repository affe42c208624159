/*
 * Stores a newly picked activity and clears both the range results and the personal-date result,
 * along with their error messages, so answers computed for the previous activity are not left
 * showing.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.PersonalDateRangeItem
import com.evvorio.app.domain.model.PersonalDateSelectionData

internal class ActivitySelectionHandler(
    private val selectedActivity: MutableState<String?>,
    private val rangeResults: MutableState<List<PersonalDateRangeItem>?>,
    private val rangeError: MutableState<String?>,
    private val personalDateResult: MutableState<PersonalDateSelectionData?>,
    private val personalError: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(activityChinese: String) {
        // Choosing the activity that is already selected changes nothing, so existing results and
        // errors survive a repeated tap.
        if (selectedActivity.value != activityChinese) {
            selectedActivity.value = activityChinese
            rangeResults.value = null
            rangeError.value = null
            personalDateResult.value = null
            personalError.value = null
        }
    }
}
