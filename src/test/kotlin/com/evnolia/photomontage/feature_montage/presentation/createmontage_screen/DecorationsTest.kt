/*
 * Each test starts from the editor opened on a shared photo through the compose rule. It then acts
 * on CreateMontageViewModel directly or through the same callback objects, dialogs and touch
 * events the screens use. It checks the operations list and, for drawing, the pixels of a bitmap
 * that RenderingViewFactory renders at a fixed 1080x1920 layout. Pixel checks allow some colour
 * tolerance and count pixels over the photo's top-left quarter. Many view model calls change state
 * through launched updates, so idle and awaitUntil poll until those have landed before anything is
 * asserted.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.shareToEditor
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.feature_montage.domain.models.ShapeType
import com.evnolia.photomontage.feature_montage.domain.models.TextFontStyle
import com.evnolia.photomontage.feature_montage.domain.models.TextOverlayAlign
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base.CurrentStateUpdater
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base.RenderingViewFactory
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.WorkView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.ApplyPickedColor
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.BackgroundRectToggle
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.SelectFontAction
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.SelectingColor
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.TextEditViewNextTextAlign
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.TextEditViewNextTextStyle
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.TextEditViewTextSize
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.TypedTextUpdate
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.UpdateCurrentStateHandler
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ConfirmResetDeleteDialog
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.github.skydoves.colorpicker.compose.ColorEnvelope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Decorations on the sticker route: stickers, gallery images, text and shapes are added and styled
 * through CreateMontageViewModel and the TextEditView callbacks as the screens call them, land in
 * the editing state and are drawn into the final image the way BaseScreen's working view saves it.
 */
@RunWith(RobolectricTestRunner::class)
class DecorationsTest {
    /**
     * An empty rule sets no content itself; shareToEditor launches the activity, and the rule's
     * finders reach the compose UI the editor shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Set in openEditor before every test and shared by the helpers below.
     */
    private lateinit var activity: MainActivity
    private lateinit var vm: CreateMontageViewModel

    /**
     * A getter, so each read sees the operations list of the current editing state rather than a
     * copy taken earlier.
     */
    private val ops get() = vm.editingState.value.operations

    /**
     * True when at least one node carries the text, so awaitUntil can wait for a screen or sheet
     * to appear without failing on duplicates.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** The editor opened on a shared 400x300 photo (left half red, right half blue). */
    @Before
    fun openEditor() {
        val uri = TestSupport.imageFile("base.png")
        // shareToEditor returns the activity and its editor view model as a pair, destructured
        // into the two fields.
        compose.shareToEditor(uri).let { (a, v) -> activity = a; vm = v }
        // Stickers are read by several tests, so their packs must be listed before any test body
        // runs.
        TestSupport.awaitUntil { !vm.isLoading() && vm.assetsState.value.stickers.isNotEmpty() }
    }

    /** Lets the view model's launched state updates run. */
    private fun idle() = TestSupport.awaitUntil { !vm.isLoading() }

    /** The final image (or the base alone) as saveFinalImageAndShare gets it from BaseScreen's rendering view. */
    private fun finalImage(withOverlays: Boolean = true): Bitmap = RenderingViewFactory(activity).run {
        // Built from the view model's current editing state each call, so overlays changed since
        // an earlier render appear in the new bitmap.
        initView(vm.editingState.value, vm.state.value, CurrentStateUpdater(vm))
        // Without an exact measure and layout the view has no size to fit the photo into before
        // getFinalBitmap.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // With getOverlays false the result is the photo alone, which tests use as the baseline to
        // compare against.
        getFinalBitmap(getOverlays = withOverlays)!!
    }

    /** Pixels of [image] (in its top-left quarter, where new overlays land, or all) that satisfy [test]. */
    private fun count(image: Bitmap, topLeft: Boolean = false, test: (Int) -> Boolean): Int {
        // Counts pixels over x then y; for the 400x300 photo, topLeft scans 200x150, or 30000
        // pixels.
        var n = 0
        // Halving both bounds limits the scan to the top-left quarter.
        val d = if (topLeft) 2 else 1
        for (x in 0 until image.width / d) for (y in 0 until image.height / d) if (test(image.getPixel(x, y))) n++
        return n
    }

