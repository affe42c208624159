/*
 * Names the five elements, each with a Chinese character and a color name string.
 */
package com.evvorio.app.domain.model.enums

enum class Element(val chinese: String, val color: String) {
    WOOD("木", "GREEN"),
    FIRE("火", "RED"),
    EARTH("土", "YELLOW"),
    METAL("金", "WHITE"),
    WATER("水", "BLUE")
}
