/*
 * Defines the nine Qimen stars as a fixed enum. Each entry holds display text, a five-element tag,
 * a yes/no auspicious flag, and fortune, suitable and avoid texts written in Chinese. Callers read
 * these properties directly from a constant, and nothing is computed or shared.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.Element

/**
 * 奇门九星
 */
enum class QimenStar(val chinese: String, val shortDesc: String, val element: Element, val auspicious: Boolean, val detailedDesc: String, val fortune: String, val suitable: String, val avoid: String) {
    /**
     * Entries follow the palace named in each description: north, northeast, east, southeast,
     * center, south, southwest, west, northwest. Moving an entry changes its ordinal and its
     * position in entries.
     */
    PENG(
        chinese = "天蓬", shortDesc = "智慧星", element = Element.WATER, auspicious = false,
        detailedDesc = "天蓬星五行属水，位于北方坎宫。大凶之星，但水主智慧，临天蓬多智谋善变。利于阴害暗算之事，不利正大光明之举。",
        fortune = "大凶", suitable = "动脑筋、策划设计、隐秘行动、投机倒把、水产渔猎",
        avoid = "婚嫁、搬家、开业、求职、签订合同"
    ),
    REN(
        chinese = "天任", shortDesc = "勤俭星", element = Element.EARTH, auspicious = true,
        detailedDesc = "天任星五行属土，位于东北艮宫。大吉之星，临之百事吉庆。天任主勤俭节约、任劳任怨，利于拜见贵人、请求惠助。",
        fortune = "大吉", suitable = "拜见贵人、求职面试、婚嫁求财、生产建筑、祭祀拜祖",
        avoid = "商贸谈判、远行运输、隐蔽行动"
    ),
    CHONG(
        chinese = "天冲", shortDesc = "冲动星", element = Element.WOOD, auspicious = false,
        detailedDesc = "天冲星五行属木，位于东方震宫。大凶之星，临之易冲动惹祸。利于出师报仇、讨伐叛逆，不利合作谈判。",
        fortune = "大凶", suitable = "军事行动、讨伐叛逆、出奇制胜、冲突争斗",
        avoid = "婚嫁、搬家、谈判、合作、求医、开业"
    ),
    FU(
        chinese = "天辅", shortDesc = "辅助星", element = Element.WOOD, auspicious = true,
        detailedDesc = "天辅星五行属木，位于东南巽宫。大吉之星，临之百事吉庆。天辅主辅助、扶助、教育，利于教育文化、选拔人才。",
        fortune = "大吉", suitable = "教育文化、人才选拔、婚嫁求财、开业远行、文书契约",
        avoid = "商贸谈判、隐秘行动、争吵冲突"
    ),
    QIN(
        chinese = "天禽", shortDesc = "尊贵星", element = Element.EARTH, auspicious = true,
        detailedDesc = "天禽星五行属土，寄居中宫。大吉之星，临之百事大吉。天禽主尊贵、高雅、诚信，利于祭祀祈福、领导统御。",
        fortune = "大吉", suitable = "祭祀祈福、领导统御、婚嫁开业、求职求财、远行赴任",
        avoid = "商贸谈判、隐秘行动"
    ),
    /**
     * auspicious is true for every 吉 grade, so this minor-good star has the same flag as the 大吉
     * stars. Only fortune keeps the finer grade.
     */
    YING(
        chinese = "天英", shortDesc = "英明星", element = Element.FIRE, auspicious = true,
        detailedDesc = "天英星五行属火，位于南方离宫。小吉之星，临之诸事小吉。天英主英明、才华、文采，利于文章科举、言语表达。",
        fortune = "小吉", suitable = "文章科举、演讲辩论、演艺表演、婚姻嫁娶、开业求名",
        avoid = "开业求财、仓储物流、隐蔽行动"
    ),
    RUI(
        chinese = "天芮", shortDesc = "病痛星", element = Element.EARTH, auspicious = false,
        detailedDesc = "天芮星五行属土，位于西南坤宫。大凶之星，临之易生疾病。天芮主疾病、问题、缺陷，利于发现问题、请教学习。",
        fortune = "大凶", suitable = "发现问题、请教学习、接受培训、看病吃药、审视自身",
        avoid = "开业求财、婚嫁搬家、投资签约、远行运输"
    ),
    /**
     * A 中凶 grade still maps to auspicious false, the same as the three 大凶 stars.
     */
    ZHU(
        chinese = "天柱", shortDesc = "支柱星", element = Element.METAL, auspicious = false,
        detailedDesc = "天柱星五行属金，位于西方兑宫。中凶之星，临之易破败。天柱主支柱、栋梁、破坏，利于修补残缺、破坏敌人。",
        fortune = "中凶", suitable = "修缮补救、拆卸破坏、训练军队、捕捉盗贼",
        avoid = "婚嫁、开业、求财、搬迁移居、求职赴任"
    ),
    /**
     * shortDesc repeats PENG's value, so it cannot serve as a unique lookup key, while chinese is
     * different for all nine.
     */
    XIN(
        chinese = "天心", shortDesc = "智慧星", element = Element.METAL, auspicious = true,
        detailedDesc = "天心星五行属金，位于西北乾宫。大吉之星，临之百事大吉。天心主智慧、策划、领导，利于医药治疗、领导决策。",
        fortune = "大吉", suitable = "医药治疗、领导决策、策划设计、婚嫁求财、开业求职",
        avoid = "商贸谈判、远行运输、隐秘行动"
    )
}
