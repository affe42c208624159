package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.graphics.Color
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.presentation.ui.theme.InkWashColors

/** 五行对应的主题色 */
internal fun fiveElementColor(element: Element, colors: InkWashColors): Color = when (element) {
    Element.WOOD -> colors.elementWood
    Element.FIRE -> colors.elementFire
    Element.EARTH -> colors.elementEarth
    Element.METAL -> colors.elementMetal
    Element.WATER -> colors.elementWater
}
