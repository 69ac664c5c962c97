/*
 * A function value that ignores its Int argument and returns 20.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

internal object ConstantTwentyFunction : (Int) -> Int {
    override fun invoke(p1: Int): Int = 20
}
