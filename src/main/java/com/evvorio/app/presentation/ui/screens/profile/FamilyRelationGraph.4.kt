package com.evvorio.app.presentation.ui.screens.profile

// Maps detail, relation, yin-yang, element and special-relation codes to their display labels.
fun getDetailTypeLabel(detail: String): String {
    // Underscores are stripped but spaces are not trimmed, so "wood_earth" matches and "
    // WOODEARTH" does not.
    return when (detail.uppercase().replace("_", "")) {
        "SAME", "BIHE", "MUTUAL" -> "比和"
        "KE" -> "相克"
        "SHENG" -> "相生"
        "WOODEARTH", "MUKETU", "WOODCONTROLSEARTH" -> "木克土"
        "EARTHMETAL", "TUSHENGJIN", "EARTHGENERATESMETAL" -> "土生金"
        "EARTHWATER", "TUKESHUI", "EARTHCONTROLSWATER" -> "土克水"
        "FIREEARTH", "HUOSHENGTU", "FIREGENERATESEARTH" -> "火生土"
        "FIREMETAL", "HUOKEJIN", "FIRECONTROLSMETAL" -> "火克金"
        "WATERFIRE", "SHUIKEHUO", "WATERCONTROLSFIRE" -> "水克火"
        "WATERWOOD", "WATERGENERATESWOOD", "SHUISHENGMU" -> "水生木"
        "METALWOOD", "JINKEMU", "METALCONTROLSWOOD" -> "金克木"
        "METALWATER", "JINSHENGSHUI", "METALGENERATESWATER" -> "金生水"
        "WOODFIRE", "MUSHENGHU", "WOODGENERATESFIRE" -> "木生火"
        else -> if (detail.endsWith("比和")) "比和" else detail
    }
}

/**
 * 关系代码 → 中文
 */
fun getRelationLabel(relation: String): String {
    // 如果已经是中文，直接返回
    if (relation.isEmpty()) return ""
    // Any string whose first character sorts after U+4E00 is returned untouched, before trimming,
    // so a leading space skips this check and goes through the mapping.
    if (relation.first() > '\u4e00') return relation
    
    // 去除首尾空白，转大写并去除下划线
    val key = relation.trim().uppercase().replace("_", "")
    // Unmatched keys return the original string, not the trimmed, uppercased key.
    return when (key) {
        "SELF", "ME", "WO", "MYSELF" -> "本人"
        "FATHER", "DAD", "FU", "BABA", "FUQIN" -> "父亲"
        "MOTHER", "MOM", "MU", "MAMA", "MUQIN" -> "母亲"
        "HUSBAND", "ZHANGFU" -> "配偶"
        "WIFE", "QIZI" -> "配偶"
        "CHILD", "CHILDREN", "HAIZI" -> "子女"
        "GRANDPA", "YEYE", "ZUFU" -> "祖父"
        "GRANDMA", "NAINAI", "ZUMU" -> "祖母"
        "SISTER", "JIEMEI", "MEIMEI", "JIEJIE" -> "姐妹"
        "BROTHER", "GEGE", "DIDI", "XIONGDI" -> "兄弟"
        "FRIEND", "PENGYOU" -> "友人"
        "OTHER", "OTHERS", "QITA" -> "其他"
        "GRANDFATHER" -> "祖父"
        "GRANDMOTHER" -> "祖母"
        "UNCLE", "SHUSHU", "BOBO", "JIUJIU" -> "叔伯"
        "AUNT", "GUGU", "YIMA", "AYI" -> "姑姨"
        "DAUGHTER", "NVER", "NV" -> "女儿"
        "SON", "ERZI", "ER" -> "儿子"
        "SPOUSE", "PEIO", "PEIOU" -> "配偶"
        "YOUNGERSISTER", "ELDERSISTER" -> "姐妹"
        "YOUNGERBROTHER", "ELDERBROTHER" -> "兄弟"
        "STEPSON" -> "继子"
        "STEPDAUGHTER" -> "继女"
        "GRANDSON", "SUNZI" -> "孙子"
        "GRANDDAUGHTER", "SUNNV" -> "孙女"
        "ADOPTED" -> "养子女"
        "AIREN" -> "配偶"
        else -> relation
    }
}

/**
 * 阴阳代码 → 中文
 */
fun getYinYangLabel(yinyang: String?): String {
    // Null maps to an empty string rather than passing through.
    if (yinyang == null) return ""
    return when (yinyang.uppercase()) {
        "YANG", "阳" -> "阳"
        "YIN", "阴" -> "阴"
        else -> yinyang
    }
}

/**
 * 元素代码 → 中文
 * 支持 WATER/water/水 格式
 */
fun getElementLabel(element: String): String {
    // The empty return guards the first() call in the fallback branch.
    if (element.isEmpty()) return element
    val key = element.trim().uppercase()
    return when {
        // Latin codes are matched trimmed and case-insensitively, but the Chinese character must
        // equal the raw input, so " 水" falls through unchanged.
        key in listOf("WOOD", "MU") || element == "木" -> "木"
        key in listOf("FIRE", "HUO") || element == "火" -> "火"
        key in listOf("EARTH", "TU") || element == "土" -> "土"
        key in listOf("METAL", "JIN", "GOLD") || element == "金" -> "金"
        key in listOf("WATER", "SHUI") || element == "水" -> "水"
        else -> if (element.first() > '\u4e00') element else element
    }
}

/**
 * 特殊关系代码 → 中文
 */
fun getSpecialRelationLabel(special: String): String {
    // Chinese labels survive uppercase() and the underscore removal, so they match themselves.
    return when (special.uppercase().replace("_", "")) {
        "LIUCHONG", "六冲" -> "六冲"
        "SANHE", "三合" -> "三合"
        "LIUHE", "六合" -> "六合"
        "BANHE", "半合" -> "半合"
        "ANHE", "暗合" -> "暗合"
        "TIANGANHE", "天干合" -> "天干合"
        "DIZHIHE", "地支合" -> "地支合"
        "XIANGXING", "相刑" -> "相刑"
        "XIANGHAI", "相害" -> "相害"
        "XIANGPO", "相破" -> "相破"
        "HUIJU", "会局" -> "会局"
        else -> special
    }
}
