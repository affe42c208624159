package com.evvorio.app.presentation.ui.components

/**
 * 签底揭示的内容。
 *
 * @property subtitle 卦象名（如“乾卦”）。
 * @property title 签诗标题（如“天行健”）。
 * @property symbol 卦符，可为空。
 */
data class QianReveal(val subtitle: String, val title: String, val symbol: String? = null)
