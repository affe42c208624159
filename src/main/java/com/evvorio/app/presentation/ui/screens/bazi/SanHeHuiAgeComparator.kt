/*
 * Orders SanHeHuiMatch values by ascending age; compareValues returns zero for equal ages.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.domain.model.SanHeHuiMatch

internal class SanHeHuiAgeComparator : Comparator<SanHeHuiMatch> {
            override fun compare(
                o1: SanHeHuiMatch,
                o2: SanHeHuiMatch,
            ): Int = compareValues(o1.age, o2.age)
        }
