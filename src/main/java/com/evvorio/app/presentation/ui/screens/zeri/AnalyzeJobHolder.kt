/*
 * Holds a mutable, nullable coroutine Job in its field j.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import kotlinx.coroutines.Job

class AnalyzeJobHolder internal constructor() {
    var j: Job? = null
}
