/*
 * Holds the latest query job so that a later query can cancel it.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import kotlinx.coroutines.Job

class ZodiacClashQueryJobHolder internal constructor() {
    var j: Job? = null
}
