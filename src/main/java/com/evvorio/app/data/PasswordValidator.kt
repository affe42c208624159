/*
 * Checks a password against four rules: at least eight characters, an uppercase letter, a
 * lowercase letter and a digit. It returns Valid, or Invalid carrying one message for each rule
 * that failed.
 */
package com.evvorio.app.data

/**
 * 密码强度校验器。
 * 规则：至少 8 字符，需包含大写、小写和数字。
 */
object PasswordValidator {
    private const val MIN_LENGTH = 8

    sealed class PasswordValidationResult {
        object Valid : PasswordValidationResult()
        data class Invalid(val errors: List<String>) : PasswordValidationResult()
    }

    fun validate(password: String): PasswordValidationResult {
        val errors = mutableListOf<String>()

        // Every rule is checked, not only the first failure. For example, "abc" gives three
        // messages: too short, no uppercase letter and no digit.
        if (password.length < MIN_LENGTH) {
            errors.add("密码至少需要${MIN_LENGTH}个字符")
        }
        if (!password.any { it.isUpperCase() }) {
            errors.add("密码需包含至少一个大写字母")
        }
        if (!password.any { it.isLowerCase() }) {
            errors.add("密码需包含至少一个小写字母")
        }
        if (!password.any { it.isDigit() }) {
            errors.add("密码需包含至少一个数字")
        }

        return if (errors.isEmpty()) {
            PasswordValidationResult.Valid
        } else {
            PasswordValidationResult.Invalid(errors)
        }
    }

    /** 返回规则描述文本，用于 UI 展示 */
    fun getRequirementsText(): String {
        return "密码要求：至少${MIN_LENGTH}个字符，包含大写字母、小写字母和数字"
    }
}
