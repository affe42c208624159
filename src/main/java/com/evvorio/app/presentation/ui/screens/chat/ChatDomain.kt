package com.evvorio.app.presentation.ui.screens.chat

// ══════════════════════════════════════════════════════════════
// 内部模型
// ══════════════════════════════════════════════════════════════

enum class ChatDomain { ICHING, COMBINED }
