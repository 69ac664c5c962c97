/*
 * Shows one project's saved image with buttons to share it, save it to Pictures and, when a view
 * model is given, edit or delete it. ShareModalLayout keeps two pieces of remembered state: the
 * project waiting for delete confirmation, and a flag that blocks overlapping share attempts.
 * Share and save run in coroutines on Dispatchers.IO and switch to Dispatchers.Main for toasts.
 * Free users share a low-quality copy written to a separate path, and they see
 * ExportMaxSizeSwitch, which only starts the purchase flow. Deleting goes through a confirmation
 * dialog and editing navigates to the montage creation screen, and both call dismissCallback.
 */
package com.evnolia.photomontage.feature_montage.presentation.commons

import android.annotation.SuppressLint
import android.content.Intent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.ui.res.stringResource
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.main_screen.RequiringProFeature
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController

import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.ProjectEvent
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.projects_screen.ProjectsViewModel
import com.evnolia.photomontage.feature_montage.presentation.utils.Screen
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.ToastUtility
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import com.evnolia.photomontage.feature_montage.utility.getFile

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Modal body for a single project: when project is null only an empty Column is drawn, and when
 * viewModel is null the edit and delete row and the delete dialog's effect are absent;
 * dismissCallback is invoked after a confirmed delete and before navigating to edit.
 */
