/*
 * Drives the app's projects screen and its share sheet through the real activity under
 * Robolectric, and checks what reaches the database, the files and outgoing intents. Each test
 * first stores projects through the same use cases the app holds, then taps the Compose UI, then
 * reads the results back on the IO dispatcher through onIo. The dispatcher reset must run before
 * the activity starts. The subscription singleton is shared between tests, so each test that turns
 * on pro is undone in freeUserAgain.
 */
package com.evnolia.photomontage.feature_montage.presentation.projects_screen

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evnolia.photomontage.TestSupport
import com.evnolia.photomontage.TestSupport.awaitUntil
import com.evnolia.photomontage.TestSupport.hiltViewModel
import com.evnolia.photomontage.di.AppModule
import com.evnolia.photomontage.feature_montage.domain.ProjectEvent
import com.evnolia.photomontage.feature_montage.data.data_source.MontageDatabase
import com.evnolia.photomontage.feature_montage.domain.models.OperationStatus
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.use_cases.MontageUseCases
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The projects list (show_projects_screen, activity.projectViewModel) and its share sheet
 * (ShareModalLayout), from the main screen of the app, over the app's Room database.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsScreenTest {
    /** The sheet opens through a coroutine on Compose's shared dispatcher: cleared as launchApp does. */
    @get:Rule(order = 0)
    val freshDispatcher = object : ExternalResource() { override fun before() = TestSupport.resetComposeDispatcher() }

    /**
     * Order 1 puts the activity launch after the dispatcher reset of order 0, so the sheet's
     * coroutine never runs on a dispatcher left over from an earlier test.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var activity: MainActivity
    private lateinit var useCases: MontageUseCases
    /**
     * A process-wide instance: a pro state set here stays in force for later tests unless it is
     * reset after each one.
     */
    private val subscription = UserSubscriptionUtility.getInstance()

    @Before
    fun reachTheAppsUseCases() {
        activity = compose.activity
        // Taken from the activity's Hilt view model, so the rows written here are in the same
        // database that the screen observes.
        useCases = activity.hiltViewModel<CreateMontageViewModel>().montagesUseCase
    }

    @After
    fun freeUserAgain() {
        // Copies the current state with only subActive changed, so the free-user path is back in
        // force for the next test.
        subscription.proState.value = subscription.proState.value.copy(subActive = false)
    }

    /** Runs [block] on the IO dispatcher, as the app runs Room and file work, and returns its result. */
    private fun <T> onIo(block: suspend () -> T): T {
        // Wrapped in Result so that a block that returns null, such as getMontageUseCase for a
        // deleted row, can be told apart from one that has not finished yet.
        var result: Result<T>? = null
        // A block that throws is captured here and rethrown on the test thread by getOrThrow.
        CoroutineScope(Dispatchers.IO).launch { result = runCatching { block() } }
        compose.awaitUntil { result != null }
        return result!!.getOrThrow()
    }

    /**
     * Writes a blank PNG of the given size to path, creating missing parent folders, and returns
     * the file.
     */
    private fun image(width: Int, height: Int, path: String) = File(path).also { file ->
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Stores a project as the editor's saveProject leaves one: its row and 1400x1000 image, a base
     * and a text operation under the project, and a snapshot (row, thumbnail, its operations).
     */
    private fun storeProject(name: String): ProjectModel = onIo {
        // The last argument fills the timestamp field. The reopening check takes that field from
        // the stored row instead of comparing against this value.
        val project = ProjectModel("p$name", name, "NONE", 1400, 1000, 0)
        useCases.insertProject(project)
        image(1400, 1000, StorageUtils.getProjectImagePath(activity, project))
        // The 400x300 original is the bitmap the editor test expects back, by its width of 400.
        val original = image(400, 300, "${StorageUtils.getExtraFilesDir(activity)}base_$name.png")
        val thumb = image(200, 150, "${StorageUtils.getExtraFilesDir(activity)}thumb_$name.png")
        val ops = listOf(
            WorkOpModel.fromBaseBitmapOperation(BitmapFactory.decodeFile(original.path), Uri.fromFile(original), Uri.fromFile(thumb), 0.5f),
            WorkOpModel.fromText("Hello").apply { status = OperationStatus.FINAL })
        val snapId = "s$name"
        val snapThumb = image(100, 75, "${StorageUtils.getExtraFilesDir(activity)}_${snapId}_prg_${project.uid}_.png")
        useCases.insertSnapshot(project.uid, snapId, snapThumb.path)
        // Each operation is stored twice: once under the project uid and once under the snapshot
        // id. The delete test checks that both sets of rows are gone.
        useCases.addMontageUseCases(ops.map { it.getForSnapshot().apply { projectId = project.uid } } +
            ops.map { it.getForSnapshot().apply { projectId = snapId } })
        // Spaces consecutive storeProject calls so that two projects are not stored within the
        // same millisecond.
        delay(5)
        project
    }

    /**
     * "Top features" is shown only on the main screen. The method waits for it, taps Projects, and
     * then waits for it to disappear, so the projects screen has replaced the main screen.
     */
    private fun openProjectsScreen() {
        compose.awaitUntil { compose.onAllNodesWithText("Top features").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Projects").performClick()
        compose.awaitUntil { compose.onAllNodesWithText("Top features").fetchSemanticsNodes().isEmpty() }
    }

    /** Opens the projects screen and taps the first project: its share sheet opens. */
    private fun openShareSheet() {
        openProjectsScreen()
        // Until its image has loaded the item has no height, and a tap on its centre would reach the back button.
        compose.awaitUntil { (compose.onAllNodesWithContentDescription("Project image").fetchSemanticsNodes().firstOrNull()?.size?.height ?: 0) > 0 }
        compose.onAllNodesWithContentDescription("Project image").onFirst().performClick()
        // assertIsDisplayed throws until the sheet is shown, so it is wrapped in runCatching and
        // polled.
        compose.awaitUntil { runCatching { compose.onNodeWithText("Edit project").assertIsDisplayed() }.isSuccess }
    }

    /**
     * listFiles returns null when the Pictures folder does not exist yet; orEmpty turns that into
     * an empty set.
     */
    private fun pictures() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().orEmpty().toSet()

    /**
     * Decodes the file and returns its width and height as a pair.
     */
    private fun size(file: File) = BitmapFactory.decodeFile(file.path).let { it.width to it.height }

    @Test
    fun projectsAreListedNewestFirstOrByTitleAndReadBackAfterReopeningTheDatabase() {
        // Stored in the order b, c, a so that no two expected orders agree. Newest first gives a,
        // c, b; by title gives a, b, c; the DAO read-back gives b, c, a.
        listOf("b", "c", "a").forEach { storeProject(it) }
        val viewModel = activity.projectViewModel
        compose.awaitUntil { viewModel.state.value.projects.size == 3 }
        assertEquals(listOf("a", "c", "b"), viewModel.state.value.projects.map { it.displayedName })

        openProjectsScreen()
        // All three items must be listed before the sort option is chosen, or the title order
        // could be checked against a partial list.
        compose.awaitUntil { compose.onAllNodesWithContentDescription("Project image").fetchSemanticsNodes().size == 3 }
        // The top-bar button opens the sort choices, and Title switches the view model's list to
        // alphabetical order.
        compose.onNodeWithContentDescription("Top bar icon button").performClick()
        compose.onNodeWithText("Title").performClick()
        compose.awaitUntil { viewModel.state.value.projects.map { it.displayedName } == listOf("a", "b", "c") }

        // A second database on the same file: Room checks the identity hash the tables were made with;
        // without room_master_table it validates the tables against the entities (onValidateSchema).
        fun reopenedProjects(): List<ProjectModel> = AppModule.provideMontageDatabase(activity.application).let { db ->
            onIo { db.montageDao.getAllProjects().first().also { db.close() } }
        }
        // The DAO's list comes back as b, c, a, not in the view model's newest-first order.
        val read = reopenedProjects()
        assertEquals(listOf("b", "c", "a"), read.map { it.displayedName })
        // read[2] is project "a". It is compared field by field with the values storeProject gave,
        // except the timestamp.
        assertEquals(ProjectModel("pa", "a", "NONE", 1400, 1000, read[2].timestamp), read[2])
        // Opened with plain SQLite, outside Room, so that the second reopen finds no identity hash
        // and must validate the tables against the entities.
        SQLiteDatabase.openDatabase(activity.getDatabasePath(MontageDatabase.DATABASE_NAME).path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.execSQL("DROP TABLE room_master_table") }
        assertEquals(read, reopenedProjects())
    }

    @Test
    fun editOpensTheProjectInTheEditorWithItsOperations() {
        storeProject("edited")
        openShareSheet()
        compose.onNodeWithText("Edit project").performClick()

        // Searches the view tree depth first and returns the first AbstractRenderingView found, or
        // null.
        fun View.renderingView(): AbstractRenderingView? = this as? AbstractRenderingView
            ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).renderingView() } }
        // Yields an empty list while the editor view or its state does not exist yet, so the wait
        // below can poll it.
        fun editorOps() = runCatching { activity.window.decorView.renderingView()!!.createMontageEditState.operations.toList() }.getOrNull().orEmpty()
        // Waits up to 30 s for both stored operations to load and for the base operation's bitmap
        // to be decoded.
        compose.awaitUntil(30000) { editorOps().size == 2 && editorOps()[0].bitmap != null }
        assertEquals(400, editorOps()[0].bitmap!!.width)
        assertEquals("Hello", editorOps()[1].textProps.text)
    }

    @Test
    fun shareGivesFreeUsersThe1050PxCopyAndProUsersTheProjectImage() {
        val project = storeProject("shared")
        openShareSheet()
        // Taps Share and takes the started chooser. It checks that the wrapped send intent grants
        // read access, and returns its stream uri, which must be a content uri of the app's file
        // provider.
        fun share(): Uri {
            compose.onNodeWithText("Share").performClick()
            compose.awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.also {
                assertEquals("content", it.scheme)
                assertEquals(activity.packageName + ".fileprovider", it.authority)
            }
        }
        // A free user shares a low-quality copy: the 1400x1000 project image scaled by 0.75 gives
        // 1050x750.
        assertEquals("/images/sharing.png", share().path)
        assertEquals(1050 to 750, size(File(StorageUtils.getSharingProjectLQImagePath(activity))))

        subscription.proState.value = subscription.proState.value.copy(subActive = true)
        // A pro user shares the project image itself, named after the project uid.
        assertEquals("/projects/_${project.uid}_.png", share().path)
    }

    @Test
    fun savingToPicturesGivesFreeUsersTheLowQualityCopyAndProUsersTheFullImage() {
        val project = storeProject("saved")
        openShareSheet()
        fun save(): File {
            // The saved file is found as the one file that is new in Pictures since the tap.
            val before = pictures()
            compose.onNodeWithText("Save in Pictures").performClick()
            // The app asks for the media scan once the file is written.
            compose.awaitUntil { (pictures() - before).singleOrNull()?.path in ShadowMediaScannerConnection.getSavedPaths() }
            return (pictures() - before).single()
        }
        // The same 1050x750 copy that free users share.
        assertEquals(1050 to 750, size(save()))

        subscription.proState.value = subscription.proState.value.copy(subActive = true)
        // Byte-equal to the project image, so the pro save is a plain copy with no re-encoding.
        assertTrue(save().readBytes().contentEquals(File(StorageUtils.getProjectImagePath(activity, project)).readBytes()))
    }

    @Test
    fun deleteRemovesProjectOperationsSnapshotsAndFilesAndUndoRestoresTheProjectAndItsOperations() {
        val project = storeProject("deleted")
        // The base operation has an original and a thumbnail uri, while the text operation has
        // none. listOfNotNull keeps only the existing paths, and the project image and the
        // snapshot thumbnail are added to them.
        val opsBefore = onIo { useCases.getMontagesForProject(project.uid) }
        val files = opsBefore.flatMap { listOfNotNull(it.originalUri?.path, it.thumbRenderingUri?.path) } +
            StorageUtils.getProjectImagePath(activity, project) + onIo { useCases.readSnapshotsUseCase(project.uid) }.single().snapshotThumbPath
        // Checked first, so that the file checks after deletion cannot pass merely because the
        // files were never written.
        assertTrue(files.all { File(it).exists() })

        openShareSheet()
        compose.onNodeWithText("Delete project").performClick()
        // The first tap only opens a confirmation, and its Delete button performs the deletion.
        compose.awaitUntil { compose.onAllNodesWithText("Delete").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Delete").performClick()
        val viewModel = activity.projectViewModel
        // The row goes first, then the operations, snapshots and files.
        compose.awaitUntil { viewModel.state.value.projects.isEmpty() && files.none { File(it).exists() } }
        assertEquals(null, onIo { useCases.getMontageUseCase(project.uid) })
        // "sdeleted" is the snapshot id that storeProject gave this project's snapshot operations.
        assertTrue(onIo { useCases.getMontagesForProject(project.uid) + useCases.getMontagesForProject("sdeleted") }.isEmpty())
        assertTrue(onIo { useCases.readSnapshotsUseCase(project.uid) }.isEmpty())
        assertTrue(files.none { File(it).exists() })

        // The snackbar's Undo puts back the project row and its operation rows; snapshots and files stay deleted.
        compose.awaitUntil { compose.onAllNodesWithText("Undo").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Undo").performClick()
        compose.awaitUntil { viewModel.state.value.projects.map { it.uid } == listOf(project.uid) }
        // The operation rows follow the project row.
        compose.awaitUntil { onIo { useCases.getMontagesForProject(project.uid) }.map { it.uid to it.operation } == opsBefore.map { it.uid to it.operation } }
        assertTrue(onIo { useCases.readSnapshotsUseCase(project.uid) }.isEmpty())
        assertTrue(onIo { useCases.getMontagesForProject("sdeleted") }.isEmpty())
        assertFalse(files.any { File(it).exists() })
    }

    @Test
    fun undoTappedBeforeTheDeletionHasEndedStillRestoresTheProjectAndItsOperations() {
        val project = storeProject("quick")
        val opsBefore = onIo { useCases.getMontagesForProject(project.uid) }
        val viewModel = activity.projectViewModel
        compose.awaitUntil { viewModel.state.value.projects.map { it.uid } == listOf(project.uid) }
        // Both events are sent in one UI-thread task, so the restore arrives before the deletion's
        // later steps have run.
        compose.runOnUiThread {
            viewModel.onEvent(ProjectEvent.DeleteProject(project, StorageUtils.getProjectImagePath(activity, project)))
            viewModel.onEvent(ProjectEvent.RestoreProject)
        }
        // Waits until the file deletion has happened, showing that the deletion went on despite
        // the early restore.
        compose.awaitUntil { !File(StorageUtils.getProjectImagePath(activity, project)).exists() }
        // Only after that is the restored row, with its operations in their original uids and
        // order, required.
        compose.awaitUntil {
            viewModel.state.value.projects.map { it.uid } == listOf(project.uid) &&
                onIo { useCases.getMontagesForProject(project.uid) }.map { it.uid to it.operation } == opsBefore.map { it.uid to it.operation }
        }
    }
}
