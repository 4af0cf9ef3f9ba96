/*
 * Each platform's enum has one value, so every NativeViewType is the same.
 */
package fr.zalsaro.core.ui

/** The kind of native view a player draws into, on each platform. */
data class NativeViewType(
    val android: Android,
    val ios: Ios,
    val desktop: Desktop,
) {
    enum class Android { Surface }

    enum class Ios { UIKit }

    enum class Desktop { GL }
}
