/*
 * Wraps a stem type with its element and yinyang, which default to the type's own but can be
 * overridden.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.StemType
import com.evvorio.app.domain.model.enums.Yinyang

data class Stem(
    val type: StemType,
    val element: Element = type.element,
    val yinyang: Yinyang = type.yinyang
) {
    val chinese: String get() = type.chinese
}
