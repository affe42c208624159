/*
 * Lists the ten gods, each with a Chinese name and a short Chinese description; this file does not
 * decide which one applies.
 */
package com.evvorio.app.domain.model.enums

enum class TenGod(val chinese: String, val description: String) {
    BIPIN("比肩", "独立自信"),
    JIECAI("劫财", "竞争破耗"),
    SHISHEN("食神", "福寿厚泽"),
    SHANGGUAN("伤官", "才华横溢"),
    ZHENGGUAN("正官", "正直守法"),
    QIGUAN("七杀", "刚强果断"),
    ZHENGYIN("正印", "扶身依荫"),
    PIANYIN("偏印", "独立创意"),
    ZHENGCAI("正财", "勤劳致富"),
    PIANCAI("偏财", "意外之财");
}
