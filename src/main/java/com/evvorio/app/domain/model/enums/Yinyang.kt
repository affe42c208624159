/*
 * Gives the two polarities that StemType and BranchType store for each entry.
 */
package com.evvorio.app.domain.model.enums

enum class Yinyang {
    YIN, YANG
}
