/*
 * Compares two items, each cast to XingChongHeHaiMatch, by age in ascending order via
 * compareValues.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.domain.model.XingChongHeHaiMatch

/**
 * 刑冲合害age比较器
 */
internal class XingChongHeHaiAgeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as XingChongHeHaiMatch).age, (b as XingChongHeHaiMatch).age)
}
