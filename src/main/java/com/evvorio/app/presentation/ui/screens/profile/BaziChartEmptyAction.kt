/*
 * Holds a lambda that does nothing when invoked.
 */
package com.evvorio.app.presentation.ui.screens.profile

internal val BaziChartEmptyAction = { }
