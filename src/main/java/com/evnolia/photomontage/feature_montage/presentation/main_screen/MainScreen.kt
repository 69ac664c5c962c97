/*
 * MainScreen builds the home screen inside a modal bottom sheet layout whose sheet holds settings
 * and whose body, scaffoldContent, holds the feature cards, the gallery and camera buttons and the
 * recent projects. On each composition it first checks the activity's initial intent for a shared
 * image. If it finds one, it clears the intent and opens the montage editor on that image. The top
 * bar's settings action shows the sheet, while back presses and the sheet's icon button pass the
 * same sheet state to SheetHideAction and SheetHideLauncher. Both the gallery and camera paths end
 * in openEditor, which builds the editor route.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.utils.Screen
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.SubjectSegmentationUtility
import kotlinx.coroutines.launch
import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.evnolia.photomontage.feature_montage.presentation.SheetHideAction
import com.evnolia.photomontage.feature_montage.presentation.SheetHideLauncher
import com.evnolia.photomontage.feature_montage.presentation.commons.TopActionBar
import com.evnolia.photomontage.feature_montage.presentation.main_screen.views.TopFeature
import com.evnolia.photomontage.feature_montage.presentation.projects_screen.views.ProjectItem
import com.evnolia.photomontage.feature_montage.utility.ComposeFileProvider
import com.evnolia.photomontage.feature_montage.utility.Constants
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.CoroutineScope

@kotlinx.coroutines.ExperimentalCoroutinesApi
@ExperimentalMaterialApi
@Composable
fun MainScreen(navHostController: NavHostController, viewModel: MainViewModel = hiltViewModel()) {

    val coroutineScope = rememberCoroutineScope()
    // The half-expanded value is refused only below API 23; every other target value is accepted.
    // With skipHalfExpanded set to true as well, on API 22 a change to HalfExpanded returns false
    // and the sheet stays where it was.
    val state = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, confirmValueChange = modalSheetState@{
        if (it == ModalBottomSheetValue.HalfExpanded && Build.VERSION.SDK_INT < 23) return@modalSheetState false
        return@modalSheetState true
    }, skipHalfExpanded = true)

    //region Intent management

    val activity = LocalContext.current as MainActivity

    // region check if MainActivity has started the app "from Share content" and if true navigate to CreateMontageScreen

    activity.initialImageIntent?.let {

        // Only an ACTION_SEND intent whose MIME type starts with "image/" is handled, so
        // "image/png" passes and "text/plain" does not. Any other intent is left in place, and
        // resetInitialIntent is not called for it.
        if (it.action == Intent.ACTION_SEND && it.type?.startsWith("image/") == true) {

            // This is called before navigating because the surrounding block runs again on every
            // composition of MainScreen, and a shared intent should lead to the editor only once.
            activity.resetInitialIntent()

            var fileUri: Uri? = null

            // From API 33 the typed overload of getParcelableExtra is used. Older releases only
            // have the untyped form, which is deprecated, hence the suppression below.
            if (Build.VERSION.SDK_INT >= 33) {
                fileUri = it.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                fileUri = it.getParcelableExtra(Intent.EXTRA_STREAM)
            }

            LogUtility.log("MainScreen", "Managing intent from Mainscreen -> $fileUri from $it")
            // Convert fileUri to a String and encode it
            val encodedUri = Uri.encode(fileUri.toString().replace('%', '|'))

            // Navigate to the destination screen with the encoded URI as an argument
            navHostController.navigate(Screen.CreateMontageScreen.route + "?imgUri=$encodedUri")

        }
    }
    //endregion

    //endregion

    BackHandler(enabled = state.isVisible) {
        // Sheet show and hide are suspending animations, so they run in the remembered composition
        // scope. The handler is enabled only while the sheet is visible, so at other times back
        // presses fall through to the default handling.
        coroutineScope.launch { backHandlerAction(state) }
    }

    ModalBottomSheetLayout(sheetContent = {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {

            // ----------------------------> Badge <---------------------------------------------->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The icon button passes the sheet state to SheetHideLauncher through
                // iconButtonAction, the same state that the back handler passes to
                // SheetHideAction.
                IconButton(
                    onClick = { iconButtonAction(coroutineScope, state) }
                ) { sheetIcon() }
            }
            // <----------------------------------------------------------------------------------->

            // -----------------------------> Number of snaps per project <---------------------------------->
            Spacer(modifier = Modifier.size(30.dp))

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
            ) {
                // The label takes 40% of the screen width in dp, so on a 400dp-wide screen it is
                // 160dp wide, minus 8dp of end padding for the text.
                Text(
                    stringResource(R.string.savings_per_project),
                    Modifier
                        .width((LocalConfiguration.current.screenWidthDp * 0.4f).dp)
                        .padding(end = 8.dp)
                )
                // One clickable row is built per SAVINGS_PER_PROJECT value. Tapping the row or its
                // radio button both send that value to updateMaxSnapshots.
                SAVINGS_PER_PROJECT.values().forEach {
                    Row(
                        modifier = Modifier
                            .padding(4.dp)
                            .clickable { snapOptionAction(viewModel, activity, it) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = it.value.toString(), fontSize = 13.sp)
                        // A button shows as selected when its value equals maxSnapLimit in the
                        // view model state, so no button is selected if the stored limit matches
                        // none of the values.
                        RadioButton(selected = (viewModel.state.value.maxSnapLimit == it.value), onClick = { radioAction(viewModel, activity, it) }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.size(30.dp))

            // <---------------------------------------------------------------------------------->

            // -------------------------------> download Status <---------------------->

            if (SubjectSegmentationUtility.instance.modelIsAvailable.value.first) {
                // modelIsAvailable holds a pair: its first item decides between the finished
                // message and the progress line, and its second item is the progress shown.
                Text(stringResource(R.string.all_resources_done), fontSize = 12.sp)
            } else {
                Row(verticalAlignment = Alignment.Top) {
                    Text(stringResource(R.string.donwloading_resource_percentage), fontSize = 12.sp)
                    // toInt() truncates any fractional progress, so a value of 42.9 is shown as
                    // "(42)".
                    Text(
                        text = "(${SubjectSegmentationUtility.instance.modelIsAvailable.value.second.toInt()})", Modifier.padding(start = 8.dp), fontSize = 12.sp
                    )
                }
            }
            Spacer(modifier = Modifier.size(30.dp))

            // <---------------------------------------------------------------------------------->

            // ------------------> AppIcon + Version <---------------------------------------------------------------------
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.app_icon), contentDescription = "App icon", modifier = Modifier
                        .size(30.dp, 30.dp)
                        .clip(RoundedCornerShape(10.dp))
                )
                // The version label is a fixed string and does not change with the installed
                // build.
                Text("v1.6.7_49", Modifier.padding(horizontal = 6.dp), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // <--------------------------------------------------------------------------------------------------------------->

            Spacer(modifier = Modifier.size(8.dp))
        }
    }, sheetState = state, sheetShape = RoundedCornerShape(topStart = 15.dp, topEnd = 15.dp), scrimColor = Color.Black.copy(alpha = 0.6f)) {
        Scaffold {
            // The sheet state, scope and view model are passed down so that the body's settings
            // action can open this same sheet.
            scaffoldContent(coroutineScope, state, navHostController, viewModel)
        }

    }

}

/**
 * This builds a SheetHideAction on the sheet state and invokes it at once. It is suspending, which
 * is why the back handler launches it in a coroutine.
 */
