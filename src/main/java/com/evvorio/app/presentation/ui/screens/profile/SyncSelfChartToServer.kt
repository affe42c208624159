/*
 * Back-fills the user's birth date, time and gender on the server from the local profile. It does
 * so only when fetching the server profile succeeds and that profile has no birth date yet. After
 * a successful update it clears the graph notice and reloads the bind graph and current-year
 * overlays on the main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.Context
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.UpdateUserRequest
import com.evvorio.app.data.UserProfile
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.Year

internal suspend fun syncSelfChartToServer(
  ctx: Context,
  local: UserProfile,
  localBirthDate: LocalDate,
  model: FamilyViewModel,
) {
  val me = AuthService.getMe(ctx)
  val detail = me.getOrNull() ?: return
  // 服务端已有出生日期时不回填
  if (!detail.birthDate.isNullOrBlank()) return
  val update = AuthService.updateMe(
    ctx,
    UpdateUserRequest(
      birthDate = localBirthDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
      birthTime = local.birthTimeOrNoon.format(
        DateTimeFormatter.ofPattern("HH:mm:ss"),
      ),
      gender = local.gender,
    ),
  )
  if (update.isSuccess) {
    withContext(Dispatchers.Main) {
      model.graphNotice = null
      model.loadBindGraph()
      model.loadFortuneOverlay(Year.now().value)
      model.loadDayunOverlay(Year.now().value)
    }
  }
}
