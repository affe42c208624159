/*
 * Ranks six Liuren outcomes by level from 5 down to 1.
 */
package com.evvorio.app.domain.model

enum class LiurenResult(val chinese: String, val level: Int) {
    /**
     * DAXIANG and JUXIAN share level 5, so level alone cannot distinguish them.
     */
    DAXIANG("大象", 5),
    JUXIAN("俱仙", 5),
    GONGTONG("共同", 4),
    FENGBAN("风板", 3),
    WEIXIAN("违嫌", 2),
    DAJIU("大咎", 1)
}
