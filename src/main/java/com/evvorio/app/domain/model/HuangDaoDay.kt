/*
 * Classifies each day type as auspicious or not, and gives every entry a fixed label and
 * description. Six entries are auspicious and five are not. The companion turns a JianchuGod into
 * one of these entries, so a computed JianchuGod becomes display text plus a yes/no verdict.
 */
package com.evvorio.app.domain.model

enum class HuangDaoDay(val chinese: String, val isAuspicious: Boolean, val description: String) {
    KAI_HUANG("开", true, "\u9EC4\u9053\u5409\u65E5, \u8BF8\u4E8B\u7686\u5B9C"),
    CHENG_HUANG("成", true, "\u9EC4\u9053\u5409\u65E5, \u8BF8\u4E8B\u7686\u5B9C"),
    MAN_HUANG("\u6EE1", true, "\u9EC4\u9053\u5409\u65E5, \u5B9C\u5F00\u5E02\u3001\u4EA4\u6613"),
    DING_HUANG("\u5B9A", true, "\u9EC4\u9053\u5409\u65E5, \u5B9C\u7ACB\u7EA6\u3001\u5B9A\u76DF"),
    ZHI_HUANG("\u6267", true, "\u9EC4\u9053\u5409\u65E5, \u5B9C\u6355\u6349\u3001\u7948\u798F"),
    JIAN_HUANG("\u5EFA", true, "\u9EC4\u9053\u5409\u65E5, \u5B9C\u51FA\u884C\u3001\u79FB\u5F99"),
    WEI_HEI("\u5371", false, "\u9ED1\u9053\u51F6\u65E5, \u8BF8\u4E8B\u4E0D\u5B9C"),
    SHOU_HEI("\u6536", false, "\u9ED1\u9053\u51F6\u65E5, \u5FCC\u5F00\u4E1A\u3001\u5AC1\u5A36"),
    PO_HEI("\u7834", false, "\u9ED1\u9053\u51F6\u65E5, \u8BF8\u4E8B\u5927\u51F6"),
    BI_HEI("\u95ED", false, "\u9ED1\u9053\u51F6\u65E5, \u8BF8\u4E8B\u4E0D\u5B9C"),
    PING_HEI("\u5E73", false, "\u9ED1\u9053\u51F6\u65E5, \u8BF8\u4E8B\u4E0D\u5B9C");

    companion object {
        /**
         * Both CHU and KAI map to KAI_HUANG, so twelve gods fill eleven entries. The when has no
         * else, so a new JianchuGod value fails to compile until it is mapped here.
         */
        fun fromJianchu(god: JianchuGod): HuangDaoDay = when (god) {
            JianchuGod.CHU -> KAI_HUANG
            JianchuGod.CHENG -> CHENG_HUANG
            JianchuGod.MAN -> MAN_HUANG
            JianchuGod.DING -> DING_HUANG
            JianchuGod.ZHI -> ZHI_HUANG
            JianchuGod.JIAN -> JIAN_HUANG
            JianchuGod.WEI -> WEI_HEI
            JianchuGod.SHOU -> SHOU_HEI
            JianchuGod.PO -> PO_HEI
            JianchuGod.BI -> BI_HEI
            JianchuGod.PING -> PING_HEI
            JianchuGod.KAI -> KAI_HUANG
        }
    }
}
