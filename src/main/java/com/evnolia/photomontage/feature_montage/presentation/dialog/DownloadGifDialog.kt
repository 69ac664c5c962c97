/*
 * Shows a dialog that lets the user scrub through the frames of a GIF held in the Tenor view
 * model's download state and save one frame as an image. While the state reports downloading, a
 * spinner replaces the preview. Otherwise the selected frame is drawn, or an empty placeholder
 * bitmap if there is none. A frame seek bar appears only once a GIF drawable exists, and it sends
 * each pick back through the view model. The done button saves the frame to a URI from
 * StorageUtils, passes that URI to the caller and then asks to close.
 */
package com.evnolia.photomontage.feature_montage.presentation.dialog

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.TenorViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CustomSeekBar
import com.evnolia.photomontage.feature_montage.utility.BitmapUtility
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils

/**
 * The dialog never hides itself. Visibility belongs to the caller, who is told through onDismiss
 * on an outside tap, on cancel, or after a save.
 */
@Composable
fun DownloadGifDialog(
    onDismiss: () -> Unit,
    onDone: (Uri) -> Unit,
    tenorViewModel: TenorViewModel,
    ) {

    Dialog(
        onDismissRequest = { onDismiss() }
    ) {
        // The state is read once per composition, so the preview, the seek bar and the done button
        // all work from the same snapshot of downloading, drawable and frame index.
        val state = tenorViewModel.stateDownload.value
        // The context is captured here because LocalContext can only be read during composition,
        // not inside the onClick lambda below.
        val context = LocalContext.current


        Card(
            modifier = Modifier
                .padding(start = 10.dp, end = 10.dp, top = 20.dp, bottom = 20.dp),
            shape = RoundedCornerShape(10.dp),
            elevation = 8.dp,
        ){

            Column(
                modifier = Modifier
                    .background(color = Color.Black),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally)
            {
                Text(text = stringResource(R.string.select_frame), modifier = Modifier.padding(vertical = 8.dp))

                Box(
                    modifier = Modifier
                        .height(200.dp)
                        .padding(vertical = 12.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {

                    if(state.downloading)
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    else {
                        // A missing drawable and a frame that comes back null both fall through to
                        // the placeholder, so the Image always gets a bitmap.
                        val image = state.selectedGifDrawable?.seekToFrameAndGet(state.selectedFrameIndex)
                        Image(
                            bitmap = (image?:BitmapUtility.createEmptyPlaceholder()).asImageBitmap(),
                            contentDescription = "Image of current frame",
                            modifier = Modifier
                                .height(200.dp)
                                .fillMaxWidth().align(Alignment.Center)

                        )

                    }
                }

                // frame picker, shown once a gif is loaded
                state.selectedGifDrawable?.let {
                    // The range is zero-based. A 10-frame GIF gives 0..9, and a single-frame GIF
                    // gives 0..0. The float from onChange is truncated by toInt, so 3.7 selects
                    // frame 3. Inside onChange, it refers to that float value, not to the
                    // drawable.
                    CustomSeekBar(
                        value = state.selectedFrameIndex.toFloat(),
                        titleId = R.string.frame,
                        range = 0f..(it.numberOfFrames-1).toFloat(),
                        0f,
                        showIntegerValue = true,
                        showingTitleUnderBar = false,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical= 10.dp),
                        onChange = {
                            tenorViewModel.selectGifFrame(it.toInt())
                        }
                    )
                }

                Row(
                    modifier = Modifier.padding(horizontal = 25.dp, vertical = 8.dp).fillMaxWidth(),
                    horizontalArrangement =  Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ){
                    // Cancel only dismisses. Nothing is saved and onDone is not called.
                    Button(
                        onClick = { onDismiss()},
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red),
                        content = { Text("Cancel") }
                    )

                    // The frame is fetched again from the same snapshot instead of reusing the
                    // preview bitmap. If there is no drawable or no frame, the tap does nothing
                    // and the dialog stays open.
                    Button(
                        onClick = {
                            val image = state.selectedGifDrawable?.seekToFrameAndGet(state.selectedFrameIndex)
                            image?.let {
                                val uri = StorageUtils.getDownloadedGifUri(context)
                                ImageUtility.saveFinalImage(it, uri, true)
                                // onDone gets the URI before onDismiss runs, so the caller has the
                                // saved image before being asked to close the dialog.
                                onDone(uri)
                                onDismiss()
                            }
                        },
                        content = { Text(stringResource(R.string.done))}
                    )

                }
            }}


    }



}
