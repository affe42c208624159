/*
 * Lists the eight spirits in a fixed order, with ZHI_FU first. Each carries its Chinese name,
 * element, description, fortune rating, and texts for what it suits and what to avoid. Nothing
 * here computes anything; callers read the fields directly, and ordinal follows the order of
 * declaration.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.Element

/**
 * 八神 - 奇门遁甲核心
 * 值符为首
 */
enum class QimenSpirit(
    val chinese: String,
    val element: Element,           // 五行
    val detailedDesc: String,
    val fortune: String,            // 吉凶
    val suitable: String,           // 宜
    val avoid: String              // 忌
) {
    /**
     * Declared first, so its ordinal is 0 and it comes first when iterating over entries, as the
     * header note requires.
     */
    ZHI_FU("值符", Element.EARTH,
        "值符为天乙贵人，八神之首。代表贵人、地位、权势，临值符百事吉庆，有逢凶化吉之功。",
        "大吉", "拜见贵人、求职求官、婚嫁开业、化解灾难", "阴私隐秘之事"),

    TENG_SHE("螣蛇", Element.FIRE,
        "螣蛇为惊恐怪异之神，五行属火。临螣蛇主惊恐、疑惑、变化，事物多虚而不实，需防口舌是非。",
        "凶", "设网捕捉、审讯破案、追查隐秘", "婚嫁开业、求财签约、搬家远行"),

    TAI_YIN("太阴", Element.METAL,
        "太阴为阴佑之神，五行属金。临太阴主阴佑、庇护、密谋，利于暗中策划、寻求帮助。",
        "吉", "密谋策划、寻求援助、婚嫁私密之事、接受馈赠", "公开行动、刚强决断"),

    LIU_HE("六合", Element.WOOD,
        "六合为护卫和合之神，五行属木。临六合主和合、团结、婚姻、合作，利于调解纠纷、促成合作与婚嫁。",
        "吉", "调解纠纷、促成合作、婚姻嫁娶、签订契约、交易合伙", "冲突争斗、独断专行、隐秘行动"),

    /**
     * BAI_HU is the only spirit rated 大凶. TENG_SHE and XUAN_WU are 凶, and the other five are 吉 or
     * 大吉.
     */
    BAI_HU("白虎", Element.METAL,
        "白虎为凶险之神，五行属金。临白虎主凶险、伤灾、口舌，事物多阻滞不前。",
        "大凶", "捕捉盗贼、军事行动、讨伐敌人", "婚嫁开业、求医问药、搬家远行、求职赴任"),

    XUAN_WU("玄武", Element.WATER,
        "玄武为诡秘盗窃之神，五行属水。临玄武主诡秘、阴谋、暗算、失盗，事物多暗昧不清。",
        "凶", "刺探情报、隐秘行动、暗中策划", "公开事务、正大光明、婚嫁开业、财物看管"),

    JIU_DI("九地", Element.EARTH,
        "九地为深厚之神，五行属土。临九地主稳固、保守、积淀，利于防守固守、蓄势待发。",
        "吉", "防守固守、仓储积累、婚嫁搬家、养精蓄锐", "主动出击、军事行动、投机冒险"),

    /**
     * Like TAI_YIN and BAI_HU, this is METAL, so element alone does not identify a spirit.
     */
    JIU_TIAN("九天", Element.METAL,
        "九天为高远之神，五行属金。临九天主高远、行动、发挥，利于主动出击、建功立业。",
        "吉", "主动出击、远行赴任、军事行动、建功立业", "防守固守、隐秘行事、婚嫁搬家");
}
