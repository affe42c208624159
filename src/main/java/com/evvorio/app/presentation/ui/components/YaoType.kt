package com.evvorio.app.presentation.ui.components

/**
 * Two kinds of yao line; Trigram spells each trigram from three.
 */
enum class YaoType { YANG, YIN }
