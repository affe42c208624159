/*
 * Builds the province picker: a read-only outlined text field anchored to an exposed dropdown menu
 * whose items come from ProvinceDropdownContent. It runs inside an ExposedDropdownMenuBoxScope,
 * which supplies menuAnchor and ExposedDropdownMenu, so it must be invoked from an exposed
 * dropdown box. The menu's open flag, the chosen province and city, and the touched flag are
 * shared MutableState objects. They are read here for display and written by the menu items and
 * the dismiss callback.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.evvorio.app.presentation.ui.theme.InkDimensions
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

class ProvinceDropdownField(
    private val dims: InkDimensions,
    private val colors: InkWashColors,
    private val showProvinceDropdown: MutableState<Boolean>,
    private val selectedProvince: MutableState<String?>,
    private val selectedCity: MutableState<String?>,
    private val locationTouched: MutableState<Boolean>
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {

    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // A null province shows as an empty field, because the text field needs a non-null value.
        val province = selectedProvince.value ?: ""
        // Cinnabar marks the focused border, label and cursor, while unfocused parts use inkWash
        // and paperWeathered.
        val fieldColors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.paperNew,
            unfocusedTextColor = colors.paperNew,
            cursorColor = colors.cinnabar,
            focusedBorderColor = colors.cinnabar,
            unfocusedBorderColor = colors.inkWash,
            focusedLabelColor = colors.cinnabar,
            unfocusedLabelColor = colors.paperWeathered
        )
        // Read-only field that anchors the province menu.
        OutlinedTextField(
            value = province,
            onValueChange = EmptyStringHandler(),
            modifier = with(scope) { Modifier.fillMaxWidth().menuAnchor() },
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyLarge,
            label = {
                Text(
                    text = "\u7701\u4efd",
                    color = colors.paperWeathered,
                    fontFamily = inkKaiFamily
                )
            },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = showProvinceDropdown.value)
            },
            shape = RoundedCornerShape(dims.cardCornerRadius),
            colors = fieldColors
        )
        // Reading the flag here subscribes this composition to it, so toggling the flag recomposes
        // the field and shows or hides the menu.
        val expanded = showProvinceDropdown.value
        // Remembered dismiss callback, recreated only when the state object changes.
        // If a different state holder is passed in, the cached lambda would still close the old
        // one, so it is rebuilt.
        val dismiss = remember(showProvinceDropdown) { { showProvinceDropdown.value = false } }
        with(scope) {
            // The content is a fresh ProvinceDropdownContent applied to the menu's ColumnScope
            // receiver, and it shares the same state objects as this field.
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = dismiss,
                modifier = Modifier.background(colors.inkMedium),
                content = {
                    ProvinceDropdownContent(colors, selectedProvince, selectedCity, locationTouched, showProvinceDropdown)(this)
                }
            )
        }
    }
}
