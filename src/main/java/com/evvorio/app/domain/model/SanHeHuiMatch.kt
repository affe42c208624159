package com.evvorio.app.domain.model

/**
 * 三合三会匹配结果（一个具体的会合局）
 *
 * @property pillarName 被合的命柱名称
 * @property pillarPosition 命柱位置
 * @property pillarBranch 命柱地支（被合）
 * @property dayunBranch 大运地支（合）
 * @property liunianBranch 流年地支（合）
 * @property harmonyType 合局类型
 * @property category 合局分类
 * @property patternName 合局名称
 * @property resultElement 合局化象的五行
 * @property tenGod 被合命柱相对日干的十神
 * @property year 流年年份
 * @property age 流年年龄
 * @property dayunIndex 大运序号
 * @property dayunName 大运名称
 * @property score 评分
 * @property heHuaElement 合化五行
 * @property interpretation 详细解析
 */
data class SanHeHuiMatch(
    val pillarName: String?,
    val pillarPosition: String?,
    val pillarBranch: String?,
    val dayunBranch: String?,
    val liunianBranch: String?,
    val harmonyType: String?,
    val category: String?,
    val patternName: String?,
    val resultElement: String?,
    val tenGod: String? = null,
    val year: Int,
    val age: Int,
    val dayunIndex: Int,
    val dayunName: String?,
    val score: Int? = null,
    val heHuaElement: String? = null,
    val interpretation: String? = null
)