    /** Colour near [rgb]: the base image is drawn through a colour filter, so it is not exact. */
    private fun Int.near(rgb: Int) = Math.abs(Color.red(this) - Color.red(rgb)) < 40 &&
        Math.abs(Color.green(this) - Color.green(rgb)) < 40 && Math.abs(Color.blue(this) - Color.blue(rgb)) < 40

    /**
     * Loads the file behind a file Uri's path and returns its width and height, so saved files can
     * be compared by size.
     */
    private fun size(uri: Uri?) = ImageUtility.loadBaseBitmap(uri!!.path!!).let { it.width to it.height }

    @Test
    fun bundledStickerIsAddedFromItsPackAndDrawn() {
        // The three bundled packs are asserted in any order.
        assertEquals(setOf("hats", "people", "stuff"), vm.assetsState.value.sortedStickers.toSet())
        val path = vm.assetsState.value.getStickersForCategory("hats").first()
        assertTrue(path, path.startsWith("file:///android_asset/stickers/hats/"))

        vm.addSticker(path, activity)
        // addSticker completes asynchronously, so the test waits for a sticker operation to
        // appear.
        TestSupport.awaitUntil { ops.any { it.isSticker } }

        val sticker = ops.last()
        assertTrue(sticker.isSticker && sticker.isDraft)
        // A new sticker starts at 0.3 scale, and its bitmap keeps the asset's full size.
        assertEquals(0.3f, sticker.adjustProps.scale)
        val asset = ImageUtility.loadBaseBitmap(path, activity.assets)
        assertEquals(asset.width, sticker.bitmap!!.width)
        assertEquals(asset.width to asset.height, size(sticker.originalUri))
        assertEquals(asset.width to asset.height, size(sticker.thumbRenderingUri))
        // The shadow file is 80 px larger than the asset in each dimension.
        assertEquals(asset.width + 80 to asset.height + 80, size(sticker.shadowBitmapUri))

        val base = finalImage(withOverlays = false)
        val final = finalImage()
        // Overlays do not change the final image's size; it stays the photo's size.
        assertEquals(base.width to base.height, final.width to final.height)
        // the sticker covers part of the top-left quarter of the photo
        assertTrue(count(final, topLeft = true) { !it.near(Color.RED) } > count(base, topLeft = true) { !it.near(Color.RED) } + 1000)
    }

    @Test
    fun galleryImageIsAddedAsImageOverlayWithThumbAndShadowAndDrawn() {
        // A 2000x500 image, larger than the 1700 px the overlay keeps.
        val picked = TestSupport.imageFile("gallery.png", 2000, 500)

        vm.addImage(picked, activity)
        TestSupport.awaitUntil { ops.any { it.isImage } && !vm.isLoading() }

        val image = ops.last()
        assertTrue(image.isImage && image.isSelected && image.isDraft)
        // Scaled to 0.85 with its ratio kept: 2000x500 becomes 1700x425.
        assertEquals(1700 to 425, image.bitmap!!.width to image.bitmap!!.height)
        assertEquals(1700 to 425, size(image.originalUri))
        // The thumbnail is 450 px wide: 500*450/2000 = 112.5, stored as 112.
        assertEquals(450 to 112, size(image.thumbRenderingUri))
        assertEquals(1700, size(image.shadowBitmapUri).first)

        val final = finalImage()
        // The picked image (red | blue) lands at the top-left at 0.3 of the photo's width:
        // 120x30 px, so its blue half covers red photo pixels.
        assertTrue(final.getPixel(100, 10).near(Color.BLUE))
        // At x 20 the picked image's red half lies over red photo.
        assertTrue(final.getPixel(20, 10).near(Color.RED))
        // The overlay is only 30 px tall, so at y 60 the red photo shows.
        assertTrue(final.getPixel(100, 60).near(Color.RED))

        // StickerEditView's horizontal flip puts its blue half on the left
        image.adjustProps.toggleFlip(true)
        // The flip is applied to the overlay in place, and updateCurrentState pushes the change
        // into the editing state so the next render uses it.
        vm.updateCurrentState(image)
        idle()
        val flipped = finalImage()
        assertTrue(flipped.getPixel(20, 10).near(Color.BLUE))
        assertTrue(flipped.getPixel(100, 10).near(Color.RED))
    }

