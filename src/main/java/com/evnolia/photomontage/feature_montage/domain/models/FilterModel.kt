/*
 * Holds the catalogue of image filters for the montage feature. Each entry pairs a numeric code
 * with a string resource id for its label, a textual command string and a category number. The
 * companion's list builds the full ordered catalogue, starting with a plain entry whose command is
 * empty, while none supplies a separate marker value that lies outside that catalogue. hasCommand
 * lets callers tell entries that carry a command apart from the empty ones, which include both the
 * normal entry and the none marker. Entries are immutable data-class values marked serializable,
 * so they compare by value and can be encoded and decoded with kotlinx.serialization.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import com.evnolia.photomontage.R
import kotlinx.serialization.Serializable

/**
 * Equality, hashCode and copy come from all four constructor properties, so two entries with the
 * same code but a different stringId or command are unequal. When decoding, code and category may
 * be absent from the input and then fall back to -1 and 0. A missing stringId or command makes
 * decoding fail because neither has a default. The command text is stored verbatim, trailing
 * spaces included, and is never parsed or checked in this class, so any string is accepted.
 */
@Serializable
data class FilterModel(
    val code: Int = -1,
    val stringId: Int,
    val command: String,
    val category: Int = 0
) {
    fun hasCommand() = command.isNotBlank()

    /**
     * Holds only factory functions and no state. Every call builds fresh FilterModel objects
     * rather than returning shared instances, so callers can never mutate a shared catalogue
     * through these functions.
     */
    companion object {
        // Each call allocates a new list and new entries. Because entries are data classes, two
        // calls give lists that are equal element by element, though the elements are not the same
        // objects. Entries appear in the order written: the normal entry with code -1 first, then
        // codes that never decrease from 100 up to 1111, grouped roughly by hundreds. Codes are
        // not unique: seven consecutive entries all use 901 and differ only in stringId and
        // command, so code alone cannot single one of them out, while stringId or the whole value
        // can. No entry passes category, so every element has category 0. Some commands end in a
        // space and others do not; both are kept exactly as written. The trailing comma after the
        // last entry is accepted by Kotlin and adds no element.
        fun list() = listOf(
            FilterModel(code = -1, stringId = R.string.filter_normal, command = ""),
            FilterModel(code = 100, stringId = R.string.filter_neon, command = "@style edge 1 2 "),
            FilterModel(code = 102, stringId = R.string.filter_neon_inverted, command = "@style edge 1 2 @curve RGB(0, 255)(255, 0) "),
            FilterModel(code = 103, stringId = R.string.filter_lines, command = "@style edge 1 2 @curve RGB(0, 255)(255, 0) @adjust saturation 0 @adjust level 0.33 0.71 0.93 "),
            FilterModel(code = 201, stringId = R.string.filter_paradise, command = "@adjust level 0.31 0.54 0.13 "),
            FilterModel(code = 301, stringId = R.string.filter_stone, command = "#unpack @style emboss 1 2 2 "),
            FilterModel(code = 302, stringId = R.string.filter_street, command = "@adjust shadowhighlight 7 44 @adjust hsl 0 -0.03 0.07 @adjust colorbalance 0 0 0.08 @adjust level 0 1 0.93 @pixblend lighten 255 255 255 20 100 "),
            FilterModel(code = 303, stringId = R.string.filter_portrait, command = "@adjust brightness 0.06 @adjust saturation 1.04 @adjust exposure -0.08 @adjust shadowhighlight -23 48 @vignette 0.61 1 @adjust hsl 0 0 0.04 @curve RGB(0, 0)(229, 229)(255, 255) "),
            FilterModel(code = 401, stringId = R.string.filter_red_aurea, command = "@vigblend overlay 255 0 0 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 402, stringId = R.string.filter_green_aurea, command = "@vigblend overlay 0 255 0 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 403, stringId = R.string.filter_blue_aurea, command = "@vigblend overlay 0 0 255 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 404, stringId = R.string.filter_yellow_aurea, command = "@vigblend overlay 255 255 0 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 405, stringId = R.string.filter_pink_aurea, command = "@vigblend overlay 255 0 255 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 406, stringId = R.string.filter_cyan_aurea, command = "@vigblend overlay 0 255 255 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 407, stringId = R.string.filter_woods_aurea, command = "@vigblend overlay 60 125 92 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 408, stringId = R.string.filter_dark_blue_aurea, command = "@vigblend overlay 52 90 110 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 409, stringId = R.string.filter_purple_aurea, command = "@vigblend overlay 76 55 171 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 410, stringId = R.string.filter_brown_aurea, command = "@vigblend overlay 59 8 8 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 411, stringId = R.string.filter_black_aurea, command = "@vigblend overlay 0 0 0 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 412, stringId = R.string.filter_white_aurea, command = "@vigblend overlay 255 255 255 255 100 0.12 0.54 0.5 0.5 3 "),
            FilterModel(code = 501, stringId = R.string.filter_darker, command = "@style min"),
            FilterModel(code = 502, stringId = R.string.filter_darker_2, command = "@adjust brightness -0.07 @adjust contrast 1.04 @adjust exposure -0.12 @adjust shadowhighlight -14 -20"),
            FilterModel(code = 503, stringId = R.string.filter_lighter, command = "@style max"),
            FilterModel(code = 504, stringId = R.string.filter_lighter_2, command = "@adjust brightness 0.15 @adjust shadowhighlight 5 200 @adjust exposure 0.06"),
            FilterModel(code = 505, stringId = R.string.red_overlay, command = "@vigblend darken 255 0 0 180 100 0 0 0.5 0.5 3 "),
            FilterModel(code = 506, stringId = R.string.blue_overlay, command = "@vigblend darken 0 0 255 180 100 0 0 0.5 0.5 3 "),
            FilterModel(code = 507, stringId = R.string.green_overlay, command = "@vigblend darken 0 255 0 180 100 0 0 0.5 0.5 3 "),
            FilterModel(code = 597, stringId = R.string.summer, command = "@adjust brightness 0.03 @adjust contrast 0.87 @adjust saturation 1.12 @adjust exposure 0.14 @adjust shadowhighlight -10 25 "),
            FilterModel(code = 598, stringId = R.string.winter, command = "@adjust whitebalance -0.31 0.99 @adjust colorbalance 0.11 0.04 0.13 @adjust contrast 1.04 @adjust exposure -0.12 @adjust shadowhighlight -33 35"),
            FilterModel(code = 599, stringId = R.string.sad, command = "@adjust saturation 0.8 @adjust exposure -0.14 @adjust shadowhighlight -50 -60"),
            FilterModel(code = 600, stringId = R.string.hdr, command = "@adjust shadowhighlight -154 130"),
            FilterModel(code = 601, stringId = R.string.filter_shadow, command = "@style haze 0.5 -0.14 1 0.8 1 "),
            FilterModel(code = 602, stringId = R.string.filter_love, command = "@curve R(0, 0)(71, 74)(164, 165)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20"),
            FilterModel(code = 603, stringId = R.string.filter_yellow, command = "@curve G(0, 0)(144, 166)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20"),
            FilterModel(code = 604, stringId = R.string.filter_pink, command = "@curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20"),
            FilterModel(code = 605, stringId = R.string.filter_blue, command = "@curve R(0, 0)(63, 101)(200, 84)(255, 255)G(0, 0)(86, 49)(180, 183)(255, 255)B(0, 0)(19, 17)(66, 41)(97, 92)(137, 156)(194, 211)(255, 255)RGB(0, 0)(82, 36)(160, 183)(255, 255) "),
            FilterModel(code = 606, stringId = R.string.filter_autumn, command = "@curve R(0, 0)(111, 130)(255, 255)G(0, 0)(141, 167)(255, 255)B(0, 0)(129, 173)(255, 255)RGB(0, 0)(168, 111)(255, 255)"),
            FilterModel(code = 607, stringId = R.string.filter_vintage_1, command = "@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40"),
            FilterModel(code = 608, stringId = R.string.filter_vintage_2, command = "@curve R(0, 0)(71, 74)(164, 165)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20"),
            FilterModel(code = 609, stringId = R.string.filter_vintage_3, command = "@curve R(0, 0)(99, 62)(154, 177)(255, 255) @pixblend overlay 0.358 0.867 0.882 1 40"),
            FilterModel(code = 610, stringId = R.string.filter_vintage_4, command = "@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)"),
            FilterModel(code = 611, stringId = R.string.filter_yellow_shadow, command = "@curve R(0, 0)(117, 95)(155, 171)(179, 225)(255, 255)G(0, 0)(94, 66)(155, 176)(255, 255)B(0, 0)(48, 59)(141, 130)(255, 224)"),
            FilterModel(code = 612, stringId = R.string.filter_amber, command = "@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)"),
            FilterModel(code = 701, stringId = R.string.filter_reverse, command = "@adjust hsv -0.7 -0.7 0.5 -0.7 -0.7 0.5 @pixblend ol 0.243 0.07059 0.59215 1 25"),
            FilterModel(code = 702, stringId = R.string.filter_saturated, command = "@adjust hsv 0.3 -0.5 -0.3 0 0.35 -0.2 @curve R(0, 0)(111, 163)(255, 255)G(0, 0)(72, 56)(155, 190)(255, 255)B(0, 0)(103, 70)(212, 244)(255, 255)"),
            FilterModel(code = 703, stringId = R.string.filter_saturated_darker, command = "@style haze 0.28 0.28 1 1 1"),
            FilterModel(code = 704, stringId = R.string.filter_blast, command = "@curve R(0, 4)(39, 103)(134, 223)(242, 255)G(0, 3)(31, 85)(68, 155)(131, 255)(219, 255)B(0, 3)(42, 110)(114, 207)(255, 255)"),
            FilterModel(code = 705, stringId = R.string.filter_contrast, command = "@curve R(17, 0)(37, 18)(75, 52)(238, 255)G(16, 0)(53, 32)(113, 92)(236, 255)B(16, 0)(80, 57)(171, 164)(235, 255)"),
            FilterModel(code = 801, stringId = R.string.filter_black_white_light, command = "@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)"),
            FilterModel(code = 802, stringId = R.string.filter_black_white_soft, command = "@adjust saturation 0 @adjust level 0 0.83921 0.8772"),
            FilterModel(code = 803, stringId = R.string.filter_black_white, command = "@adjust hsv -1 -1 -1 -1 -1 -1"),
            FilterModel(code = 804, stringId = R.string.filter_sepia, command = "@curve R(0, 64)(16, 13)(58, 128)(108, 109)(162, 223)(255, 255)G(0, 30)(22, 35)(42, 58)(56, 86)(70, 119)(130, 184)(189, 212)B(6, 36)(76, 157)(107, 192)(173, 229)(255, 255)"),
            FilterModel(code = 805, stringId = R.string.filter_enhance_color, command = "@adjust exposure 0.4 @adjust shadowhighlight 22 61 @adjust contrast 1.04 @adjust brightness -0.04"),
            FilterModel(code = 806, stringId = R.string.filter_enhance, command = "@adjust brightness -0.07 @adjust contrast 1.04 @adjust saturation 0.92 @adjust exposure 0.14 @adjust shadowhighlight 18 90 @adjust sharpen 4.51 1.4"),
            FilterModel(code = 807, stringId = R.string.filter_details, command = "@adjust sharpen 1.63 6.3"),
            FilterModel(code = 808, stringId = R.string.filter_sunset_1, command = "@adjust whitebalance 0.85 1.04"),
            FilterModel(code = 809, stringId = R.string.filter_sunset_2, command = "@adjust whitebalance 1 1.12 @adjust saturation 1.12"),
            FilterModel(code = 810, stringId = R.string.filter_ocean, command = "@adjust brightness 0.07 @adjust whitebalance -0.08 1 @adjust contrast 0.94 @pixblend lighten 10 10 255 40 100 @adjust brightness 0.17 @adjust exposure 0.2 @adjust shadowhighlight 35 39 @adjust level 0 0.96 0.99"),
            FilterModel(code = 811, stringId = R.string.filter_unfocus_1, command = "@adjust saturation 1.12 @adjust blur 0.02 1 @style haze 0.015 0.055 1 1 1 @adjust brightness 0.11 "),
            FilterModel(code = 812, stringId = R.string.filter_cyberpunk, command = "@style edge 0.15 1.15 @adjust brightness -0.06 @adjust contrast 1.04 @adjust saturation 1.04 @adjust exposure 0.08 @adjust level 0.07 0.86 1.04 @adjust sharpen 1.09 2.8"),
            FilterModel(code = 813, stringId = R.string.filter_coffee, command = "@adjust contrast 1.16 @adjust brightness -0.14 @adjust exposure -0.26 @adjust shadowhighlight 64 37 @adjust level 0.04 0.81 0.97 "),
            FilterModel(code = 814, stringId = R.string.filter_avocado, command = "@adjust hsv 0 -0.9 0 0 -0.4 -0.8 @adjust contrast 1.04 @adjust saturation 1.04 @adjust shadowhighlight 15 20 "),
            FilterModel(code = 901, stringId = R.string.orange_dots, command = "@pixblend dissolve 220 123 22 30 100"),
            FilterModel(code = 901, stringId = R.string.green_dots, command = "@pixblend dissolve 43 255 0 30 100"),
            FilterModel(code = 901, stringId = R.string.white_dots, command = "@pixblend dissolve 255 255 255 30 100"),
            FilterModel(code = 901, stringId = R.string.black_dots, command = "@pixblend dissolve 0 0 0 30 100"),
            FilterModel(code = 901, stringId = R.string.yellow_dots, command = "@pixblend dissolve 255 242 0 30 100"),
            FilterModel(code = 901, stringId = R.string.blue_dots, command = "@pixblend dissolve 0 0 255 30 100"),
            FilterModel(code = 901, stringId = R.string.red_dots, command = "@pixblend dissolve 255 34 0 30 100"),
            FilterModel(code = 998, stringId = R.string.confusion, command = "@adjust blur 0.45 10 @style edge 0.08 4.45 @adjust sharpen 1.9 1"),
            FilterModel(code = 999, stringId = R.string.overlap, command = "@style emboss 0.66 5 0.55 @adjust contrast 1.92 @adjust saturation 1.12 @adjust exposure 0.12 @adjust shadowhighlight -52 -49 @adjust whitebalance -0.03 0.97 "),
            FilterModel(code = 1000, stringId = R.string.filter_sketch, command = "#unpack @style sketch 0.9"),
            FilterModel(code = 1010, stringId = R.string.filter_print, command = "@style crosshatch 0.01 0.003 "),
            FilterModel(code = 1020, stringId = R.string.filter_print_colored, command = "@style halftone 1.2 "),
            FilterModel(code = 1040, stringId = R.string.filter_embroidery, command = "@style crosshatch 0.005 0.002"),
            FilterModel(code = 1050, stringId = R.string.filter_glass, command = "@style edge 0.25 1.6"),
            FilterModel(code = 1060, stringId = R.string.filter_glass_blast, command = "@adjust sharpen 10 2.3 @adjust brightness -0.44"),
            FilterModel(code = 1070, stringId = R.string.filter_interference_colored, command = "@style halftone 4.6"),
            FilterModel(code = 1080, stringId = R.string.filter_simmetric_interference, command = "@style polkadot 0.33"),
            FilterModel(code = 1090, stringId = R.string.filter_distortion_1, command = "@dynamic wave 14.75 7.5 0.1"),
            FilterModel(code = 1100, stringId = R.string.filter_distortion_2, command = "@dynamic wave -11.5 5 0.06"),
            FilterModel(code = 1110, stringId = R.string.filter_distortion_square, command = "@dynamic wave -20 3 0.1"),
            FilterModel(code = 1111, stringId = R.string.filter_distortion_4, command = "@dynamic wave -12.75 19 0.042"),
        )

        // Builds a marker whose code -2 and stringId -2 appear in no list entry, so none() never
        // equals any element of list(). This includes the normal entry at code -1, which also has
        // an empty command. hasCommand returns false here, the same as for the normal entry, so
        // only code, stringId or full equality separates the two. The stringId is a literal rather
        // than an R.string id, and calls to none() return values that are equal to one another.
        fun none() = FilterModel(code = -2, stringId = -2, command = "")
    }
}
