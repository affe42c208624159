/*
 * Defines the chart model the UI uses and the extension that builds it from QimenCalcData. Each
 * raw palace is mapped to a Palace, and any whose position can't be resolved is dropped. Missing
 * top-level fields fall back to fixed defaults.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.Element

/**
 * 奇门遁甲排盘，由后端 QimenCalcData 映射而来的 UI 模型；含九宫、局数与 AI 简评。
 */
data class QimenChart(
    /** 由后端 palaces 映射得到的九宫 */
    val palaces: List<Palace>,
    val fourPillars: FourPillars,
    val basePattern: String,
    val numericPattern: Int,
    val yinYang: String,
    val shiKe: Int,
    /** 值符星，未匹配时为天蓬 */
    val zhiFu: QimenStar,
    val zhiShi: QimenDoor,
    val xunKong: String?,
    val maXing: String?,
    val auspiciousLevel: Int,
    val interpretation: String
) {
    /**
     * Returns null outside the list's range; the index follows backend list order, not
     * QimenPosition.
     */
    fun getPalace(index: Int): Palace? = palaces.getOrNull(index)
}

/**
 * 将后端 QimenCalcData 映射为 QimenChart。
 * 四柱 → FourPillars；palaces → pan（按 position 映射到 QimenPosition）；basePattern → pattern/patternNumber。
 */
fun QimenCalcData.toQimenChart(): QimenChart? {
    val palaceList = palaces?.takeIf { it.isNotEmpty() } ?: return null
    // A palace is skipped when its position is missing or matches neither a guaName nor a number
    // that fromIndex accepts.
    val pan = palaceList.mapNotNull { raw ->
        val position = raw.position?.let { posName ->
            // 先按 guaName 匹配，失败时再按数字下标映射
            QimenPosition.entries.find { it.guaName == posName }
                ?: posName.toIntOrNull()?.let { QimenPosition.fromIndex(it) }
        } ?: return@mapNotNull null
        // An unmatched door or spirit stays null. An unmatched star becomes PENG, and an unmatched
        // element falls back to the position's element.
        Palace(
            position = position,
            tianPanStem = raw.tianPanStem ?: "",
            diPanStem = raw.diPanStem ?: "",
            door = raw.door?.let { d -> QimenDoor.entries.find { it.chinese == d } },
            star = raw.star?.let { s -> QimenStar.entries.find { it.chinese == s } } ?: QimenStar.PENG,
            spirit = raw.spirit?.let { sp -> QimenSpirit.entries.find { it.chinese == sp } },
            element = raw.element?.let { e -> Element.entries.find { it.chinese == e || it.name.equals(e, ignoreCase = true) } }
                ?: position.element,
            isKongWang = raw.kong ?: false,
            isMaXing = raw.ma ?: false,
            rest = raw.rest ?: "",
        )
    }
    // This happens when no raw palace had a resolvable position.
    if (pan.isEmpty()) return null
    val date = fourPillars ?: FourPillars("", "", "", "", "", "", "", "")
    // A missing basePattern gives "1局", and 1 also feeds numericPattern and shiKe.
    val pattern = (basePattern ?: 1).toString() + "局"
    val patternNumber = basePattern ?: 1
    val yinYang = yinYang ?: ""
    val level = basePattern ?: 1
    // Unknown or missing names default to PENG and KAI instead of failing.
    val zhiFuStar = zhiFuStar?.let { s -> QimenStar.entries.find { it.chinese == s } } ?: QimenStar.PENG
    val zhiShiDoor = zhiShiDoor?.let { d -> QimenDoor.entries.find { it.chinese == d } } ?: QimenDoor.KAI
    val auspicious = auspiciousLevel ?: 5
    val aiCommentary = interpretation?.overallVerdict?.summary ?: ""
    return QimenChart(
        palaces = pan,
        fourPillars = date,
        basePattern = pattern,
        numericPattern = patternNumber,
        yinYang = yinYang,
        shiKe = level,
        zhiFu = zhiFuStar,
        zhiShi = zhiShiDoor,
        xunKong = xunKong,
        maXing = maXing,
        auspiciousLevel = auspicious,
        interpretation = aiCommentary,
    )
}
