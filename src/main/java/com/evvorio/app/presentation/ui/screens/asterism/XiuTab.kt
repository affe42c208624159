/*
 * Lists the detail tabs in display order; each key looks up a contentBlocks entry, label is shown.
 */
package com.evvorio.app.presentation.ui.screens.asterism

/**
 * 二十八宿分卷 Tab 枚举
 */
enum class XiuTab(val key: String, val label: String) {
    DUTY("DUTY", "值日"),
    QIN_PERSONALITY("QIN_PERSONALITY", "禽星"),
    ASTRONOMY("ASTRONOMY", "天文"),
    CALENDAR("CALENDAR", "历法"),
    ALLUSION("ALLUSION", "典故")
}
