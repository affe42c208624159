package com.evvorio.app.domain.utils

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 纳音五行查询。
 *
 * 数据范围：内部查找表按六十甲子顺序共 60 项，
 * 列索引为 `((stemIdx * 6 - branchIdx * 5) mod 60 + 60) mod 60`。
 */

// 60 项，按六十甲子顺序，对应纳音
private val NAYIN_TABLE = arrayOf(
    "海中金", "海中金",     // 甲子 乙丑
    "炉中火", "炉中火",     // 丙寅 丁卯
    "大林木", "大林木",     // 戊辰 己巳
    "路旁土", "路旁土",     // 庚午 辛未
    "剑锋金", "剑锋金",     // 壬申 癸酉
    "山头火", "山头火",     // 甲戌 乙亥
    "涧下水", "涧下水",     // 丙子 丁丑
    "城头土", "城头土",     // 戊寅 己卯
    "白蜡金", "白蜡金",     // 庚辰 辛巳
    "杨柳木", "杨柳木",     // 壬午 癸未
    "泉中水", "泉中水",     // 甲申 乙酉
    "屋上土", "屋上土",     // 丙戌 丁亥
    "霹雳火", "霹雳火",     // 戊子 己丑
    "松柏木", "松柏木",     // 庚寅 辛卯
    "长流水", "长流水",     // 壬辰 癸巳
    "砂中金", "砂中金",     // 甲午 乙未
    "山下火", "山下火",     // 丙申 丁酉
    "平地木", "平地木",     // 戊戌 己亥
    "壁上土", "壁上土",     // 庚子 辛丑
    "金箔金", "金箔金",     // 壬寅 癸卯
    "覆灯火", "覆灯火",     // 甲辰 乙巳
    "天河水", "天河水",     // 丙午 丁未
    "大驿土", "大驿土",     // 戊申 己酉
    "钗钏金", "钗钏金",     // 庚戌 辛亥
    "桑柘木", "桑柘木",     // 壬子 癸丑
    "大溪水", "大溪水",     // 甲寅 乙卯
    "沙中土", "沙中土",     // 丙辰 丁巳
    "天上火", "天上火",     // 戊午 己未
    "石榴木", "石榴木",     // 庚申 辛酉
    "大海水", "大海水"      // 壬戌 癸亥
)

/**
 * 六十甲子索引 `((stem * 6 - branch * 5) mod 60 + 60) mod 60`。
 */
private fun sexagenaryIndex(stem: Int, branch: Int): Int =
    ((stem * 6 - branch * 5) % 60 + 60) % 60

/** 获取纳音五行（如海中金、炉中火等） */
fun nayinOf(stem: StemType, branch: BranchType): String =
    NAYIN_TABLE[sexagenaryIndex(stem.index, branch.index)]
