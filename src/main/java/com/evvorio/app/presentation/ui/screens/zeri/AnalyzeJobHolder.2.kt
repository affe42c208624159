package com.evvorio.app.presentation.ui.screens.zeri

import kotlinx.coroutines.Job

/** 持有 analyzeSingle 的 Job。 */
internal class AnalyzeJobHolder { var j: Job? = null }
