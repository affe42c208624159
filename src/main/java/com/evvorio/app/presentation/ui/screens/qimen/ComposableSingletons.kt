/*
 * Each value points at a label or icon lambda declared in its own file, so QimenScreen can pass
 * them as the content of IconButton, TextButton and OutlinedButton. pickDateLabel and
 * pickTimeLabel render identical text but stay separate values, as do the two dialog close labels,
 * which differ in style.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Stable composable lambda singletons for QimenScreen content that captures nothing.
internal val timePickerCancelLabel: @Composable RowScope.() -> Unit = QimenTimePickerCancelLabel
internal val timePickerConfirmLabel: @Composable RowScope.() -> Unit = QimenTimePickerConfirmLabel
internal val backIcon: @Composable () -> Unit = QimenBackIcon
internal val saveIcon: @Composable () -> Unit = QimenSaveIcon
internal val pickDateLabel: @Composable RowScope.() -> Unit = QimenPickDateLabel
internal val pickTimeLabel: @Composable RowScope.() -> Unit = QimenPickTimeLabel
internal val starDialogCloseLabel: @Composable RowScope.() -> Unit = QimenStarDialogCloseLabel
internal val doorDialogCloseLabel: @Composable RowScope.() -> Unit = QimenDoorDialogCloseLabel
