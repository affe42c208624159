/*
 * Enumerates five activity kinds, each carrying a Chinese label, an emoji icon and a short Chinese
 * description.
 */
package com.evvorio.app.calculation

// 活动类型
enum class ActivityType(val chinese: String, val icon: String, val description: String) {
    MARRIAGE("婚嫁", "💒", "嫁娶纳采"),
    FUNERAL("丧葬", "⚰️", "安葬破土"),
    CONSTRUCTION("动土", "🏗️", "修建破土"),
    MEETING("拜贵", "🤝", "谒贵求名"),
    TRAVEL("远行", "✈️", "出行移徙")
}
