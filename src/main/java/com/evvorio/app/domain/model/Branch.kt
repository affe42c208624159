/*
 * Wraps a BranchType; zodiac, element, yinyang and hidden stems default to its values, but callers
 * may override them.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.StemType
import com.evvorio.app.domain.model.enums.Yinyang

data class Branch(
    val type: BranchType,
    val zodiac: String = type.zodiac,
    val element: Element = type.element,
    val yinyang: Yinyang = type.yinyang,
    val hiddenStems: List<StemType> = type.hiddenStems
) {
    /**
     * Always read from type, never from the overridable fields.
     */
    val chinese: String get() = type.chinese
}
