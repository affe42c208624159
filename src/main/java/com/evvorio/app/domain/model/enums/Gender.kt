/*
 * Gives two plain gender constants, MALE and FEMALE, with no extra data.
 */
package com.evvorio.app.domain.model.enums

enum class Gender {
    MALE, FEMALE
}
