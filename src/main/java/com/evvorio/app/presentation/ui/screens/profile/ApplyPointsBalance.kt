/*
 * Copies a captured balance into the view model, and a null capture leaves it unchanged.
 */
package com.evvorio.app.presentation.ui.screens.profile

import kotlin.jvm.internal.Ref

internal suspend fun applyPointsBalance(
  balance: Ref.ObjectRef<Int?>,
  model: FamilyViewModel,
) {
  balance.element?.let { model.pointsBalance = it }
}
