/*
 * Twenty-eight constellations, each fixing its Chinese name, pinyin key, description, auspicious
 * flag, suitable and avoided activities, and element. The companion picks one by position in a
 * cycle, so the declaration order below sets which constellation a given day index gets.
 */
package com.evvorio.app.domain.model

/**
 * 二十八宿 (28 Constellations)
 */
enum class XiuConstellation(
    val chinese: String,
    val pinyin: String,
    val description: String,
    val isAuspicious: Boolean,
    val suitable: String,
    val avoid: String,
    val element: String
) {
    /**
     * Declaration order is the cycle order read by fromDayIndex, so moving or adding an entry
     * changes the result for every day index after it.
     */
    JIAO("角", "jiao", "吉宿, 主创造、生发", true, "创造、开业、交易", "安葬、动土", "木"),
    KANG("亢", "kang", "凶宿, 主克制、争斗", false, "修造、动土", "嫁娶、出行", "金"),
    DI("氐", "di", "吉宿, 主根源、根本", true, "祈福、祭祀、求嗣", "诉讼、词讼", "土"),
    FANG("房", "fang", "吉宿, 主财帛、房产", true, "开市、交易、纳财", "动土、安葬", "火"),
    XIN("心", "xin", "凶宿, 主是非、争斗", false, "修造、动土", "嫁娶、纳采", "火"),
    /**
     * Pinyin keys that would clash carry suffixes, such as wei_tail, wei_danger and wei_stomach,
     * so that each of the 28 keys stays distinct.
     */
    WEI_TAIL("尾", "wei_tail", "吉宿, 主艺术、才华", true, "创作、艺术、表演", "安葬、动土", "火"),
    JI("箕", "ji", "吉宿, 主整理、迁移", true, "出行、移徙、交易", "嫁娶、词讼", "木"),
    DOU("斗", "dou", "吉宿, 主贵人、功名", true, "求名、考试、谒贵", "安葬、动土", "木"),
    NIU("牛", "niu", "凶宿, 主破财、阻碍", false, "修造、动土", "嫁娶、出行", "金"),
    NV("女", "nv", "吉宿, 主姻缘、妇人", true, "嫁娶、纳采、婚仪", "词讼、动土", "金"),
    XU("虚", "xu", "凶宿, 主虚空、损耗", false, "修造、拆除", "嫁娶、开市", "水"),
    WEI_DANGER("危", "wei_danger", "凶宿, 主危险、忧疑", false, "修造、动土", "嫁娶、出行", "水"),
    SHI("室", "shi", "吉宿, 主安稳、收藏", true, "安床、嫁娶、纳财", "动土、破土", "火"),
    BI_WALL("壁", "bi_wall", "吉宿, 主文章、学问", true, "学业、考试、创作", "嫁娶、动土", "水"),
    KUI("奎", "kui", "凶宿, 主暴虐、禁制", false, "修造、动土", "嫁娶、出行", "土"),
    LOU("娄", "lou", "吉宿, 主谈判、交易", true, "交易、谈判、纳畜", "动土、安葬", "金"),
    WEI_STOMACH("胃", "wei_stomach", "吉宿, 主仓储、积累", true, "仓储、纳粮、积聚", "动土、破土", "土"),
    MAO("昴", "mao", "凶宿, 主刑狱、阻隔", false, "修造、动土", "嫁娶、出行", "火"),
    BI_END("毕", "bi_end", "吉宿, 主打猎、捕凶", true, "出行、打猎、捕凶", "嫁娶、动土", "火"),
    ZUI("觜", "zui", "凶宿, 主口舌、争斗", false, "修造、动土", "嫁娶、词讼", "火"),
    CAN("参", "can", "吉宿, 主行军、征战", true, "出军、远行、谒贵", "嫁娶、动土", "金"),
    JING("井", "jing", "吉宿, 主清澈、干净", true, "开渠、穿井、祭祀", "动土、安葬", "水"),
    GUI("鬼", "gui", "凶宿, 主鬼祟、灾祸", false, "修造、动土", "嫁娶、纳采", "火"),
    LIU("柳", "liu", "吉宿, 主酒食、宴会", true, "宴会、酒食、祈福", "动土、破土", "火"),
    XING("星", "xing", "吉宿, 主晴朗、明亮", true, "晴明事、嫁娶、纳采", "阴雨、动土", "火"),
    ZHANG("张", "zhang", "吉宿, 主铺设、展开", true, "铺设、展销、开市", "阴雨、安葬", "火"),
    YI("翼", "yi", "吉宿, 主羽翼、飞翔", true, "飞翔、远行、表演", "安葬、动土", "火"),
    ZHEN("轸", "zhen", "吉宿, 主车马、运输", true, "出行、车马、运输", "动土、安葬", "水");

    companion object {
        /** 农历日期对应二十八宿 (循环) */
        fun fromDayIndex(lunarDayIndex: Int): XiuConstellation {
            // The 28 matches the entry count, so index 30 gives 30 % 28 = 2, which is DI. A
            // negative index leaves a negative remainder, and entries then throws.
            return entries[lunarDayIndex % 28]
        }
    }
}
