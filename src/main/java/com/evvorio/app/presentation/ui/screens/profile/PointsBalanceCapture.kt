/*
 * Callback that stores the available points from account data into the shared reference, and null
 * data stores null.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.PointsAccountData
import kotlin.jvm.internal.Ref

internal class PointsBalanceCapture(
  val balance: Ref.ObjectRef<Int?>,
) : (PointsAccountData?) -> Unit {
  override fun invoke(data: PointsAccountData?) {
    balance.element = data?.availablePoints
  }
}
