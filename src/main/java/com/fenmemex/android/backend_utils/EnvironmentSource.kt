package com.fenmemex.android.backend_utils

/**
 * Selects which recipe collection EnvironmentUtils.recipeCollection names.
 */
enum class EnvironmentSource {
    QA,
    LIVE,
    BACK_UP
}
