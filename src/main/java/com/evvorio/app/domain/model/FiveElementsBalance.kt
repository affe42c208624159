/*
 * Holds one integer energy count per element, with their sum and a lookup of a single element's
 * count.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.Element

/**
 * 五行能量详情
 */
data class FiveElementsBalance(
    val wood: Int,
    val fire: Int,
    val earth: Int,
    val metal: Int,
    val water: Int
) {
    fun getTotal(): Int = wood + fire + earth + metal + water

    /**
     * The when has no else branch, so it must list every Element constant; a new constant has to
     * be mapped here.
     */
    fun elementCount(element: Element): Int = when (element) {
        Element.WOOD -> wood
        Element.FIRE -> fire
        Element.EARTH -> earth
        Element.METAL -> metal
        Element.WATER -> water
    }
}
