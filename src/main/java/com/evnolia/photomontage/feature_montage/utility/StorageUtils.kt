/*
 * Builds path strings for the app's private external folders and its cache folder, creates those
 * folders, copies bundled assets into them and hands out file URIs for images being edited,
 * exported or shared. Every folder getter returns a path ending in a separator, so callers append
 * a bare file name. createAppFolders has to run before the URI and copy methods, because
 * File.createNewFile and FileOutputStream fail when the parent folder is missing. Most URI getters
 * create an empty file first and name it by Date().time, so calls in different milliseconds get
 * different files. Project and snapshot thumbnails follow fixed name patterns, so the path getters
 * can rebuild the same path later from a model's uid.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.app.Application
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Date

/**
 * Holds no state; every method rebuilds its paths from the Context it is given.
 */
object StorageUtils {

    private fun getOsPicturesDir(): String {
        // Shared public pictures folder, outside the app's private storage; only the export in
        // saveImageToPictures writes here.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
    }

    private fun getAppDirectory(context: Context): String {
        return "${context.getExternalFilesDir("")}"
    }

    fun getUserProjectsDir(context: Context): String {
        // Example: an app directory of /a/files gives /a/files/projects/, and the trailing
        // separator lets callers append a file name directly.
        return "${getAppDirectory(context)}${File.separator}projects${File.separator}"
    }

    fun getExtraFilesDir(context: Context): String {
        return "${getAppDirectory(context)}${File.separator}extra${File.separator}"
    }

    fun getTmpDirectory(context: Context): String {
        // The cache folder is not under the app directory; deleteTmpFiles empties it.
        return "${context.cacheDir.path}${File.separator}"
    }

    fun getFontDir(context: Context): String {
        return "${getAppDirectory(context)}${File.separator}fonts${File.separator}"
    }

    fun getModelsDir(context: Context): String {
        return "${getAppDirectory(context)}${File.separator}models${File.separator}"
    }

    fun getShadersDir(context: Context): String {
        return "${getAppDirectory(context)}${File.separator}shaders${File.separator}"
    }

    fun getCutsDir(context: Context): String {
        return "${getAppDirectory(context)}${File.separator}cuts${File.separator}"
    }

    fun createAppFolders(context: Context) {

        // The app directory is handled first so it exists before its subfolders below.
        getAppDirectory(context).makeDirectoryIfNotExists()
        getTmpDirectory(context).makeDirectoryIfNotExists()
        getUserProjectsDir(context).makeDirectoryIfNotExists()
        getExtraFilesDir(context).makeDirectoryIfNotExists()
        getFontDir(context).makeDirectoryIfNotExists()
        getShadersDir(context).makeDirectoryIfNotExists()
        getModelsDir(context).makeDirectoryIfNotExists()
        getCutsDir(context).makeDirectoryIfNotExists()

    }

    fun moveFontsToAppDir(application: Application) {
        // A null listing becomes an empty array, so nothing is copied.
        val assets = application.applicationContext.assets.list("fonts") ?: emptyArray()
        assets.forEach {
            // Fonts already copied are skipped, so later calls never rewrite them, even when the
            // bundled asset with that name has changed.
            if (!(getFontDir(application.applicationContext) + it.getFileName()).linkedFileExists()) {
                val fontDescriptor: InputStream =
                    application.applicationContext.assets.open("fonts/" + it.getFileName())
                fontDescriptor.use { input ->
                    FileOutputStream(
                        ("${getFontDir(application.applicationContext)}${
                                it.getFileName()
                            }").getFile()
                    ).use { output -> input.copyTo(output) }
                }
            }
        }
    }

    fun moveModelsToAppDir(application: Application) {
        // Unlike fonts and shaders, the model is copied on every call, and FileOutputStream
        // truncates any existing copy before writing.
        val modelGlesDescriptor: InputStream = application.applicationContext.assets.open("models/LapSRN_x2.pb")
        modelGlesDescriptor.use { input ->
            FileOutputStream(
                "${getModelsDir(application.applicationContext)}LapSRN_x2.pb".getFile()
            ).use { output -> input.copyTo(output) }
        }
    }

