package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.PushMessage

/**
 * 列表 items key 用的 selector，取推送消息的 id。
 */
internal val MessageIdSelector: (PushMessage) -> Any = { it.id }
