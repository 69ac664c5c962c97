package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

/** Default content type for lazy items: always null. */
class NullContentTypeLambda : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item gets the same content type.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
