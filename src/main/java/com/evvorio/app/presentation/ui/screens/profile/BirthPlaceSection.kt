/*
 * Draws a two-level birth place picker (province, then city) followed by a one-line hint about
 * true solar time correction of the hour pillar. The caller owns all the state: the selected
 * province and city, the touched flag and both menu-open flags are MutableState values that this
 * section writes to directly from its click and dismiss handlers. The city list and the resolved
 * correctionLocation are only read here, so the caller must recompute them from the current
 * selection. Choosing a province clears the city, so a city from the previous province never stays
 * selected.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkDimensions
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * 出生地点选择：省 + 市两级联动下拉，真太阳时校正生效提示。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.BirthPlaceSection(
    colors: InkWashColors,
    dims: InkDimensions,
    selectedProvince: MutableState<String?>,
    selectedCity: MutableState<String?>,
    locationTouched: MutableState<Boolean>,
    showProvinceDropdown: MutableState<Boolean>,
    showCityDropdown: MutableState<Boolean>,
    cities: List<String>,
    correctionLocation: String?,
) {
    Text(
        text = "出生地点",
        color = colors.paperAged,
        style = MaterialTheme.typography.titleSmall
    )
    Spacer(modifier = Modifier.height(8.dp))

    // 省份 Dropdown
    ExposedDropdownMenuBox(
        expanded = showProvinceDropdown.value,
        onExpandedChange = { showProvinceDropdown.value = it },
        modifier = Modifier.fillMaxWidth()
    ) {
        // getChineseProvinces is called inside the box lambda, so it runs again each time this box
        // recomposes.
        val provinces = getChineseProvinces()
        // The field is read-only and its onValueChange is a no-op, so the value changes only
        // through the menu clicks below; a null province shows as an empty field. menuAnchor
        // positions the dropdown against this field.
        OutlinedTextField(
            value = selectedProvince.value ?: "",
            onValueChange = {},
            readOnly = true,
            label = { Text("省份", color = colors.paperAged) },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = showProvinceDropdown.value
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colors.cinnabar,
                unfocusedBorderColor = colors.inkWash,
                focusedTextColor = colors.paperNew,
                unfocusedTextColor = colors.paperNew,
                focusedLabelColor = colors.cinnabar,
                unfocusedLabelColor = colors.paperAged
            ),
            shape = RoundedCornerShape(dims.cardCornerRadius),
            textStyle = MaterialTheme.typography.bodyLarge
        )
        // Tapping outside only closes the menu and leaves the current selection unchanged.
        ExposedDropdownMenu(
            expanded = showProvinceDropdown.value,
            onDismissRequest = { showProvinceDropdown.value = false },
            modifier = Modifier.background(colors.inkMedium)
        ) {
            // Each pick resets the city to null and sets locationTouched, so right after a
            // province pick the hint below falls to the choose-a-city branch until a city is
            // picked.
            provinces.forEach { province ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = province,
                            color = colors.paperNew,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    },
                    onClick = {
                        selectedProvince.value = province
                        selectedCity.value = null
                        locationTouched.value = true
                        showProvinceDropdown.value = false
                    }
                )
            }
        }
    }

    Spacer(modifier = Modifier.height(8.dp))

    // 城市 Dropdown（联动省份变化）
    ExposedDropdownMenuBox(
        expanded = showCityDropdown.value,
        onExpandedChange = { showCityDropdown.value = it },
        modifier = Modifier.fillMaxWidth()
    ) {
        // The city field stays disabled while no province is selected, so the city menu cannot
        // open before a province exists; if cities is empty, the opened menu has no items.
        OutlinedTextField(
            value = selectedCity.value ?: "",
            onValueChange = {},
            readOnly = true,
            // 未选择省份时禁用
            enabled = selectedProvince.value != null,
            label = { Text("城市", color = colors.paperAged) },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = showCityDropdown.value
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colors.cinnabar,
                unfocusedBorderColor = colors.inkWash,
                focusedTextColor = colors.paperNew,
                unfocusedTextColor = colors.paperNew,
                cursorColor = colors.cinnabar,
                focusedLabelColor = colors.cinnabar,
                unfocusedLabelColor = colors.paperWeathered
            ),
            shape = RoundedCornerShape(dims.cardCornerRadius),
            textStyle = MaterialTheme.typography.bodyLarge
        )
        ExposedDropdownMenu(
            expanded = showCityDropdown.value,
            onDismissRequest = { showCityDropdown.value = false },
            modifier = Modifier.background(colors.inkMedium)
        ) {
            // A city pick sets locationTouched and leaves the province unchanged.
            cities.forEach { city ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = city,
                            color = colors.paperNew,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    },
                    onClick = {
                        selectedCity.value = city
                        locationTouched.value = true
                        showCityDropdown.value = false
                    }
                )
            }
        }
    }

    Spacer(modifier = Modifier.height(8.dp))

    // 真太阳时校正提示
    val statusText = when {
        // Branch order matters: the touched check runs first, so the generic prompt shows until
        // the user picks something here, even when selectedCity already holds a value.
        !locationTouched.value ->
            "重新选择出生地后将按真太阳时校正时柱"
        // For example, with a province picked and the city just reset to null, touched is true and
        // this branch is chosen.
        selectedCity.value.isNullOrBlank() ->
            "选择城市后将按真太阳时校正时柱"
        // A non-null correctionLocation is shown by name; if a city is selected but
        // correctionLocation is null, the else branch says this place has no correction and
        // Beijing time is used.
        correctionLocation != null ->
            "将按「${correctionLocation}」真太阳时校正时柱"
        else ->
            "该地暂不支持真太阳时校正，仍按北京时间排盘"
    }
    Text(text = statusText, color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall)
}
