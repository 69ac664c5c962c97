package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

/**
 * A function that extracts the content type from an item in a LazyRow.
 *
 * Used by [androidx.compose.foundation.lazy.LazyRow] to resolve the content type of each item.
 *
 * @param contentType A caller-supplied function that extracts a content type from the item.
 * @param items The list of items to extract content types from.
 */
internal class ItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Invokes the content type function on the item at the given index.
     *
     * @param index The position of the item in the list.
     * @return The content type for the item, or null if not applicable.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
