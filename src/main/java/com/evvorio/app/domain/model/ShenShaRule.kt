package com.evvorio.app.domain.model

/**
 * 神煞规则实体
 * 用于存储神煞的查询规则和书籍出处信息
 */
data class ShenShaRule(
    val name: String,                   // 神煞名称
    val origin: String,                 // 出处（如：穷通宝鉴、三命通会、星平会海 等）
    val rule: String,                   // 查询规则（如：日干查地支）
    val interpretation: String,         // 解读要点
    val suitable: String,               // 宜事项
    val avoid: String                   // 忌事项
)
