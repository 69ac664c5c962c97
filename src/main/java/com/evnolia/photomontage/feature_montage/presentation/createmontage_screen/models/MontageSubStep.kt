/*
 * Defines the editing sub-steps as enum entries, each pairing a Material icon with a string
 * resource id for its label. TEXT, ADD_IMAGE and SHAPES also hold a list of child sub-steps in
 * items, and SHAPES alone carries a drawable id in iconAssetId.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.BorderHorizontal
import androidx.compose.material.icons.filled.BorderVertical
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.FilterVintage
import androidx.compose.material.icons.filled.FontDownload
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Rectangle
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.TextFormat
import androidx.compose.ui.graphics.vector.ImageVector

import com.evnolia.photomontage.R

/**
 * Any argument left out falls back to the Image icon, the app_name string, an empty items list and
 * iconAssetId -1, which no resource id takes.
 */
enum class MontageSubStep(
    val icon: ImageVector = Icons.Filled.Image,
    val text: Int = R.string.app_name,
    val items: List<MontageSubStep> = emptyList(),
    val iconAssetId: Int = -1
) {

    /**
     * The entries from FONT to KEYBOARD have no items of their own and serve as children:
     * PROPRIETY belongs to three parents and COLOR to SHAPES.
     */
    FONT(Icons.Filled.TextFormat, R.string.font),
    TEXT_BUBBLE(Icons.Filled.FontDownload, R.string.text_bubble),
    PROPRIETY(Icons.Filled.Construction, R.string.proprieties),
    BACKGROUND(Icons.Filled.Rectangle, R.string.background),
    COLOR(Icons.Filled.ColorLens, R.string.color),
    KEYBOARD(Icons.Filled.Keyboard, R.string.keyboard),

    CROP(Icons.Filled.Crop, R.string.crop),
    TRANSFORM(Icons.Filled.GridOn, R.string.transform),
    ROTATE(Icons.Filled.RotateRight, R.string.rotate),
    VERTICAL(Icons.Filled.BorderHorizontal, R.string.vertical),
    HORIZONTAL(Icons.Filled.BorderVertical, R.string.horizontal),

    ADD_STICKER(Icons.Filled.EmojiEmotions, R.string.add_sticker),
    /**
     * Entries are built in declaration order, so an items list may only name entries declared
     * above it; naming a later entry would put null into the list.
     */
    ADD_IMAGE(Icons.Filled.Image, R.string.add_image, listOf(ROTATE, PROPRIETY)),
    EDIT_STICKER(Icons.Filled.Edit, R.string.edit_sticker),

    TEXT(Icons.Filled.FontDownload, R.string.text, listOf(FONT, PROPRIETY, BACKGROUND, KEYBOARD)),
    /**
     * SHAPES thus has both a vector icon and the shape drawable.
     */
    SHAPES(Icons.Filled.Rectangle, R.string.forms, listOf(PROPRIETY, COLOR), R.drawable.shape),
    SUBJECT(Icons.Filled.AccountBox, R.string.subject),
    FILTER(Icons.Filled.FilterVintage, R.string.filters),

}
