package com.evvorio.app.presentation.ui.components

/**
 * 可在同意弹窗中查看的政策文档。Its name is carried in the "policy" link annotations.
 */
enum class PolicyDoc {
    USER_AGREEMENT,
    PRIVACY_POLICY,
}
