/*
 * Holds one category's display name, color, Int icon and weight text together with its score,
 * which may be null.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.ui.graphics.Color
import com.evvorio.app.domain.model.FortuneCategoryScore

internal data class FortuneCategoryDef(
    val name: String,
    val fortune: FortuneCategoryScore?,
    val color: Color,
    val icon: Int,
    val weight: String
)
