package com.evvorio.app.data

/**
 * Pairs an analysis result with the purchase details, which may be absent.
 */
data class ChildEducationAnalyzeResult(
  val result: ChildEducationResult,
  val purchaseInfo: PurchaseInfo?,
)