    @Test
    fun textIsTypedStyledThroughTextEditViewCallbacksAndDrawn() {
        vm.addTextOverlay()
        val text = vm.editingState.value.selectedOverlay
        assertTrue(text.isText)

        // Each callback object is invoked as the text editor would invoke it on its own event, and
        // each one updates the selected text through vm.
        TypedTextUpdate(vm)("Hi")
        SelectFontAction(vm, text, vm.assetsState.value.fontsList.first { it.endsWith("/DejaVuSerif.ttf") })()
        ApplyPickedColor(vm, text, mutableStateOf(SelectingColor.COLOR))(ColorEnvelope(ComposeColor.Green, "FF00FF00", true))
        TextEditViewTextSize(vm, text)(60f)
        // One step from the default alignment gives RIGHT, and one style step gives BOLD, as
        // asserted below.
        TextEditViewNextTextAlign(vm, text)()
        TextEditViewNextTextStyle(vm, text)()
        idle()

        val props = vm.editingState.value.selectedOverlay.textProps
        assertEquals("Hi", props.text)
        assertEquals("DejaVuSerif.ttf", props.fontName)
        // colorForRendering holds the picked green as an Android colour int.
        assertEquals(Color.GREEN, props.colorForRendering)
        assertEquals(60f, props.textSize)
        assertEquals(TextOverlayAlign.RIGHT, props.textAlign)
        assertEquals(TextFontStyle.BOLD, props.fontStyle)

        val final = finalImage()
        // right-aligned, the text ends at the photo's right edge
        assertTrue(count(final) { it.near(Color.GREEN) } > 50)
        // with no outline asked for, none is drawn
        assertEquals(0, count(final) { it.near(Color.WHITE) })

        // The SelectingColor state decides which property the picked colour sets; with BACKGROUND,
        // yellow becomes the box colour.
        ApplyPickedColor(vm, text, mutableStateOf(SelectingColor.BACKGROUND))(ColorEnvelope(ComposeColor.Yellow, "FFFFFF00", true))
        // The box is drawn only after the toggle, so the yellow count is checked on a new render.
        BackgroundRectToggle(vm, text)()
        idle()
        val boxed = finalImage()
        assertTrue(count(boxed) { it.near(Color.YELLOW) } > 500)
    }

    @Test
    fun textColourIsPickedInTheColourDialogOfTheProperties() {
        // Opens the decorations tool, then adds a text overlay and opens its properties panel,
        // waiting each time for the next label.
        compose.onNodeWithText("Decorations").performClick()
        TestSupport.awaitUntil { shown("Add sticker") }
        compose.onNodeWithText("Text").performClick()
        TestSupport.awaitUntil { shown("Properties") }
        compose.onNodeWithText("Properties").performClick()
        // the first icon button of the panel is the text colour
        compose.onAllNodesWithContentDescription("button Icon")[0].performScrollTo().performClick()
        TestSupport.awaitUntil { shown("Suggested colors") }

        // the sheet's close button, then the swatches of the photo's dominant colours (red, blue, ...)
        val blue = (vm.state.value as CreateMontageState).dominantColors[1]
        // Index 0 is the close button, so index 2 is the second swatch, the one for
        // dominantColors[1].
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[2].performClick()
        // The pick arrives through launched updates, so the test polls until the text colour
        // matches.
        TestSupport.awaitUntil { vm.editingState.value.selectedOverlay.textProps.textColor == blue }
        assertTrue(vm.editingState.value.selectedOverlay.isText)
    }

