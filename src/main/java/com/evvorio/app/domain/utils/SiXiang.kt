/*
 * Lists four symbolic beasts, each with a Chinese name, a compass direction and a five-element
 * label.
 */
package com.evvorio.app.domain.utils

/**
 * 四象：名称、方位与五行
 */
enum class SiXiang(val displayName: String, val direction: String, val element: String) {
    DRAGON("苍龙", "东方", "木"),
    TURTLE("玄武", "北方", "水"),
    TIGER("白虎", "西方", "金"),
    BIRD("朱雀", "南方", "火")
}
