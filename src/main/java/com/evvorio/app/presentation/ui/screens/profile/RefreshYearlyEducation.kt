/*
 * Runs the yearly child-education analysis for one child and year, then on the main dispatcher
 * adds the result under the child's memberId or records the error.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.ChildEducationApiService
import com.evvorio.app.data.ChildEducationRequest
import com.evvorio.app.data.FamilyMember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshYearlyEducation(
  childBirthDate: String,
  childMember: FamilyMember,
  year: Int,
  model: FamilyViewModel,
) {
  // Keeps the first five characters, so "08:30:00" becomes "08:30", and falls back to "12:00" when
  // no birth time is set.
  val timeHHmm = childMember.birthTime?.take(5) ?: "12:00"
  val gender = childMember.gender ?: "MALE"
  val result = ChildEducationApiService.analyze(
    ChildEducationRequest(
      childBirthDate = childBirthDate,
      childBirthTime = timeHHmm,
      childGender = gender,
      targetYear = year,
      modules = listOf("YEARLY"),
    ),
  )
  withContext(Dispatchers.Main) {
    result.onSuccess { resp ->
      model.childEducationResults = model.childEducationResults +
        (childMember.memberId to resp.result)
    }
    result.onFailure { model.childEducationError = it.message }
    // Cleared after success and failure alike.
    model.yearlyRefreshing = null
  }
}
