/*
 * Models one layer of a photomontage: a base bitmap, an overlay (image, sticker, text, shape or
 * base-image selection) or a freehand drawing. The pair of operation and overlayOperation decides
 * the kind, and most helpers test that pair. Companion factories build each kind in DRAFT status
 * with a timestamp groupId and a starting scale, and finalizeStatus later moves it to FINAL.
 * Image-backed kinds keep a decoded bitmap that can be reloaded from originalUri, while their
 * thumbnail and shadow files stay as URIs that deleteResourcesIfNeeded removes. Position and
 * transforms live in rect and adjustProprieties, and initRect and initAdjustProprieties hold the
 * state that resetToOriginal restores.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.text.TextPaint
import android.util.SizeF

import com.evnolia.photomontage.feature_montage.utility.CanvasUtility
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.addPadding
import com.evnolia.photomontage.feature_montage.utility.bondingRect
import com.evnolia.photomontage.feature_montage.utility.duplicate
import com.evnolia.photomontage.feature_montage.utility.getColor
import com.evnolia.photomontage.feature_montage.utility.getFile
import com.evnolia.photomontage.feature_montage.utility.getMaxDim
import com.evnolia.photomontage.feature_montage.utility.size

import java.util.Date

data class WorkOpModel(
    var uid : Int? = null,
    var projectId : String = "",
    val operation : WorkOperation = WorkOperation.OVERLAY,
    val overlayOperation : WorkOverlayOperation = WorkOverlayOperation.DECORATION,

    var rect : RectF = RectF(),
    var initRect : RectF = RectF(),
    var status : OperationStatus = OperationStatus.DRAFT,
    var groupId : String = "",

    var originalUri : Uri? = null,
    var thumbRenderingUri : Uri? = null,
    var thumbRenderingScale : Float = 1f,
    var shadowBitmapUri : Uri? = null,
    val timestamp : Date = Date(),

    var selected : Boolean = false,
    var userCanInteract : Boolean = true,
    var userInteractOnlyWithThis : Boolean = false,
    var subjectMask : Boolean = false,
    var baseForCuttingImage: Boolean = false,

    var adjustProprieties: AdjustProprietiesModel = AdjustProprietiesModel(),
    var initAdjustProprieties: AdjustProprietiesModel = AdjustProprietiesModel(),

    var textProprietiesModel: TextProprietiesModel = TextProprietiesModel(),
    var shadowProprietiesModel: ShadowProprietiesModel = ShadowProprietiesModel(),
    var shapeProprietiesModel: ShapeProprietiesModel = ShapeProprietiesModel(),
){
    /**
     * Declared in the body rather than the constructor, so this and drawingModel are left out of
     * the generated equals, hashCode and copy. Two models that differ only in bitmap or drawing
     * still compare equal.
     */
    var bitmap : Bitmap? = null
    var drawingModel: DrawingModel = DrawingModel()

    val adjustProps: AdjustProprietiesModel get() {
        return adjustProprieties
    }
    val textProps: TextProprietiesModel get() {
        return textProprietiesModel
    }
    val shapeProps: ShapeProprietiesModel get() {
        return shapeProprietiesModel
    }
    val shadowProps: ShadowProprietiesModel get() {
        return shadowProprietiesModel
    }


    fun hasBitmap() = bitmap != null
    fun hasThumbUri() = thumbRenderingUri != null
    fun hasShadowUri() : Boolean {
        return shadowBitmapUri != null
    }

    /**
     * Only kinds accepted by shouldHaveBitmap load anything. Text, shape and drawing layers keep
     * their current bitmap. The double !! throws if originalUri or its path is null.
     */
    fun initBitmapForRendering(){
        if(shouldHaveBitmap()){
            bitmap = ImageUtility.loadBaseBitmap(this.originalUri!!.path!!)
        }
    }

    /**
     * Always decodes a fresh bitmap from disk and never touches the cached bitmap field. With
     * retrieveThumbnail the source is thumbRenderingUri, which must then be non-null.
     */
    fun retrieveOriginalBitmap(
        retrieveThumbnail: Boolean = false
    ) : Bitmap {
        val sourceUri = if(retrieveThumbnail) thumbRenderingUri else originalUri
        return ImageUtility.loadBaseBitmap(sourceUri!!.path!!)
    }


    /**
     * The 1x1 ARGB_8888 fallback is created on every call and never stored. Without
     * reloadIfNeeded, an image whose bitmap was cleared renders as that placeholder.
     */
    fun bitmapForRendering(
        reloadIfNeeded: Boolean = false
    ) : Bitmap {
        if(reloadIfNeeded && !hasBitmap()){
            initBitmapForRendering()
        }
        return this.bitmap ?: Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888)
    }

    /**
     * Shapes take their size from the bounds of the rendering path, not from a bitmap. A model
     * with no bitmap reports 1x1, so the size is never zero.
     */
    val bitmapSize: SizeF get() {
        if(isShape) return shapeProprietiesModel.renderingShapePath.bondingRect().size()
        if(bitmap == null) return SizeF(1f,1f)
        return SizeF(bitmap!!.width.toFloat(), bitmap!!.height.toFloat())
    }

    /**
     * Drawings report 0 unless requestRect is set, because fromFreeHandPath stores the path in
     * image coordinates and takes rect from the path's own bounds.
     */
    fun getX(requestRect: Boolean = false): Float {
        if(isDrawing && !requestRect) return 0f
        return this.rect.left
    }
    fun getY(requestRect: Boolean = false): Float {
        if(isDrawing && !requestRect) return 0f
        return this.rect.top
    }

    /*************HELPER FUNCTIONS*******************/
    val isDraft: Boolean get() {
        return status == OperationStatus.DRAFT
    }

    /**
     * Runs once per model. A model that is already FINAL keeps its existing groupId, even if a
     * different one is passed.
     */
    fun finalizeStatus(groupId: String) {
        if(status != OperationStatus.FINAL){
            status = OperationStatus.FINAL
            this.groupId = groupId
        }
    }

    val isFinal: Boolean get() {
        return status == OperationStatus.FINAL
    }

    val isDrawing: Boolean get() {
        return operation == WorkOperation.DRAWING
    }

    val isOverlay: Boolean get() {
        return operation == WorkOperation.OVERLAY
    }

    var isSelected: Boolean
        get() = selected
        /**
         * The JvmName is needed because the constructor property selected already produces a JVM
         * setter named setSelected, which would clash with this setter.
         */
        @JvmName("changeSelected") set(value) { selected = value }
    val isBaseBitmap: Boolean get() {
        return operation == WorkOperation.BASE_BITMAP
    }
    /**
     * Also true for overlays made by fromSubject with isSubject false, which use
     * BASE_IMAGE_SELECTION.
     */
    val isBaseLevel: Boolean get() {
        return operation == WorkOperation.BASE_BITMAP || overlayOperation == WorkOverlayOperation.BASE_IMAGE_SELECTION
    }
    /**
     * Text, shape and drawing layers are excluded. duplicate and initBitmapForRendering rely on
     * this test to decide whether a bitmap is needed.
     */
    fun shouldHaveBitmap(): Boolean{
        return isBaseBitmap || isSticker || isImage || isBaseImageSelection
    }


    fun clearBitmap(){
        bitmap = null
    }
    fun updateBitmap(newBitmap: Bitmap?) {
        bitmap = newBitmap
    }

    /**
     * Only left and top are shifted, and right and bottom keep their old values. Position reads go
     * through getX and getY, which read only left and top.
     */
    fun updatePosition(stickerOffset: PointF) {
        this.rect.left -= stickerOffset.x
        this.rect.top -= stickerOffset.y
    }

    /**
     * For text, builds a TextPaint from the text properties scaled by textSizeMult and hands
     * measuring to CanvasUtility. The typeface is applied only when a context is given. For other
     * kinds the other parameters are ignored, and the result is a rect at the origin sized to the
     * content.
     */
    fun getDrawingRect(
        baseInitPosition: PointF = PointF(0f,0f),
        maxWidth: Int = 0,
        textSizeMult: Float = 1f,
        withPosition: Boolean = true,
        context: Context? = null,
        coordinatesMultiplier: Float = 1f
    ) : RectF {
        if(isText){
            val textStrokePaint = TextPaint()
            textStrokePaint.textSize = textProprietiesModel.textSize * textSizeMult
            textStrokePaint.letterSpacing = textProprietiesModel.textLetterSpacing
            if(context != null) {
                textStrokePaint.typeface = textProprietiesModel.getRenderingTypeFace(context)
            }
            return CanvasUtility.measureTextOverlay(this,textStrokePaint,baseInitPosition,maxWidth,withPosition,coordinatesMultiplier,textSizeMult )

        }else {
            // Images and shapes get a padding of 45. Every other non-text kind gets 35.
            val padding = if(isImage || isShape) 45f else 35f
            if(isShape) return shapeProprietiesModel.renderingShapePath.bondingRect().run{
                RectF(0f,0f,this.width()+0f,this.height()+0f)
            }.apply { addPadding(padding) }
            return RectF(0f, 0f, bitmapSize.width+0f, bitmapSize.height+0f).apply { addPadding(padding) }
        }
    }

    /**
     * Divides maxBaseDimen by the larger dimension of targetSize, or of bitmapSize when targetSize
     * is null, then multiplies by the user scale. For example, maxBaseDimen 1000, a size of
     * 2000x500 and scale 0.3 give 0.5 × 0.3 = 0.15 for images and subject masks. Every other kind
     * raises the ratio to at least 1, giving 1 × 0.3 = 0.3.
     */
    fun getScaleWithBaseScale(maxBaseDimen : Number,targetSize: SizeF? = null): Float {
        return if(isImage){
            (maxBaseDimen.toFloat()/(targetSize ?: bitmapSize).getMaxDim()) * adjustProprieties.scale
        }else if(isOverlay && subjectMask){
            (maxBaseDimen.toFloat()/(targetSize ?: bitmapSize).getMaxDim()) * adjustProprieties.scale
        } else (maxBaseDimen.toFloat()/(targetSize ?: bitmapSize).getMaxDim()).coerceAtLeast(1f) * adjustProprieties.scale
    }

    /**
     * Makes a copy for history. The rect and initRect are duplicated and the nested property
     * models are copied, but the same Bitmap object is shared. The selection flags, interaction
     * flags, baseForCuttingImage and drawingModel are not carried over and start at their
     * defaults. The uid is kept only when includeId is set.
     */
    fun getForSnapshot(
        includeId: Boolean = false
    ) : WorkOpModel {
        return with(this){
             WorkOpModel(
                 uid = if(includeId) this.uid else null,
                projectId = this.projectId,
                operation = this.operation,
                overlayOperation = this.overlayOperation,
                rect = this.rect.duplicate(),
                initRect = this.initRect.duplicate(),
                status = status,
                groupId = groupId,
                originalUri = originalUri,
                thumbRenderingUri = thumbRenderingUri,
                 thumbRenderingScale = thumbRenderingScale,
                 shadowBitmapUri = shadowBitmapUri,
                 timestamp = timestamp,
                 subjectMask = subjectMask,
                 adjustProprieties = adjustProprieties.copy(),
                 initAdjustProprieties = initAdjustProprieties.copy(),
                 textProprietiesModel = textProprietiesModel.copy(),
                 shadowProprietiesModel = shadowProprietiesModel.copy(),
                 shapeProprietiesModel = shapeProprietiesModel.copy()
            ).also {
                 it.bitmap = bitmap
             }
        }
    }

    /**
     * Compares only geometry and the nested property models. Status, URIs and bitmap are ignored.
     * getDrawingRect is called with its defaults, so text is measured without a context or
     * typeface on both sides.
     */
    fun hasSamePropertiesAs(other: WorkOpModel) : Boolean {
        return rect == other.rect &&
                getDrawingRect() == other.getDrawingRect() &&
                textProprietiesModel == other.textProps &&
                shapeProprietiesModel == other.shapeProps &&
                adjustProprieties == other.adjustProps &&
                shadowProprietiesModel == other.shadowProps
    }


    /*************ISTATE FUNCTIONS******************/
    val isText: Boolean get() {
        return overlayOperation == WorkOverlayOperation.TEXT
    }

    /**
     * Tests the longer side of currentRect multiplied by newScale against the limits 2 and 4000.
     * For a 500x300 rect, a scale of 0.004 gives 2 and a scale of 8 gives 4000, and both are
     * refused. A scale of 2 gives 1000, which is allowed.
     */
    fun cannotScaleUpOrDown(
        newScale: Float,
        currentRect: RectF
    ) = with(currentRect.width().coerceAtLeast(currentRect.height()) * newScale){
        this <= 2 || this >= 4000
    }

    /**
     * Text uses the shadow color unchanged. Every other kind keeps the red, green and blue values
     * but forces the alpha to 20/255, making a faint shadow.
     */
    val shadowColorForRendering: Int get() {
        return if(isText){
             (shadowProprietiesModel.shadowColor.getColor())
        }else {
            val color = Color.valueOf(shadowProprietiesModel.shadowColor.getColor())
            Color.argb(20f / 255f, color.red(), color.green(), color.blue())
        }
    }

    val isShape: Boolean get() {
        return overlayOperation == WorkOverlayOperation.SHAPE
    }

    val isImage: Boolean get() {
        return overlayOperation == WorkOverlayOperation.IMAGE
    }
    /**
     * Both conditions are needed, because base bitmaps and drawings also leave overlayOperation at
     * DECORATION.
     */
    val isSticker: Boolean get() {
        return overlayOperation == WorkOverlayOperation.DECORATION && operation == WorkOperation.OVERLAY
    }
    val isBaseImageSelection: Boolean get() {
        return overlayOperation == WorkOverlayOperation.BASE_IMAGE_SELECTION
    }

    /**
     * Decodes the shadow file from disk on each call. It throws if shadowBitmapUri or its path is
     * null.
     */
    fun readShadowBitmap() : Bitmap {
        return ImageUtility.loadBaseBitmap(shadowBitmapUri!!.path!!)
    }


    fun discardTransformations() {
        adjustProprieties.discardTransformations()
    }

    /**
     * Shows only the file name after the last slash of the original path, or null when there is no
     * URI.
     */
    override fun toString() = "$uid; $operation $overlayOperation; pathFile: ${originalUri?.path?.substringAfterLast("/")}"


    /**
     * The original file is deleted whenever a path is present. The thumbnail and shadow files are
     * deleted only when their URIs are set.
     */
    fun deleteResourcesIfNeeded() {
        originalUri?.path?.getFile()?.delete()
        if(hasThumbUri()) thumbRenderingUri?.path?.getFile()?.delete()
        if(hasShadowUri()) shadowBitmapUri?.path?.getFile()?.delete()
    }

    /**
     * Builds a clone in DRAFT status with a fresh timestamp groupId and no uid or projectId. The
     * clone takes the file URIs passed in and does not reuse this model's URIs. For kinds that
     * should have a bitmap, the bitmap argument must be non-null, otherwise !! throws.
     */
    fun duplicate(
        bitmap: Bitmap? = null,
        uri: Uri? = null,
        thumbRenderingUri: Uri? = null,
        shadowUri: Uri? = null
    ) : WorkOpModel {
        return with(this){
             WorkOpModel(
                 operation = operation,
                 overlayOperation = overlayOperation,
                 rect = rect.duplicate().let {
                     // Offsets the clone so it does not sit exactly on the source. Text and shapes
                     // move by 30, subject masks stay in place, and everything else moves by 70.
                     it.left = it.left + if(isText || isShape) 30f else { if(subjectMask) 0f else 70f }
                     it.top = it.top + if(isText || isShape) 30f else { if(subjectMask) 0f else 70f }
                     it
                 },
                 initRect = initRect.duplicate(),
                 adjustProprieties = adjustProprieties.copy(),
                 initAdjustProprieties = initAdjustProprieties.copy(),
                 textProprietiesModel = textProprietiesModel.copy(),
                 shapeProprietiesModel = shapeProprietiesModel.copy(),
                 shadowProprietiesModel = shadowProprietiesModel.copy(),
                 status = OperationStatus.DRAFT,
                 groupId = Date().time.toString(),
                 originalUri = uri,
                 thumbRenderingUri = thumbRenderingUri,
                 shadowBitmapUri = shadowUri,
                 thumbRenderingScale = thumbRenderingScale,
                 subjectMask = subjectMask
             ).also {
                if(shouldHaveBitmap()){
                    it.bitmap = bitmap!!
                }
            }
        }
    }

    fun toggleUserCanInteract() {
        userCanInteract = !userCanInteract
    }
    fun changeUserInteractOnlyWithThis(interact: Boolean) {
        userInteractOnlyWithThis = interact
    }

    fun setNewAdjustProprieties(savedImageEditDefault: AdjustProprietiesModel) {
        adjustProprieties.initWithOtherForImageEdits(savedImageEditDefault)
    }

    /**
     * Replaces the current rect and adjustProprieties with copies of the initial ones, so later
     * edits do not change the stored initial state. canBeReset becomes false right after this
     * call.
     */
    fun resetToOriginal(){
        rect = initRect.duplicate()
        adjustProprieties = initAdjustProprieties.copy()
    }

    /**
     * RectF and the property models are compared by value here, so any move or adjustment away
     * from the initial state counts as resettable.
     */
    fun canBeReset() =  rect != initRect || adjustProprieties != initAdjustProprieties

    val imageBorderPercentage: SizeF get() {
        // Turns the text stroke size, given as a percentage, into the fraction that remains. A
        // stroke size of 10 gives 0.9 for both width and height.
        return SizeF( (1f - ((textProps.textStrokeSize)/100f)),( 1f - ((textProps.textStrokeSize)/100f)))
    }

    /**
     * Takes the border percentage from targetBase when one is given, but always takes the size
     * from this model. For a 1000x800 bitmap with a percentage of 0.9, the result is (1000 −
     * 900)/2 = 50 by (800 − 720)/2 = 40.
     */
    fun getExternalBorderSize(targetBase : WorkOpModel? = null): SizeF{
        with(targetBase ?: this){
            return SizeF(
                (this@WorkOpModel.bitmapSize.width - (this@WorkOpModel.bitmapSize.width * this.imageBorderPercentage.width))/2f,
                (this@WorkOpModel.bitmapSize.height - (this@WorkOpModel.bitmapSize.height * this.imageBorderPercentage.height))/2f
            )
        }
    }

    fun initialAdjustProprieties(initAdjustProprieties: AdjustProprietiesModel) {
        this.initAdjustProprieties.initWithOtherForImageEdits(initAdjustProprieties)
    }


    companion object {

        /**
         * Image overlays start at scale 0.3 and keep the decoded bitmap that was passed in, so no
         * load from originalUri is needed.
         */
        fun fromImage(
            bitmap: Bitmap,
            thumbRenderingUri: Uri,
            originalUri: Uri,
            thumbRenderingScale: Float,
            shadowUri: Uri
        ) : WorkOpModel{

            return WorkOpModel(
                operation = WorkOperation.OVERLAY,
                overlayOperation = WorkOverlayOperation.IMAGE,
                rect = RectF(),
                initRect = RectF(),
                status = OperationStatus.DRAFT,
                groupId = Date().time.toString(),
                originalUri = originalUri,
                thumbRenderingUri = thumbRenderingUri,
                thumbRenderingScale = thumbRenderingScale,
                shadowBitmapUri = shadowUri,
                adjustProprieties = AdjustProprietiesModel(
                    scale = 0.3f
                ),
                initAdjustProprieties = AdjustProprietiesModel(
                    scale = 0.3f
                )
            ).also {
                it.bitmap = bitmap
            }
        }

        /**
         * Text layers start at scale 1 and have no bitmap. Their size comes from measuring the
         * text in getDrawingRect.
         */
        fun fromText(
            text: String
        ) : WorkOpModel {
            return WorkOpModel(
                operation = WorkOperation.OVERLAY,
                overlayOperation = WorkOverlayOperation.TEXT,
                rect = RectF(),
                initRect = RectF(),
                status = OperationStatus.DRAFT,
                groupId = Date().time.toString(),
                adjustProprieties = AdjustProprietiesModel(
                    scale = 1f
                ),
                initAdjustProprieties = AdjustProprietiesModel(
                    scale = 1f
                ),
                textProprietiesModel = TextProprietiesModel(
                    text = text
                )
            ).also {
                it.bitmap = null
            }

        }

        /**
         * Shapes start as a RECT at scale 0.3, and their size comes from the rendering path rather
         * than a bitmap.
         */
        fun shape() : WorkOpModel {
            return WorkOpModel(
                operation = WorkOperation.OVERLAY,
                overlayOperation = WorkOverlayOperation.SHAPE,
                rect = RectF(),
                initRect = RectF(),
                status = OperationStatus.DRAFT,
                groupId = Date().time.toString(),
                adjustProprieties = AdjustProprietiesModel(
                    scale = 0.3f
                ),
                initAdjustProprieties = AdjustProprietiesModel(
                    scale = 0.3f
                ),
                shapeProprietiesModel = ShapeProprietiesModel(ShapeType.RECT)
            ).also {
                it.bitmap = null
            }
        }

        fun fromSticker(
            bitmap: Bitmap,
            uri : Uri,
            thumbRenderingUri : Uri,
            thumbRenderingScale: Float,
            shadowUri: Uri
        ) : WorkOpModel {

            // overlayOperation is left at its DECORATION default, which together with OVERLAY
            // makes isSticker true.
            return WorkOpModel(
                operation = WorkOperation.OVERLAY,
                rect = RectF(),
                initRect = RectF(),
                status = OperationStatus.DRAFT,
                groupId = Date().time.toString(),
                originalUri = uri,
                thumbRenderingUri = thumbRenderingUri,
                thumbRenderingScale = thumbRenderingScale,
                shadowBitmapUri = shadowUri,
                adjustProprieties = AdjustProprietiesModel(
                    scale = 0.3f
                ),
                initAdjustProprieties = AdjustProprietiesModel(
                    scale = 0.3f
                ),
            ).also {
                it.bitmap = bitmap
            }

        }

        fun fromBaseBitmapOperation(
            bitmap: Bitmap,
            originalUri: Uri,
            thumbRenderingUri : Uri,
            thumbRenderingScale: Float,
            isDraft : Boolean = false,
            isForCutImage : Boolean = false
        ) : WorkOpModel {

            // The base layer is FINAL at once unless isDraft is set. It has no shadow URI, so
            // hasShadowUri is false for it.
            return WorkOpModel(
                operation = WorkOperation.BASE_BITMAP,
                rect = RectF(),
                initRect = RectF(), 
                status = if(isDraft) OperationStatus.DRAFT else OperationStatus.FINAL,
                groupId = Date().time.toString(),
                originalUri = originalUri,
                thumbRenderingUri = thumbRenderingUri,
                thumbRenderingScale = thumbRenderingScale,
                baseForCuttingImage = isForCutImage
            ).also {
                it.bitmap = bitmap
            }
        }

        fun fromFreeHandPath(
            path: Path,
            displayableBlemishCircle: Float,
            scale: Float,
            canvasPosition: PointF,
            offsetCanvas: PointF,
            scaleFromOriginal: SizeF,
            isLasso: Boolean,
            subjectDetectionId: Int? = null,
            eraseOperation : Boolean = false,
            isBaseRectForImageSelection : Boolean = false,
            initialBitmapForImageSelection : Bitmap? = null,
            initialOverlayForImageSelection : WorkOpModel? = null
        ) : WorkOpModel {

            // When the drawing is not tied to a subject detection, the caller's path is resampled
            // every 1 unit of its length into image coordinates. Each point is shifted by
            // offsetCanvas minus canvasPosition, multiplied by scaleFromOriginal and divided by
            // scale. For example, the point (100,50) with canvasPosition (20,10), no offset, a
            // scaleFromOriginal of 2 and a scale of 0.5 becomes (320,160).
            if(subjectDetectionId == null) {
                val controlledPath = Path()

                val pm = PathMeasure(path, false)
                val accuracy = 1f
                val pathLength = pm.length

                var distance = 0f
                val aCoordinates = FloatArray(2)
                val aTan = FloatArray(2)


                while (distance < pathLength) {
                    pm.getPosTan(distance, aCoordinates, aTan)

                    val newX =
                        aCoordinates[0] + (-canvasPosition.x + offsetCanvas.x)
                    val newY =
                        aCoordinates[1] + (-canvasPosition.y + offsetCanvas.y)

                    val xForOriginalImg = newX * scaleFromOriginal.width
                    val yForOriginalImg= newY * scaleFromOriginal.height

                    val x = xForOriginalImg / scale
                    val y = yForOriginalImg / scale

                    // The first sample starts the path and every later sample adds a straight
                    // segment to it. A zero-length path produces no samples, so the result is
                    // empty.
                    if (distance == 0f) {
                        controlledPath.moveTo(x, y)
                    } else {
                        controlledPath.lineTo(x, y)
                    }
                    distance += accuracy
                }
                if (isLasso) controlledPath.close()

                // The caller's Path object is overwritten in place and is then stored in
                // drawingModel, so the caller sees the converted coordinates.
                path.reset()
                path.addPath(controlledPath)
            }


            // The rect is taken from the bounds of the path after conversion. A subject detection
            // id becomes the groupId and sets subjectMask. Otherwise the groupId is a timestamp.
            return WorkOpModel(
                operation = WorkOperation.DRAWING,
                overlayOperation = WorkOverlayOperation.DECORATION,
                rect = RectF().apply { path.computeBounds(this, true) },
                initRect = RectF(),
                status = OperationStatus.DRAFT,
                groupId = subjectDetectionId?.toString().orEmpty().ifEmpty { Date().time.toString() },
                subjectMask = subjectDetectionId != null,
                adjustProprieties = if(initialOverlayForImageSelection != null){
                    AdjustProprietiesModel()
                }else{
                    AdjustProprietiesModel(
                        scale = scale
                    )
                },
                initAdjustProprieties = if(initialOverlayForImageSelection != null){
                    AdjustProprietiesModel()
                }else{
                    AdjustProprietiesModel(
                        scale = scale
                    )
                },
                shapeProprietiesModel = if(initialOverlayForImageSelection != null){
                    ShapeProprietiesModel()
                }else{
                    ShapeProprietiesModel(ShapeType.RECT)
                }
            ).also {
                it.drawingModel.path = path
                it.drawingModel.isLasso = isLasso
                it.drawingModel.pathRadius = displayableBlemishCircle
                it.drawingModel.eraseOperation = eraseOperation
                it.drawingModel.isBaseRectForImageSelection = isBaseRectForImageSelection
                it.drawingModel.initialOverlayForImageSelection = initialOverlayForImageSelection
                it.bitmap = initialBitmapForImageSelection
            }
        }

        fun fromSubject(
            bitmap: Bitmap,
            thumbRenderingUri : Uri,
            originalUri : Uri,
            thumbRenderingScale : Float,
            shadowUri : Uri,
            scale: Float,
            isSubject: Boolean = false,
            savingWithOutSubjectCoords: PointF
        ) : WorkOpModel {

            return WorkOpModel(
                operation = WorkOperation.OVERLAY,
                overlayOperation = if(isSubject)WorkOverlayOperation.DECORATION else WorkOverlayOperation.BASE_IMAGE_SELECTION,
                rect = RectF(),
                initRect = RectF(),
                status = OperationStatus.DRAFT,
                groupId = Date().time.toString(),
                originalUri = originalUri,
                thumbRenderingUri = thumbRenderingUri,
                thumbRenderingScale = thumbRenderingScale,
                shadowBitmapUri = shadowUri,
                subjectMask = true,
                adjustProprieties = AdjustProprietiesModel(
                    scale = scale
                ),
                initAdjustProprieties = AdjustProprietiesModel(
                    scale = scale
                )
            ).also {model->
                model.bitmap = bitmap
                // Only left and top are set, for both rect and initRect, so a reset returns the
                // layer to these coordinates. Right and bottom stay at 0.
                model.rect.left = savingWithOutSubjectCoords.x
                model.rect.top = savingWithOutSubjectCoords.y
                model.initRect.left = savingWithOutSubjectCoords.x
                model.initRect.top = savingWithOutSubjectCoords.y
            }

        }
    }
}
