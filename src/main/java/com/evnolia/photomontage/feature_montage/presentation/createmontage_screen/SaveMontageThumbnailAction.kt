/*
 * Decodes the image at a content Uri and writes it to a local file, which is prepared for editing
 * and then used to build the montage image, returning a Uri and Float pair through the caller's
 * Ref.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.app.Application
import android.graphics.ImageDecoder
import android.net.Uri

import com.evnolia.photomontage.feature_montage.utility.ImageUtility

import java.io.File

import kotlin.Pair
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.delay

/**
 * saveMontageThumbnailAction
 * Decode the base image, save it to the target file for edit
 * and store the montage image and its thumbnail data
 */
internal suspend fun saveMontageThumbnailAction(
    application: Application,
    imageUri: Uri,
    baseThumbFile: File,
    baseThumb: Ref.ObjectRef<Pair<Uri, Float>>
) {
    // decodeBitmap throws IOException on an unreadable source, and the exception propagates to the
    // caller.
    val bitmap =
        ImageDecoder.decodeBitmap(
            ImageDecoder.createSource(
                application.contentResolver, imageUri))
    ImageUtility.saveFinalImage(
        finalBitmap = bitmap, finalImageUri = Uri.fromFile(baseThumbFile))
    ImageUtility.initImagesForEdit(
        inputFile = baseThumbFile)
    // Suspends for 100 ms before the file is read back.
    delay(100)
    val imageAndThumbs = ImageUtility.saveImageForMontage(
        context = application,
        imageUri = Uri.fromFile(baseThumbFile),
        maxDimension = 450)
    // The function returns Unit, so the caller gets the result only through this element.
    baseThumb.element = Pair(imageAndThumbs.first, imageAndThumbs.second)
}
