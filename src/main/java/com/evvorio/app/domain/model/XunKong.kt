package com.evvorio.app.domain.model

/**
 * 旬空枚举
 * 根据日干确定所在旬
 */
enum class XunKong(val kong1: Int, val kong2: Int) {
    /**
     * One entry per day stem, in stem order (甲 through 癸), so a stem index 0–9 picks its entry by
     * ordinal.
     */
    JIA_YI(10, 11),      // 甲乙日
    YI_CHOU(12, 13),     // 乙丑日
    BING_YIN(14, 15),    // 丙寅日
    DING_MAO(16, 17),    // 丁卯日
    WU_CHEN(18, 19),     // 戊辰日
    JI_SI(20, 21),       // 己巳日
    GENG_WU(22, 23),     // 庚午日
    XIN_WEI(24, 25),     // 辛未日
    REN_SHEN(26, 27),    // 壬申日
    GUI_YOU(28, 29);     // 癸酉日
    
    companion object {
        /**
         * 根据日干索引确定旬空，找不到时取第一项
         * @param dayStemIndex 日干索引
         */
        fun fromDayStem(dayStemIndex: Int): XunKong {
            // Example: index 2 (丙) gives BING_YIN; index 10 or -1 matches nothing.
            return values().find { 
                it.ordinal == dayStemIndex 
            } ?: values().first()
        }
    }
}