@SuppressLint("SuspiciousIndentation")
@Composable
fun ShareModalLayout(
    project: ProjectModel?,
    navHostController: NavHostController,
    viewModel: ProjectsViewModel? = null,
    dismissCallback: () -> Unit = {}
){
    // Non-null means the delete confirmation dialog is open for that project; it is set only by
    // the Delete button and cleared by dismissing, Cancel, or Delete.
    val openDialogId = remember { mutableStateOf<ProjectModel?>(null) }
    val context = LocalContext.current
    // True while a share is being prepared, so a second tap returns early instead of writing the
    // file and opening the chooser twice.
    val sharingImage = remember { mutableStateOf(false) }


    //ALERT DIALOG
    //------------
    if (openDialogId.value != null) {
        AlertDialog(
            onDismissRequest = { openDialogId.value = null },
            confirmButton = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    Button(
                        onClick = { openDialogId.value = null },
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red)
                    ) { Text(stringResource(R.string.cancel)) }
                    Spacer(modifier = Modifier.padding(start = 30.dp))
                    // If openDialogId became null before the click, return@Button leaves the
                    // lambda without closing the dialog or calling dismissCallback; the later !!
                    // is reached only after that elvis check passed.
                    Button(onClick = {
                        if (viewModel != null) {
                            // The event carries both the project and its image path, so the
                            // handler gets the file location computed here from the context.
                            viewModel.onEvent(ProjectEvent.DeleteProject(
                                openDialogId.value ?: return@Button,
                                StorageUtils.getProjectImagePath(context, openDialogId.value!!),
                            ))
                        }
                        openDialogId.value = null
                        dismissCallback()
                    }) { Text(stringResource(R.string.delete)) }
                }
            },
            title = { Text(stringResource(R.string.delete_project)) },
            text = { Text(stringResource(R.string.do_you_want_to_delete_project)) },
            backgroundColor = Color.Black,
        )
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // IMAGE
        //------
        if (project != null) {
            // The millisecond timestamp gives new memory and disk cache keys on every
            // recomposition, and the disk cache is disabled, so Coil reads the file again instead
            // of showing a cached image of an older version.
            val key = Date().time.toString()
            LogUtility.log("ShareModalLayout", project.toString())
            val imageRequest = ImageRequest.Builder(context).data(
                StorageUtils.getProjectImagePath(context, project)
            ).diskCachePolicy(CachePolicy.DISABLED).diskCacheKey(key).memoryCacheKey(key).build()

            // Bounds depend on orientation: on a 400 by 800 dp screen a portrait image may use up
            // to 380 by 360 dp, a landscape one up to 320 by 240 dp, before padding.
            val imageModifier = Modifier.sizeIn(
                maxWidth = (LocalConfiguration.current.screenWidthDp * if (project.portraitImage()) 0.95 else 0.8).dp,
                maxHeight = (LocalConfiguration.current.screenHeightDp * if (project.portraitImage()) 0.45 else 0.3).dp,
            ).padding(top = 6.dp, bottom = 16.dp)

            AsyncImage(
                model = imageRequest,
                contentDescription = "Sharing image",
                modifier = imageModifier
            )

            // BUTTONS
            //--------
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // EXPORT MAX SIZE SWITCH
                //-----------------------
                if (!UserSubscriptionUtility.getInstance().userIsPro())
                    // Only users who are not pro see this switch, so its checked state is normally
                    // off.
                    ExportMaxSizeSwitch()

                // SHARE
                //------
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    ButtonWithText(
                        modifier = Modifier.padding(vertical = 2.dp),
                        iconVector = Icons.Default.Share,
                        textId = R.string.share,
                        textSize = 13.sp) {
                        // This scope is created per tap and is not tied to the composition, so the
                        // share continues even if the modal is dismissed meanwhile.
                        CoroutineScope(Dispatchers.IO).launch {
                            // Avoid multiple calls if double tap sharing image
                            if (sharingImage.value)
                                return@launch
                            sharingImage.value = true

                            // Free users get a toast and a 200 ms pause before the low-quality
                            // copy is written, because that write happens on this thread before
                            // the chooser opens.
                            if (!UserSubscriptionUtility.getInstance().userIsPro()){
                                withContext(Dispatchers.Main){
                                    ToastUtility.show(context, R.string.sharing_image)
                                }
                                delay(200)
                            }

                            // Pro status is read again here; pro users share the project's image
                            // file directly, free users share a reduced copy.
                            val sharingImageFile = if (UserSubscriptionUtility.getInstance().userIsPro()){
                                StorageUtils.getProjectImagePath(context, project)
                            } else {
                                // Get image file to share. Save low quality image if user isn't pro
                                val lowQualityDestFile = StorageUtils.getSharingProjectLQImagePath(context)
                                // The low-quality path comes from the context alone, not the
                                // project, so each free share overwrites the same file.
                                ImageUtility.saveLowQualityImage(
                                    path = StorageUtils.getProjectImagePath(context, project),
                                    file = lowQualityDestFile.getFile()
                                )
                                lowQualityDestFile
                            }

                            // The URI authority is the package name plus ".fileprovider", which
                            // must match a FileProvider declared for the app or getUriForFile
                            // throws; the read grant lets the receiving app open the content URI.
                            val sendIntent = Intent().apply {
                                action = Intent.ACTION_SEND
                                putExtra(
                                    Intent.EXTRA_STREAM,
                                    FileProvider.getUriForFile(
                                        context,
                                        context.packageName + ".fileprovider",
                                        sharingImageFile.getFile()
                                    )
                                )
                                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                // The MIME type is image/png for both the original file and the
                                // low-quality copy.
                                type = "image/png"
                            }
                            // The guard is cleared once the intent is built, before the chooser
                            // starts, so a tap after this point begins a new share.
                            sharingImage.value = false
                            context.startActivity(
                                Intent.createChooser(sendIntent, context.getString(R.string.share))
                            )
                        }
                    }

                    // SAVE
                    //-----
                    ButtonWithText(
                        modifier = Modifier
                            .padding(vertical = 2.dp)
                            .padding(start = 8.dp),
                        iconVector = Icons.Default.SaveAlt,
                        textId = R.string.save_in_pictures,
                        textSize = 13.sp,
                    ) {
                        // Saving always copies the full project image, whatever the subscription
                        // status, then shows the toast on the main thread.
                        CoroutineScope(Dispatchers.IO).launch {
                            StorageUtils.saveImageToPictures(
                                ctx = context,
                                savingFile = StorageUtils.getProjectImagePath(context, project).getFile()
                            )
                            withContext(Dispatchers.Main) {
                                ToastUtility.show(context, R.string.image_saved_to_pictures)
                            }
                        }
                    }
                }

                // EDIT / DELETE PROJECT
                //----------------------
                if (viewModel != null) {
                    // This row appears only with a view model, which also keeps the dialog's
                    // delete action reachable only when it can send the event.
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {

                        ButtonWithText(
                            modifier = Modifier
                                .padding(end = 20.dp)
                                .weight(1f),
                            iconVector = Icons.Default.Edit,
                            textId = R.string.edit_project,
                            textSize = 13.sp,
                            innerPadding = 17.dp,
                            buttonColor = colorResource(R.color.accent)) {
                            // The modal is dismissed first; the back stack is then popped to the
                            // main screen, which stays on the stack, before opening the creation
                            // screen.
                            dismissCallback()
                            // Go to project creation
                            navHostController.popBackStack(Screen.MainScreen.route, false, false)
                            // The project is passed by uid inside the imgUri argument; for uid 42
                            // the route ends with "?imgUri=project:42".
                            navHostController.navigate(Screen.CreateMontageScreen.route + "?imgUri=project:${project.uid}")
                        }

                        ButtonWithText(
                            modifier = Modifier
                                .weight(1f),
                            iconVector = Icons.Default.Delete,
                            textId = R.string.delete_project,
                            tint = Color.White,
                            textSize = 13.sp,
                            innerPadding = 17.dp,
                            buttonColor = Color.Red) {
                            // Delete only opens the confirmation dialog; the actual event is sent
                            // from the dialog's Delete button.
                            openDialogId.value = project
                        }

                    }
                }
            }

        }
    }
}

/**
 * Shown to free users: exporting at full quality is a PRO feature, so turning the switch on opens
 * the PRO dialog for it.
 */
@Composable
fun ExportMaxSizeSwitch() {
    // The cast requires the hosting context to be MainActivity, otherwise it throws
    // ClassCastException while composing.
    val activity = LocalContext.current as MainActivity
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(stringResource(R.string.exporting_quality_switch))
        // checked mirrors the pro flag and onCheckedChange ignores the requested value, so the
        // switch moves only if pro status changes and the UI recomposes; each toggle starts the
        // purchase flow tagged EXPORT_QUALITY.
        Switch(
            checked = UserSubscriptionUtility.getInstance().userIsPro(),
            onCheckedChange = {
                UserSubscriptionUtility.getInstance().launchPurchaseFlow(activity, requiringFeature = RequiringProFeature.EXPORT_QUALITY)
            }
        )
    }
}

