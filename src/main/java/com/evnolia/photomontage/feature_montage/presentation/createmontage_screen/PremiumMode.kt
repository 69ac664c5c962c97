/*
 * Fixed set of three constants, kept in declaration order.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

enum class PremiumMode {
    DENOISE, BOOST, ERASE
}
