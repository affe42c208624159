package com.evvorio.app.presentation.ui.screens.history

private enum class ServerKind { ICHING, LINGQIAN }
