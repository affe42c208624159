package com.evvorio.app.presentation.ui.screens.profile

/**
 * Discards any text, so it suits only read-only fields.
 */
class EmptyStringHandler : Function1<String, Unit> {

    // Edits are ignored; the field is read-only.
    override fun invoke(value: String) {
    }
}
