package com.evvorio.app.domain.model

/**
 * 命宫月宿数据
 */
data class XiuNatalData(
    val xiuName: String,                    // 月宿名称
    val fullName: String,                   // 完整名称（如"胃土雉"）
    val qinAnimal: String,                  // 禽兽
    val element: String,                    // 五行
    val qiYao: String,                      // 七曜
    val personalityKeywords: List<String>,  // 性格关键词
    val personalityDescription: String,     // 性格描述
    val tendencySuitable: String?,          // 倾向性"宜"的内容
    val tendencyAvoid: String?              // 倾向性"忌"的内容
)