private suspend fun backHandlerAction(state: ModalBottomSheetState) = SheetHideAction(state)()

/**
 * This builds a SheetHideLauncher with the scope and sheet state and invokes it at once. It is not
 * suspending, so it can be called straight from onClick.
 */
private fun iconButtonAction(coroutineScope: CoroutineScope, state: ModalBottomSheetState) = SheetHideLauncher(coroutineScope, state)()

@Composable
private fun sheetIcon() = closeModalIcon()

/**
 * snapOptionAction and radioAction make the same updateMaxSnapshots call. The row's click and the
 * radio's click therefore have the same effect.
 */
private fun snapOptionAction(viewModel: MainViewModel, activity: MainActivity, option: SAVINGS_PER_PROJECT) =
    viewModel.updateMaxSnapshots(activity, option.value)

private fun radioAction(viewModel: MainViewModel, activity: MainActivity, option: SAVINGS_PER_PROJECT) =
    viewModel.updateMaxSnapshots(activity, option.value)

/**
 * The home body: the feature cards and the gallery and camera buttons open the editor on the
 * picked image (a card also names its feature), and the latest projects lead to the projects list.
 */
@Composable
private fun scaffoldContent(
    coroutineScope: CoroutineScope,
    state: ModalBottomSheetState,
    navHostController: NavHostController,
    viewModel: MainViewModel
) {
    // The cast assumes the composition is hosted by MainActivity; any other context would throw
    // ClassCastException.
    val activity = LocalContext.current as MainActivity
    // The chosen feature is remembered so that the picker's result callback, which arrives later,
    // still sees it. pickImage sets it before launching, and the camera button clears it.
    val selectedFeature = remember { mutableStateOf<TopFeature?>(null) }
    val cameraUri = remember { mutableStateOf<Uri?>(null) }
    // A null URI, which the photo picker returns when the user cancels, does nothing.
    val openEditor: (Uri?) -> Unit = { uri ->
        if (uri != null) {
            // '%' travels as '|' like a shared image; the feature goes after a '?' inside the argument.
            val feature = selectedFeature.value?.let { "?${Constants.CREATE_MONTAGE_FEATURE_PAR}=${it.name}" } ?: ""
            navHostController.navigate(Screen.CreateMontageScreen.route + "?imgUri=" + Uri.encode(uri.toString().replace('%', '|') + feature))
        }
    }
    // The photo picker's Uri? result goes straight to openEditor, so the feature remembered when
    // it was launched is applied.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia(), openEditor)
    // TakePicture writes into cameraUri and only reports success. The editor opens only when the
    // picture was taken, and it reads the URI stored before launch.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) openEditor(cameraUri.value)
    }
    // API 33 and newer need READ_MEDIA_IMAGES; older versions need READ_EXTERNAL_STORAGE. When the
    // request is granted the picker opens at once, and a denial does nothing.
    val permissionState = rememberPermissionState(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
    ) { isGranted ->
        if (isGranted) galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
    // Each tap records the feature, or null for the plain gallery button. A non-null feature is
    // reported to the view model before the picker or the permission request is started.
    val pickImage: (TopFeature?) -> Unit = { feature ->
        selectedFeature.value = feature
        feature?.let { viewModel.tappedOnFeature(activity, it) }
        if (permissionState.status.isGranted) {
            galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        } else {
            permissionState.launchPermissionRequest()
        }
    }
    // The recent projects come from the activity's projectViewModel, not from this screen's
    // MainViewModel.
    val projects = activity.projectViewModel.state.value.projects

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // The Pro icon appears only when the user is not Pro. The action launches state.show() in
        // the remembered scope.
        TopActionBar(
            titleKey = R.string.app_name,
            actionIcon = Icons.Filled.Settings,
            showProIcon = !UserSubscriptionUtility.getInstance().userIsPro()
        ) { coroutineScope.launch { state.show() } }

        Text(stringResource(R.string.top_features), fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
        // The most used feature comes first.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The most used feature gets the sort key -1 and every other feature keeps its index.
            // With indices 0, 1 and 2 and feature 2 the most used, the keys are 0, 1 and -1, so
            // the order is 2, 0, 1.
            items(TopFeature.entries.sortedBy { if (it == viewModel.state.value.moreUsedFeature) -1 else it.index }) { feature ->
                Card(modifier = Modifier.clickable { pickImage(feature) }) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Every card image has the same fixed 160 by 106 dp size, so cards line up
                        // whatever the drawable's own size.
                        Image(painterResource(feature.imageId), stringResource(feature.textId), Modifier.size(160.dp, 106.dp))
                        Text(stringResource(feature.textId), Modifier.padding(6.dp), fontSize = 13.sp)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.size(16.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Passing null clears any earlier feature, so the editor opens without the feature
            // parameter.
            Button(onClick = { pickImage(null) }) { Text(stringResource(R.string.gallery)) }
            // A new target URI is created on each tap and stored before launch, because the camera
            // callback only gets a Boolean and reads the URI from this state.
            Button(onClick = {
                selectedFeature.value = null
                cameraUri.value = ComposeFileProvider.getImageUri(activity)
                cameraLauncher.launch(cameraUri.value!!)
            }) { Text(stringResource(R.string.camera)) }
        }

        Spacer(modifier = Modifier.size(16.dp))
        // The section heading itself is clickable and opens the full projects list.
        Text(
            stringResource(R.string.projects),
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(vertical = 8.dp)
                .clickable { navHostController.navigate(Screen.ShowProjectsScreen.route) }
        )
        // An empty list shows a message instead of the row.
        if (projects.isEmpty()) {
            Text(stringResource(R.string.no_project_to_show), fontSize = 13.sp)
        } else {
            // The row has a fixed height of 120dp, and items are keyed by uid to keep their
            // identity when the list changes. Every item opens the projects list, not the tapped
            // project.
            LazyRow(modifier = Modifier.height(120.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(projects, key = { it.uid }) { project ->
                    ProjectItem(project) { navHostController.navigate(Screen.ShowProjectsScreen.route) }
                }
            }
        }
    }
}

