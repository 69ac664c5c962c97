package com.evnolia.photomontage.feature_montage.utility

/**
 * Holds shared compile-time settings: pixel limits for images, overlays, stickers, thumbnails and
 * exports, and animation durations. It also holds folder names, navigation argument keys, a text
 * gradient palette, spacing and skew factors, and the keys and base addresses for the image
 * services. It has no behavior apart from the two address getters at the end.
 */
object Constants {

    const val ROOM_LIST_SEPARATOR = "_*_"

    const val MAX_SUBJECT_IMG_DIMS = 2000
    /**
     * Declared as a Float, unlike the Int limits around it, so it can be used in float math
     * without conversion.
     */
    const val MAX_EXTRA_DRAWING_DIMS = 300f

    const val MIN_OVERLAY_DIMEN = 2
    const val MAX_OVERLAY_DIMEN = 4000
    const val MAX_BASE_IMG_DIMS = 4000
    const val MAX_OVERLAY_IMG_DIMS = 1700

    const val MAX_OVERLAY_IMG_THUMB_DIMS = 450
    const val MAX_OVERLAY_BASE_IMG_THUMB_DIMS = 450

    const val MAX_OVERLAY_STICKER_DIMS = 650

    const val EXPORTING_LOW_QUALITY_DIMS = 1050
    const val MAX_THUMB_IMG_DIMS = 1700
    const val CROP_WITH_AI_LIMIT_DIMS = 500

    const val SCREEN_TRANSITION_DURATION = 300
    const val CANVAS_ANIM = 300L
    const val CANVAS_ANIM_LONG = 400L
    const val MAX_FREE_USER_EDITS_COUNT = 2

    const val SHADERS_FILES_DIR = "shaders"
    const val FONT_FILES_DIR = "fonts"
    const val USER_PROJECTS_DIR = "projects"
    const val CUTS_FILES_DIR = "cuts"
    const val MODELS = "models"
    const val EXTRA_FILES_DIR = "extra"

    const val IS_NO_PROJECT_SNAPSHOT = "IS_NO_PROJECT_SNAPSHOT"

    const val IMG_THUMB_ID = "_THUMB"

    const val CREATE_MONTAGE_URI_PAR = "imgUri"
    const val CREATE_MONTAGE_FEATURE_PAR = "featureSelected"
    const val PROJECT_ID_PAR = "project:"

    /**
     * Each entry holds three color strings, and in the shown entries only the first of each
     * carries a leading #.
     */
    val TEXT_GRADIENTS_ARRAY = listOf(
        listOf("", "", ""), //off
        listOf("#FFFFFF", "F97C3C", "8446CC"),
        listOf("#FF00FF", "F97C4C", "8443CC"),
        listOf("#D9D9D9", "AAAAAA", "737373"),
        listOf("#F05656", "AB3232", "700E0E"),
        listOf("#FFBB7C", "CD6B10", "B25500"),
        listOf("#FFF27C", "DDCF4D", "B1A21A"),
        listOf("#7FFF43", "5AD321", "40A90F"),
        listOf("#19F9DF", "21D7C2", "09A390"),
        listOf("#128DFF", "1575CE", "0E5595"),
        listOf("#212BFF", "1D26DB", "00046C"),
        listOf("#A20AFF", "8213C6", "470072"),
        listOf("#FF12CB", "C1119A", "950174"),
        listOf("#F42121", "D22CAD", "6018A9"),
        listOf("#8D21FB", "280BDA", "0094D4"),
        listOf("#09B5FF", "0DD9A8", "12E100"),
        listOf("#12E100", "C1E100", "E17900"),
        listOf("#000000", "E10000", "E79029"),
    )

    /**
     * In the #AARRGGBB form, the leading 00 alpha makes this fully transparent.
     */
    const val TRANSPARENT_HEX = "#00FFFFFF"
    const val DK_GRAY_HEX = "#0d0d0d"


    const val BASE_IMG_SKEW_MULT = 30f
    const val TEXT_MAX_LETTER_SPACING = 3f
    const val TEXT_MAX_LINE_SPACING = 4f
    const val STICKER_SKEW_MULT = 5f

    const val TENOR_KEY = "YOUR_TENOR_API_KEY"
    const val PIXABAY_KEY = "YOUR_PIXABAY_API_KEY"

    /** Base addresses of the image services; the system properties pixabay.api / tenor.api point them at another host. */
    val PIXABAY_API: String get() = System.getProperty("pixabay.api", "https://pixabay.com/api/")
    /**
     * Both getters call System.getProperty on every read, so a property set at runtime affects
     * later reads.
     */
    val TENOR_API: String get() = System.getProperty("tenor.api", "https://tenor.googleapis.com/v2/")

}
