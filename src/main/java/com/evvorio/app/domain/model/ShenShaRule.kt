package com.evvorio.app.domain.model

/**
 * 神煞规则实体
 * 用于存储神煞的查询规则和书籍出处信息
 */
data class ShenShaRule(
    val name: String,                   // 神煞名称
    val baseOn: String,                 // 查法依据（如：年支、日干）
    val rule: String,                   // 查询规则（如：日干查地支）
    val meaning: String,                // 解读要点
    val favorable: String,              // 宜事项
    val unfavorable: String             // 忌事项
)
