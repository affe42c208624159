/*
 * Holds a star's name, element and Chinese name; each may be null.
 */
package com.evvorio.app.domain.model

data class HusbandStarInfo(val starName: String?, val element: String?, val chineseName: String?)
