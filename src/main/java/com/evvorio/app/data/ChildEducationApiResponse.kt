package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Raw server envelope for a child-education analysis, where every field may be absent, including
 * the result, purchase info and point counts.
 */
data class ChildEducationApiResponse(
  val code: Int?,
  val message: String?,
  val data: ChildEducationResult?,
  @SerializedName("purchaseInfo")
  val purchaseInfo: PurchaseInfo?,
  val currentPoints: Int?,
  val requiredPoints: Int?,
  val shortfall: Int?,
)
