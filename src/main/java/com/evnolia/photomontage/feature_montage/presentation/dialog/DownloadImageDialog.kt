/*
 * Shows a modal card with Cancel and Done buttons that hands back an image downloaded through the
 * given view model. Done reads downloadedUri from the view model's download state, passes it to
 * onDone, then closes through onDismiss. Cancel and dismiss requests from outside the card only
 * call onDismiss.
 */
package com.evnolia.photomontage.feature_montage.presentation.dialog

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.PixabayViewModel

@Composable
fun DownloadImageDialog(
    onDismiss: () -> Unit,
    onDone: (Uri) -> Unit,
    pixabayViewModel: PixabayViewModel
){

    Dialog(
        onDismissRequest = { onDismiss() }
    ){
        // The Done click lambda captures this value, so it sees the state from the latest
        // composition, not a fresh read at tap time.
        val state = pixabayViewModel.stateDownload.value

        Card(modifier = Modifier
            .padding(top = 20.dp, bottom = 20.dp, start = 10.dp, end = 10.dp),
            shape = RoundedCornerShape(10.dp),
            elevation = 8.dp) {
            Column {
                Row {
                    TextButton(onClick = { onDismiss() }) {
                        Text(text = "Cancel")
                    }
                    // Only hand the image back once the download has produced a uri
                    TextButton(onClick = {
                        state.downloadedUri?.let { uri ->
                            onDone(uri)
                            // onDone runs before onDismiss, so the caller has the uri before
                            // closing; with no uri, Done does nothing.
                            onDismiss()
                        }
                    }) {
                        Text(text = "Done")
                    }
                }
            }
        }

    }

}
