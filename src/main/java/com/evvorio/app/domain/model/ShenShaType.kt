/*
 * Lists shen-sha categories, each with a Chinese display name in displayName; declaration order
 * sets each ordinal and the order entries are listed in.
 */
package com.evvorio.app.domain.model

/**
 * 神煞类型
 */
enum class ShenShaType(val displayName: String) {
    YIMA("驿马"),
    TAOHUA("桃花"),
    WENCHANG("文昌"),
    YANGREN("羊刃"),
    /**
     * MUSHA and MU are separate constants with different display names.
     */
    MUSHA("墓杀"),
    JIANGXING("将星"),
    HUAGAI("华盖"),
    JIESHA("劫煞"),
    ZAISHA("灾煞"),
    WANGSHEN("亡神"),
    GUANGUI("官鬼"),
    TIANYI_GUIREN("天乙贵人"),
    FUXING_GUIREN("福星贵人"),
    XUETANG("学堂"),
    CIGUAN("词馆"),
    DIWANG("帝旺"),
    LINGGUAN("临官"),
    GUANDAI("冠带"),
    MUYU("沐浴"),
    SHUAI("衰"),
    BING("病"),
    SI("死"),
    MU("墓"),
    JUE("绝"),
    TAI("胎"),
    YANG("养"),
    TIANDE("天德"),
    YUEDE("月德"),
    SANQI("三奇"),
    JINYU("金舆"),
    LU("禄"),
    KUIGANG("魁罡"),  // 日柱为魁罡（庚辰、庚戌、壬辰、戊戌）
}
