/*
 * Private lambda that creates a new MutableState<Boolean> starting at false on every invocation.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.mutableStateOf

private val RevealedStateFactory = { mutableStateOf(false) }
