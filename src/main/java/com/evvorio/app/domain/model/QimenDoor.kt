/*
 * Defines nine fixed door constants. Each one carries its Chinese character, its short name, a
 * five-element `Element`, an auspicious flag and display texts for its detail, fortune grade,
 * suitable activities and avoided activities. Callers read these properties directly; there are no
 * methods or mutable state.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.Element

/**
 * 八门枚举 - 九宫方位
 */
enum class QimenDoor(
    val chinese: String,
    val shortDesc: String,
    val element: Element,
    val auspicious: Boolean,
    val detailedDesc: String,
    val fortune: String,
    val suitable: String,
    val avoid: String
) {
    /**
     * Each constant passes its arguments in constructor order: character, short name, element,
     * auspicious flag, detailed text, fortune grade, suitable activities, then avoided activities.
     */
    KAI("开", "开门", Element.METAL, true,
        "开门属金，位于乾宫，与六宫相合。开门为八门中最吉之门，象征开启、开始、事业发展。贵人甲干临开门格局为上吉，主仕途亨通，求名求利皆可。",
        "大吉",
        "开业、求职、婚嫁、谈判、远行、投资、拜见贵人",
        "丧葬、吊丧、阴暗潮湿之地"),
    XIU("休", "休门", Element.WATER, true,
        "休门属水，位于坎宫，与一宫相合。休门代表休息、整顿、养精蓄锐。临休门利于调解纠纷、贵人相助，但不利于开始新事业。",
        "吉",
        "休息调理、调解纠纷、婚姻嫁娶、拜见贵人、文书契约",
        "开业、求财、诉讼、军事行动"),
    SHENG("生", "生门", Element.EARTH, true,
        "生门属土，位于艮宫，与八宫相合。生门象征生长、发展、创造。临生门利于求财、置产、生产、养殖，百事皆吉。唯独不利于埋葬。",
        "大吉",
        "求财置产、经商贸易、生产养殖、开业创业、合同签订",
        "埋葬、丧事、破土动工"),
    SHANG("伤", "伤门", Element.WOOD, false,
        "伤门属木，位于震宫，与三宫相合。伤门主损伤、伤害、竞争。临伤门利于讨债追债、博弈竞争，但容易有灾祸。",
        "凶",
        "讨债追债、博彩竞争、捕捉盗贼、刑事案件",
        "婚嫁、开业、求医、搬迁移居"),
    DU("杜", "杜门", Element.WOOD, false,
        "杜门属木，位于巽宫，与四宫相合。杜门主阻塞、隐藏、保密。临杜门利于躲藏避难、封查保密，但不利于通达。",
        "平",
        "躲藏避难、封闭防守、捉贼防盗、读书学习",
        "开业求财、婚嫁远行、谈判交易"),
    JING("景", "景门", Element.FIRE, true,
        "景门属火，位于离宫，与九宫相合。景门主光明、美丽、文化。临景门利于文化事业、考试升学、文书签订，但忌口舌是非。",
        "小吉",
        "文书考试、文化传播、宴请聚会、婚姻嫁娶、上书陈情",
        "开业求财、仓储运输、争讼冲突"),
    SI("死", "死门", Element.EARTH, false,
        "死门属土，位于坤宫，与二宫相合。死门主死亡、终止、结束。临死门大凶，忌婚嫁、搬家、求医，但利于吊丧送葬。",
        "大凶",
        "吊丧送葬、驱邪镇宅、刑事诉讼、捕贼捉盗",
        "婚嫁、开业、搬家、求医、投资"),
    /**
     * JING_DU and JING are separate constants with different chinese characters, so look doors up
     * by the constant or by its chinese field.
     */
    JING_DU("惊", "惊门", Element.METAL, false,
        "惊门属金，位于兑宫，与七宫相合。惊门主惊恐、怪异、口舌。临惊门易生惊恐、口舌是非，忌婚嫁、开业，但利于捕捉。",
        "凶",
        "捕捉盗贼、设网擒贼、惊吓敌人、审讯破案",
        "婚嫁、开业、搬家、谈判、求医"),
    /**
     * ZHONG is a ninth constant beyond the eight doors named in the class comment. The auspicious
     * flag is set separately from the fortune grade: ZHONG and DU both have 平 but opposite flags.
     */
    ZHONG("中", "中门", Element.EARTH, true,
        "中宫寄坤二宫，五行属土。中门为辅助之门，平和中正，利于调和各方。临中门百事平稳，无大吉亦无大凶。",
        "平", "调和矛盾、平稳过渡、综合事务",
        "单一目标的强烈追求");
}
