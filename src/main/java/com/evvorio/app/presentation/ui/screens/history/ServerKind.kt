/*
 * Enumerates two server kinds, ICHING and LINGQIAN, with no extra data.
 */
package com.evvorio.app.presentation.ui.screens.history

internal enum class ServerKind { ICHING, LINGQIAN }