    fun moveShadersToAppDir(application: Application) {
        val assets = application.applicationContext.assets.list("shaders") ?: emptyArray()
        assets.forEach {
            if (!(getShadersDir(application.applicationContext) + it.getFileName()).linkedFileExists()) {
                val fontDescriptor: InputStream =
                    application.applicationContext.assets.open("shaders/" + it.getFileName())
                fontDescriptor.use { input ->
                        FileOutputStream(
                            ("${getShadersDir(application.applicationContext)}${
                                    it.getFileName()
                                }").getFile()
                        ).use { output -> input.copyTo(output) }
                    }
            }
        }
    }

    fun getNewImageUri(context: Context, withTimestamp: Boolean = false): Uri {
        // Without a timestamp the name is always base.png, so every such call shares one file;
        // with one it becomes, for example, 1234base.png.
        val filePath = getTmpDirectory(context) + (if (withTimestamp) Date().time.toString() else "") + "base.png"
        if (!filePath.linkedFileExists()) {
            filePath.getFile().createNewFile()
        }
        return filePath.getUri()
    }

    fun getNewCutImageUri(context: Context): Uri {
        // The cut file has no extension; its name is only the millisecond count.
        val filePath = "${getCutsDir(context)}${Date().time}"
        if (!filePath.linkedFileExists()) {
            filePath.getFile().createNewFile()
        }
        return filePath.getUri()
    }

    fun getFinalImageUri(context: Context): Uri {
        // Fixed name, so every call returns the same file and each write replaces what the
        // previous one left there.
        val filePath = "${getTmpDirectory(context)}final.png"
        if (!filePath.linkedFileExists()) {
            filePath.getFile().createNewFile()
        }
        return filePath.getUri()
    }

    fun getSnapshotTmpImageUri(context: Context): Uri {
        val filePath = "${getTmpDirectory(context)}${Date().time}_snapshot.png"
        if (!filePath.linkedFileExists()) {
            filePath.getFile().createNewFile()
        }
        return filePath.getUri()
    }