    @Test
    fun shapeIsAddedStyledAndDrawn() {
        vm.addShapeOverlay()
        val shape = vm.editingState.value.selectedOverlay
        assertEquals(ShapeType.RECT, shape.shapeProps.shape)

        // as ShapesEditView's shape list and colour picker do
        shape.shapeProps.changeShape(ShapeType.OVAL)
        // The shape's fill colour is set through its textProps.
        shape.textProps.changeColor("FF00FF00")
        vm.updateCurrentState(shape)
        idle()

        assertEquals(ShapeType.OVAL, vm.editingState.value.selectedOverlay.shapeProps.shape)
        val final = finalImage()
        assertTrue(count(final, topLeft = true) { it.near(Color.GREEN) } > 1000)
    }

    @Test
    fun tapSelectsDragMovesAndTwistRotatesAnOverlayOnTheWorkView() {
        // WorkView reads this step, so it is set before the sticker is added and the view is
        // built.
        vm.setNavigationStep(MontageStep.STICKER)
        vm.addSticker(vm.assetsState.value.getStickersForCategory("hats").first(), activity)
        TestSupport.awaitUntil { ops.any { it.isSticker } }
        val sticker = ops.last()
        // Unlike an added gallery image, an added sticker starts unselected, so the tap below is
        // what selects it.
        assertFalse(sticker.isSelected)
        val stickerVm = activity.hiltViewModel<StickerViewModel>()

        // as buildStickerWorkingView creates and updates it
        val view = WorkView(activity).apply {
            initViewModel(stickerVm)
            initView(vm.editingState.value, vm.state.value, UpdateCurrentStateHandler(vm))
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        val t = SystemClock.uptimeMillis()
        var dt = 0L
        // Sends one event with pointer ids 0 to n-1 built from x,y pairs; each call moves the
        // event time 50 ms further.
        fun touch(action: Int, vararg xy: Float) {
            dt += 50
            val n = xy.size / 2
            val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
            view.onTouchEvent(MotionEvent.obtain(t, t + dt, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }

        // The 317-px sticker is drawn from the photo's top-left corner (view 11,563): a tap selects it.
        touch(MotionEvent.ACTION_DOWN, 100f, 650f)
        idle()
        // The check is by identity: the selected overlay must be this same operation object, not a
        // copy.
        assertTrue(vm.editingState.value.selectedOverlay === sticker)
        assertTrue(stickerVm.state.value.userInteractingWithView)

        // A drag moves it by 125 photo pixels each way (100 view px at the 0.8 damping).
        touch(MotionEvent.ACTION_MOVE, 150f, 700f)
        touch(MotionEvent.ACTION_MOVE, 200f, 750f)
        touch(MotionEvent.ACTION_UP, 200f, 750f)
        idle()
        assertEquals(125f, sticker.rect.left)
        assertEquals(125f, sticker.rect.top)
        assertFalse(stickerVm.state.value.userInteractingWithView)

        // Two fingers on it (now at view 342..659, 894..1211) turning their line by 30 degrees rotate it.
        touch(MotionEvent.ACTION_DOWN, 430f, 1000f)
        // Pointer index 1 is packed into the action bits, so the second finger goes down at x 530
        // while the first stays at 430.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 430f, 1000f, 530f, 1000f)
        touch(MotionEvent.ACTION_MOVE, 430f, 1000f, 530f, 1000f)
        // Only the second finger moves: from (100,0) relative to the first to (86.6,50), which
        // turns the line by atan2(50, 86.6) = 30 degrees while its length stays 100.
        touch(MotionEvent.ACTION_MOVE, 430f, 1000f, 516.6f, 1050f)
        idle()
        assertEquals(30f, sticker.adjustProps.zRotation, 0.5f)
        // With the finger gap unchanged, the scale stays at 0.3.
        assertEquals(0.3f, sticker.adjustProps.scale, 0.01f)
    }

    @Test
    fun duplicateAddsAnOffsetCopyWithItsOwnFiles() {
        vm.addTextOverlay()
        val text = ops.last()
        Thread.sleep(2) // overlays are told apart by their creation time
        // The copy gets a new timestamp because of the sleep above.
        vm.duplicateOverlay(activity, text)
        idle()
        val textCopy = ops.last()
        assertNotEquals(text.timestamp, textCopy.timestamp)
        assertEquals(text.textProps, textCopy.textProps)
        // A text copy is placed 30 px to the right, and the copy becomes the selected overlay.
        assertEquals(30f, textCopy.rect.left - text.rect.left)
        assertTrue(textCopy.isSelected && !text.isSelected)

        vm.addImage(TestSupport.imageFile("gallery.png", 2000, 500), activity)
        TestSupport.awaitUntil { ops.any { it.isImage } && !vm.isLoading() }
        val image = ops.last()
        vm.duplicateOverlay(activity, image)
        TestSupport.awaitUntil { ops.count { it.isImage } == 2 && !vm.isLoading() }
        val imageCopy = ops.last()
        // An image copy is offset 70 px instead, and gets its own image files of the same sizes.
        assertEquals(70f, imageCopy.rect.left - image.rect.left)
        assertNotEquals(image.originalUri, imageCopy.originalUri)
        assertEquals(size(image.originalUri), size(imageCopy.originalUri))
        assertEquals(size(image.thumbRenderingUri), size(imageCopy.thumbRenderingUri))
        assertTrue(File(imageCopy.shadowBitmapUri!!.path!!).length() > 0)
        // Base, text, text copy, image and image copy make 5.
        assertEquals(5, ops.size)
    }

    @Test
    fun levelsMoveOverlaysAmongThemselvesAndByDrag() {
        vm.addTextOverlay(); Thread.sleep(2)
        vm.addShapeOverlay(); Thread.sleep(2)
        vm.addTextOverlay()
        // The list has the base photo first, then overlays in the order they were added.
        val (base, a, b, c) = ops.toList()
        assertTrue(vm.hasDecorations())

        // ChangeLevelOverlayView's arrows: the lowest overlay cannot go below the photo
        assertFalse(vm.overlayCanMoveToPreviousLevel(a))
        vm.moveOverlay(a, back = true)
        // Moving the lowest overlay back leaves the order unchanged.
        assertEquals(listOf(base, a, b, c), ops.toList())
        vm.moveOverlay(a, back = false)
        // Moving forward swaps a with the overlay above it.
        assertEquals(listOf(base, b, a, c), ops.toList())
        assertFalse(vm.overlayCanMoveToNextLevel(c))

        // EditLevelsView's drag reports the rows' keys (timestamps)
        vm.changeDecorationsLevel(c.timestamp.time, b.timestamp.time)
        // From base, b, a, c, dropping c's key on b's moves c into b's place and shifts b and a
        // up: base, c, b, a.
        assertEquals(listOf(base, c, b, a), ops.toList())
    }

    @Test
    fun resetOrDeleteConfirmedInTheTopBarDialogActsOnTheSelectedOverlay() {
        vm.addTextOverlay(); Thread.sleep(2)
        vm.addShapeOverlay()
        val (base, text, shape) = ops.toList()
        val stickerVm = activity.hiltViewModel<StickerViewModel>()
        // Marks the shape as the sticker screen's edited overlay.
        stickerVm.stateEditing.value = stickerVm.stateEditing.value.copy(id = shape.timestamp.time)
        vm.selectOverlay(text)
        // Moving the text off its start position is what makes it resettable.
        text.updatePosition(PointF(-50f, -50f))
        assertTrue(vm.editingState.value.selectedOverlayAndCanBeReset())

        // (reset, delete) flags of the dialog opened from the top bar
        val dialog = mutableStateOf(Pair(true, false))
        ConfirmResetDeleteDialog(dialog, vm, stickerVm)()
        // Reset puts the text back at left 0 and closes the dialog by clearing both flags.
        assertEquals(0f, ops[1].rect.left)
        assertEquals(Pair(false, false), dialog.value)

        dialog.value = Pair(false, true)
        ConfirmResetDeleteDialog(dialog, vm, stickerVm)()
        // Delete removes the selected text, not the shape the sticker screen was editing.
        assertEquals(listOf(base, shape), ops.toList())
        // After the delete the sticker screen's edited id is -1.
        assertEquals(-1L, stickerVm.stateEditing.value.id)
    }
}
