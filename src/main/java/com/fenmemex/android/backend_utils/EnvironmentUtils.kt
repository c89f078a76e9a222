package com.fenmemex.android.backend_utils

object EnvironmentUtils {
    const val isReadingFromFirebase: Boolean = true
    /**
     * Fixed at QA, so recipeCollection is "recipes_qa". BACK_UP falls to the else branch.
     */
    private val appEnvironmentSource: EnvironmentSource = EnvironmentSource.QA
    // feeds the correct collection source based in the setup
    val recipeCollection: String = when (appEnvironmentSource) {
        EnvironmentSource.QA -> "recipes_qa"
        EnvironmentSource.LIVE -> "recipes"
        else -> {
            "backup"
        }
    }

}
