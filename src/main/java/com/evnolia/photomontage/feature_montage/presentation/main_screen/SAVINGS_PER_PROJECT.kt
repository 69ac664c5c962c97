/*
 * Pairs three levels with the integers 2, 5 and 12.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen

enum class SAVINGS_PER_PROJECT(val value: Int?) {
    LOW(2),
    MEDIUM(5),
    HIGH(12)
}
