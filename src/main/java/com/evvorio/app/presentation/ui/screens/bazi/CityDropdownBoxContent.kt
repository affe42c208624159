/*
 * Renders the content of an exposed dropdown menu box for picking a birth city: an anchor field
 * that shows the current choice, and a menu with one item per entry of cities. The class is itself
 * a composable lambda over the menu box scope, so it can be passed straight in as the box's
 * content. All state lives in MutableState holders owned by the caller. This code only ever sets
 * showCityDropdown to false, on dismiss or after a pick. Picking a city also marks the location as
 * known and clears correctedBirth, so any earlier correction is discarded.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.presentation.ui.theme.InkWashTheme

// ===== 城市下拉 =====
@OptIn(ExperimentalMaterial3Api::class)
internal class CityDropdownBoxContent(
    private val topShape: RoundedCornerShape,
    private val inkFieldBg: Color,
    private val inkFieldLine: Color,
    private val showCityDropdown: MutableState<Boolean>,
    private val selectedCity: MutableState<String>,
    private val cities: List<String>,
    private val locationKnown: MutableState<Boolean>,
    private val correctedBirth: MutableState<CorrectedBirth?>
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit
{
    
    // Reads selectedCity and showCityDropdown during composition, so any write to them, including
    // the ones in the item clicks below, recomposes this content.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke(menuBoxScope: ExposedDropdownMenuBoxScope)
    {
        // with(menuBoxScope) brings the scope's members into reach; outside it, menuAnchor() and
        // ExposedDropdownMenu would not resolve.
        with(menuBoxScope)
        {
            // menuAnchor links this box to the menu so the menu is placed against it. Clip and
            // background share topShape, so only the top corners are rounded. Padding comes last,
            // so the background and the bottom line cover the full box, padding area included.
            Box(
                                modifier = Modifier
                                    .menuAnchor()
                                    .fillMaxWidth()
                                    .clip(topShape)
                                    .background(inkFieldBg, topShape)
                                    .drawBehind {
                                        // Draws a 1dp rectangle whose top sits 1dp above the
                                        // bottom edge. For a box 50dp tall, the line runs from
                                        // 49dp to 50dp across the full width.
                                        drawRect(
                                            color = inkFieldLine,
                                            topLeft = Offset(0f, size.height - 1.dp.toPx()),
                                            size = Size(size.width, 1.dp.toPx())
                                        )
                                    }
                                    .padding(horizontal = 16.dp, vertical = 14.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // Stacks a small fixed label above the chosen value.
                                Column {
                                    Text(
                                        "城市",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = InkWashTheme.colors.paperAged
                                    )
                                    // A 2dp gap between the label and the value line.
                                    Spacer(Modifier.height(2.dp))
                                    // An empty selectedCity shows the placeholder in the ghost
                                    // colour, and a chosen city shows in paperNew. Both the text
                                    // and the colour use the same isNotEmpty test, so they always
                                    // change together.
                                    Text(
                                        selectedCity.value.takeIf { it.isNotEmpty() } ?: "请选择",
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = if (selectedCity.value.isNotEmpty()) InkWashTheme.colors.paperNew else InkWashTheme.colors.paperGhost
                                    )
                                }
                            }

                            // Visibility follows showCityDropdown. A tap outside or a back press
                            // calls onDismissRequest, which closes the menu without changing the
                            // selection.
                            ExposedDropdownMenu(
                                expanded = showCityDropdown.value,
                                onDismissRequest = { showCityDropdown.value = false }
                            ) {
                                // Items follow list order, an empty list gives an empty menu, and
                                // duplicate names give duplicate items. A click sets all four
                                // states in one handler, so the city, the known flag and the
                                // cleared correction are updated together before the menu closes.
                                cities.forEach { city ->
                                    DropdownMenuItem(
                                        text = {
                                            Column {
                                                Text(
                                                    city,
                                                    style = MaterialTheme.typography.bodyMedium,
                                                    color = InkWashTheme.colors.paperNew
                                                )
                                            }
                                        },
                                        onClick = {
                                            selectedCity.value = city
                                            locationKnown.value = true
                                            correctedBirth.value = null
                                            showCityDropdown.value = false
                                        }
                                    )
                                }
                            }
        }
    }
}
