package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Stable composable lambda singletons for QimenScreen content that captures nothing; lambda_N is
// the lambda-N that the pieces' trace names give.
internal val lambda_1: @Composable RowScope.() -> Unit = QimenTimePickerCancelLabel
internal val lambda_2: @Composable RowScope.() -> Unit = QimenTimePickerConfirmLabel
internal val lambda_3: @Composable () -> Unit = QimenBackIcon
internal val lambda_4: @Composable () -> Unit = QimenSaveIcon
internal val lambda_5: @Composable RowScope.() -> Unit = QimenPickDateLabel
internal val lambda_6: @Composable RowScope.() -> Unit = QimenPickTimeLabel
internal val lambda_9: @Composable RowScope.() -> Unit = QimenStarDialogCloseLabel
internal val lambda_10: @Composable RowScope.() -> Unit = QimenDoorDialogCloseLabel
