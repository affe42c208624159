package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Stable composable lambda singletons for QimenScreen content that captures nothing; lambda_N is
// the lambda-N that the pieces' trace names give.
internal val lambda_1: @Composable RowScope.() -> Unit = QimenScreenLambda1
internal val lambda_2: @Composable RowScope.() -> Unit = QimenScreenLambda3
internal val lambda_3: @Composable () -> Unit = QimenScreenLambda4
internal val lambda_4: @Composable () -> Unit = QimenScreenLambda5
internal val lambda_5: @Composable RowScope.() -> Unit = QimenScreenLambda6
internal val lambda_6: @Composable RowScope.() -> Unit = QimenScreenLambda7
internal val lambda_9: @Composable RowScope.() -> Unit = QimenScreenLambda10
internal val lambda_10: @Composable RowScope.() -> Unit = QimenScreenLambda2