    fun saveImageToPictures(ctx: Context, savingFile: File?): Boolean {
        // A null file returns false without touching storage.
        if (savingFile == null) return false
        try {
            LogUtility.log(this, "Exporting image to pictures...")
            getOsPicturesDir().makeDirectoryIfNotExists()
            val newFile = File(getOsPicturesDir(), "Image-${Date().time}.png")
            // Pro users get the full-quality file, others a reduced-quality copy
            if (UserSubscriptionUtility.getInstance().userIsPro()) {
                // File.copyTo without overwrite throws when the target exists; the catch below
                // then makes the method return false.
                savingFile.copyTo(newFile)
            } else {
                ImageUtility.saveLowQualityImage(savingFile.path, newFile)
            }
            // Registers the new file with the media store so gallery apps can list it; the
            // callback is empty, so true is returned without waiting for the scan.
            MediaScannerConnection.scanFile(
                ctx, arrayOf(newFile.toString()), arrayOf("image/*")
            ) { _, _ -> }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun getTmpFileUri(context: Context): Uri {
        val filePath = "${getTmpDirectory(context)}tmp_${Date().time}.png"
        if (!filePath.linkedFileExists()) {
            filePath.getFile().createNewFile()
        }
        return filePath.getUri()
    }

    fun getFileUriForProjectThumbStep(context: Context): Uri {
        val filePath = "${getExtraFilesDir(context)}group_${Date().time}.png"
        if (!filePath.linkedFileExists()) {
            filePath.getFile().createNewFile()
        }
        return filePath.getUri()
    }

    fun getStickers(application: Application): Map<String, List<String>> {
        val folders = application.assets.list("stickers")?.toList() ?: emptyList()
        val packs = mutableMapOf<String, List<String>>()
        folders.forEach { packName ->
            val files: List<String> =
                application.assets.list("stickers/$packName")?.toList() ?: emptyList()
            val paths = mutableListOf<String>()
            files.forEach { fileName ->
                paths.add("file:///android_asset/stickers/$packName/$fileName")
            }
            // Packs with no files are left out of the map.
            if (paths.isNotEmpty()) packs[packName] = paths
        }
        return packs
    }

    fun getShaders(context: Context): List<String> {
        // listFiles returns null when the folder is missing, which yields an empty list.
        return getShadersDir(context).getFile()
            .listFiles()
            ?.map { it.path } ?: emptyList()
    }

    fun getAssetFolderUri(context: Context): Uri {
        val filePath = "${getUserProjectsDir(context)}${Date().time}.png"
        // createNewFile only returns false when the file already exists, so this call does not
        // fail on a repeat.
        filePath.getFile().createNewFile()
        return filePath.getUri()
    }

    fun moveProjectThumbToFiles(context: Context, originalUri: Uri, id: String) {
        // The _<id>_.png pattern matches getProjectImagePath, so the thumbnail can be found again
        // from ProjectModel.uid.
        val filePath = "${getUserProjectsDir(context)}_${id}_.png"
        filePath.getFile().createNewFile()
        // If the URI has no path, the copy is skipped and the empty file created above remains;
        // otherwise copyTo with overwrite replaces it.
        originalUri.path?.let { path ->
            path.getFile()?.copyTo(filePath.getFile(), true)
        }
    }

    fun getProjectImagePath(context: Context, projectModel: ProjectModel): String {
        return "${getUserProjectsDir(context)}_${projectModel.uid}_.png"
    }

    fun moveSnapshotThumbToFiles(
        context: Context,
        originalUri: Uri,
        savingSnapshotId: String,
        projectId: String
    ): String {
        // Example: snapshot s1 of project p1 gives _s1_prg_p1_.png in the extra folder, the same
        // pattern getSnapshotImagePath rebuilds from a SnapshotModel.
        val filePath = "${getExtraFilesDir(context)}_${savingSnapshotId}_prg_${projectId}_.png"
        filePath.getFile().createNewFile()
        originalUri.path?.let { path ->
            path.getFile()?.copyTo(filePath.getFile(), overwrite = true)
        }
        // Returns a plain path string, not a URI as most other getters here do.
        return filePath
    }

    fun getSnapshotImagePath(context: Context, snapshot: SnapshotModel): String {
        return "${getExtraFilesDir(context)}_${snapshot.uid}_prg_${snapshot.snapshotForProjectId}_.png"
    }

    fun getFonts(context: Context): List<String> {
        // Sorting upper-cased full paths of files in one folder orders them by file name, ignoring
        // case.
        return getFontDir(context).getFile().listFiles()?.map { it.path }
            ?.sortedBy { it.uppercase() } ?: emptyList()
    }

    fun getDownloadedGifUri(context: Context): Uri {
        // Fixed name, so each download reuses and overwrites the same file.
        val filePath = "${getTmpDirectory(context)}tmp_downloaded_gif.gif"
        if (!filePath.linkedFileExists()) {
            filePath.getFile().createNewFile()
        }
        return filePath.getUri()
    }

    fun deleteTmpFiles(context: Context) {
        // Asset cache entries and lock files are kept
        File(getTmpDirectory(context)).listFiles()?.forEach { file ->
            if (!file.path.contains("drishti_asset_cache") && !file.path.endsWith(".lck")) {
                LogUtility.log(this, "Deleting cache file $file")
                file.delete()
            }
        }
    }

    fun getSharingProjectLQImagePath(context: Context): String {
        // Kept in an images subfolder of the cache folder; the fixed name sharing.png means each
        // share reuses one file.
        val folder = getTmpDirectory(context) + "images/"
        folder.makeDirectoryIfNotExists()
        return "${folder}sharing.png"
    }

}
