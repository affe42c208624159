/*
 * A closed set of three constants: CLASH, HARM and PUNISH.
 */
package com.evvorio.app.presentation.ui.screens.zeri

enum class ClashGroup { CLASH, HARM, PUNISH }
