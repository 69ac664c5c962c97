package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

/**
 * A function that resolves a key for a subject item in a LazyRow.
 *
 * Used by [androidx.compose.foundation.lazy.LazyRow] to identify items across recompositions.
 *
 * @param key A caller-supplied function that extracts a key from the item.
 * @param items The list of items (subjects) to key for.
 */
internal class ItemKey(private val key: (Any) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    /**
     * Invokes the key function on the item at the given index.
     *
     * @param index The position of the item in the list.
     * @return The key for the item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
