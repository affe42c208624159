/*
 * Renders four read-only profile rows from the state holders passed in: birth date, birth hour,
 * gender and birthplace, each with its own icon and element color. The values are read from
 * MutableState during composition, so a change to any of them recomposes the list. Unknown or
 * missing values are shown as fixed placeholder texts.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * 档案信息列表内容
 * 封装出生日期、时辰、性别、出生地四行详情展示
 */
internal class ProfileInfoContent(
    private val colors: InkWashColors,
    private val birthDateKnownDelegate: MutableState<Boolean>,
    private val birthDateDelegate: MutableState<LocalDate>,
    private val birthTimeKnownDelegate: MutableState<Boolean>,
    private val birthTimeDelegate: MutableState<LocalTime>,
    private val genderDelegate: MutableState<Gender>,
    private val selectedProvinceDelegate: MutableState<String?>,
    private val selectedCityDelegate: MutableState<String?>
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier.padding(top = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ProfileInfoRow(InkIcons.Calendar, colors.elementFire, "出生日期",
                if (birthDateKnownDelegate.value) {
                    // For example, 1990-03-07 is shown as 1990年03月07日; the stored date is ignored
                    // while the known flag is false.
                    birthDateDelegate.value.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"))
                } else {
                    "未填"
                })
            // 未填出生时间时按午时排盘
            ProfileInfoRow(InkIcons.Clock, colors.elementWater, "出生时辰",
                if (birthTimeKnownDelegate.value) {
                    // Uses the 24-hour format, so 14:05 stays 14:05 rather than 2:05.
                    birthTimeDelegate.value.format(DateTimeFormatter.ofPattern("HH:mm"))
                } else {
                    "未填 · 按午时排盘"
                })
            // Any gender other than MALE is shown as 女.
            ProfileInfoRow(InkIcons.Person, colors.elementWood, "性别",
                if (genderDelegate.value == Gender.MALE) "男" else "女")
            // Nulls and empty strings are dropped before joining with a space. So (A, null) gives
            // A, (A, "") gives A, (A, B) gives "A B", and no usable part gives 未设置.
            ProfileInfoRow(InkIcons.Location, colors.elementEarth, "出生地点",
                listOfNotNull(selectedProvinceDelegate.value, selectedCityDelegate.value)
                    .filter { it.isNotEmpty() }.joinToString(" ")
                    .ifEmpty { "未设置" })
        }
    }
}
