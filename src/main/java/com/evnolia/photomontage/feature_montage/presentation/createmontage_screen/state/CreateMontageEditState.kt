/*
 * Holds the montage editor's state: one observable list of operations, with base images and
 * base-level entries before the overlays and drawings that follow the last base level, plus saved
 * snapshots and a backup list. Operations carry their own selected, draft and interaction flags,
 * which the methods here set in place across the whole list. Snapshots and backups copy only the
 * tail of the list that starts at the last base bitmap. The backup taken by saveOperationsAsBackup
 * is the reference hasDrafts compares against, and restoreBackupOperations puts it back. Positions
 * in the list are what the move and insert methods adjust.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state

import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOverlayOperation
import com.evnolia.photomontage.feature_montage.utility.updatingGraphicsBitmap
import com.evnolia.photomontage.feature_montage.utility.LogUtility

import java.util.Date

/**
 * State of the montage edit screen: the list of [WorkOpModel] operations (base images and overlays),
 * saved snapshots and a backup copy of the operations
 */
data class CreateMontageEditState(
     var operations: SnapshotStateList<WorkOpModel> = mutableStateListOf(),
     val showingOriginal: Boolean = false,
     val refreshOperationsView: Boolean = false,
     val showingUndoHistory: Boolean = false,
     val savedSnapshots: ArrayList<SnapshotModel> = arrayListOf(),
     val oldOperations: SnapshotStateList<WorkOpModel> = mutableStateListOf(),
     var typedText:String="",
     var forceCurrentViewInvalidate:Boolean= false
) {

    /**
     * Deletes the draft operations together with their resources, then deselects every operation
     * and resets the rotation of the base bitmaps
     */
    fun removeDrafts() {
        // Resources are released before removal, because once the drafts leave the list this state
        // holds no reference to them.
        operations.filter { it.isDraft }.forEach { it.deleteResourcesIfNeeded() }
        operations.removeIf { it.isDraft }
        operations.forEach { w ->
            w.isSelected = false
            // Only base bitmaps have their X and Y rotation zeroed, and every operation is
            // deselected.
            if (w.isBaseBitmap) {
                // Reset rotation handler
                w.adjustProps.changeXRotation(0f)
                w.adjustProps.changeYRotation(0f)
            }
        }
    }

    /**
     * Finalizes every operation with the same timestamp based group id, then removes the drafts left
     */
    fun finalizeDrafts() {
        // Epoch milliseconds as text, so every operation finalized in one call shares a group id
        // that undoLastOverlay can later match.
        val groupId = Date().time.toString()
        // finalizeStatus runs on every operation, and removeDrafts then drops whichever ones still
        // report isDraft.
        operations.forEach {
            it.finalizeStatus(groupId)
        }
        removeDrafts()
    }

    /**
     * Retrieve the reference base [WorkOpModel], can be a draft if case
     */
    fun getBaseImage(discardDraft: Boolean = false): WorkOpModel {
        // Picks the most recent match and throws NoSuchElementException when none exists. For
        // example, with [final base A, draft base B], false returns B and true returns A.
        return operations.last { if (!discardDraft) it.isBaseBitmap else (!it.isDraft && it.isBaseBitmap)}
    }

    /**
     * Remove the operations of the last group
     */
    fun undoLastOverlay() {
        // A single remaining operation is never removed. Otherwise every operation sharing the
        // last one's group id is removed, wherever it sits in the list.
        if (operations.size > 1) {
            val lastOpId = operations.last().groupId
            operations.removeIf { it.groupId == lastOpId }
        }
    }

    override fun toString(): String {
        return "Ops -> ${operations.size} \n" +
               "showingOriginal -> ${showingOriginal}"
    }

    fun hasDrafts(): Boolean {
        // Also true when the list differs from the backup, even if no draft flag is set.
        return operations.any { it.isDraft }
                || hasEditsOnOverlays()
    }

    fun hasDraftsButNotDrawings(): Boolean {
        return operations.any{it.isDraft && !it.isDrawing}
    }

    fun hasSelected(): Boolean {
        return operations.any { it.isSelected }
    }

    fun hasSelectedOverlay(): Boolean {
        return operations.any { it.isSelected && it.isOverlay}
    }

    fun selectedOverlayAndCanBeReset(): Boolean {
        return operations.any { it.isSelected && it.isOverlay && it.canBeReset() }
    }

    val selectedOverlay: WorkOpModel get() {
        // Throws when no overlay is selected; selectedOverlayIfAny returns null instead.
        return operations.first { it.isSelected && it.isOverlay }
    }

    val selectedOverlayIfAny: WorkOpModel? get() {
        return operations.firstOrNull { it.isSelected && it.isOverlay }
    }

    fun hasExtraEditsProducts():Boolean{
        // The emptiness check comes first because getBaseImage throws on an empty list.
        return operations.isNotEmpty() && getBaseImage().adjustProps.hasBeenTransformed()
    }

    fun addNewBaseImage(bitmap: Bitmap, uri: Uri,thumbUri: Uri,thumbRenderingScale:Float, isDraft: Boolean = false, isForCutImage: Boolean=false, removingDrawings:Boolean=false) {
        LogUtility.log(this, "Ops BEFORE new base -> ${operations.toList()}")
        if(removingDrawings){
            removeDrawingsBeforeLastBase()
        }
        // A non-cut draft may go after any base-level entry, while other new bases go only after a
        // final one. With no match the index is -1 and the base is inserted at 0. For [final base,
        // overlay, draft base], a non-draft base lands at index 1.
        val prevBaseOperationIndex = operations.indexOfLast { it.isBaseLevel && (if(isDraft && !isForCutImage) true else it.isFinal) }
        val newBase = WorkOpModel.fromBaseBitmapOperation(bitmap,uri,thumbUri,thumbRenderingScale, isDraft, isForCutImage)
        operations.add(prevBaseOperationIndex + 1, newBase)
        // Every other base bitmap, matched by timestamp, drops its bitmap, so only the new base
        // keeps one.
        operations.filter { it.isBaseBitmap && it.timestamp!=newBase.timestamp }.forEach { it.clearBitmap() }
        LogUtility.log(this, "Ops AFTER new base -> ${operations.toList()}")
    }

    fun deleteSelected() {
        operations.removeIf { it.isSelected}
    }

    fun restoreSnapshot(snapshotId: String) {
        LogUtility.log(this, "SavedSnaps-> $savedSnapshots")
        val snapshot = savedSnapshots.find { it.uid == snapshotId }
        if(snapshot!=null) {
            val originalList = snapshot.snapOps
            // Only entries from the last base bitmap onward are restored. With no base bitmap the
            // index is -1 and all entries are kept. An unknown snapshot id changes nothing.
            val base = originalList.indexOfLast { it.isBaseBitmap }
            LogUtility.log(this, "Rollback snap -> $base")
            LogUtility.log(this, "Rollback snap -> ops ${snapshot.snapOps}")
            val list = arrayListOf<WorkOpModel>()
            snapshot.snapOps.forEachIndexed { i, o ->
                if (i >= base) {
                    val fromSnap = o.getForSnapshot(true)
                    fromSnap.updatingGraphicsBitmap()
                    list.add(fromSnap)
                }
            }
            LogUtility.log(this, "Rollback snap -> list ${list}")
            LogUtility.log(this, "Rollback snap -> originalList ${originalList}")
            // The same list instance is cleared and refilled rather than replaced.
            operations.clear()
            operations.addAll(list)
        }
    }

    fun addSnapshot(snapshot: List<SnapshotModel>, reset: Boolean = false) {
        // Without reset the snapshots are appended, and duplicate uids are not checked.
        if(reset) savedSnapshots.clear()
        savedSnapshots.addAll(snapshot)
    }

    fun getOperationsForSnapshot(includeId: Boolean = false): List<WorkOpModel> {
        val list = arrayListOf<WorkOpModel>()
        // Same slicing as restoreSnapshot: for five operations with the last base bitmap at index
        // 2, indices 2 to 4 are returned.
        val baseWorkOpNumber = operations.indexOfLast { it.isBaseBitmap }
        operations.forEachIndexed { i, o ->
            if (i >= baseWorkOpNumber) {
                list.add(o.getForSnapshot(includeId))
            }
        }
        LogUtility.log(this, "Getting snap ops-> $list")
        return list
    }

    fun saveOperationsAsBackup() {
        // Clearing first keeps repeated calls from stacking copies in the backup.
        discardBackupOperations()
        oldOperations.addAll(getOperationsForSnapshot(true))
    }

    fun discardBackupOperations() {
        oldOperations.clear()
    }

    fun restoreBackupOperations() {
        // The backup's instances themselves become the operations, and the backup is then emptied.
        operations.clear()
        oldOperations.forEach {
            it.getForSnapshot(true)
        }
        operations.addAll(oldOperations)
        discardBackupOperations()
    }

    private fun hasEditsOnOverlays(): Boolean {
        // Compares position by position, so a reordering also counts as an edit. Different sizes
        // count as edited: with no backup taken and three operations, this returns true. Two empty
        // lists return false.
        return if (operations.size==oldOperations.size) {
            for (i in 0 until operations.size) {
                if(!operations[i].hasSamePropertiesAs(oldOperations[i]))  return true
            }
            false
        } else operations.size != oldOperations.size
    }

    fun hasSelectedTextOverlay():Boolean {
        return operations.any { it.isSelected && it.isOverlay && it.overlayOperation == WorkOverlayOperation.TEXT}
    }

    fun addNewOverlay(overlay: WorkOpModel) {
        // Adding an overlay leaves it as the only selected operation.
        operations.forEach { it.isSelected = false }
        overlay.isSelected = true
        operations.add(overlay)
    }

    fun addImageSelection(overlay: WorkOpModel) {
        operations.forEach { it.isSelected = false }
        // The selection goes directly after the last base-level entry, below any overlays, and is
        // not selected. With no base-level entry it is appended.
        val lastBaseLevel = operations.indexOfLast { it.isBaseLevel }
        if(lastBaseLevel!=-1) operations.add(lastBaseLevel+1,overlay)
        else operations.add(overlay)
    }

    fun hasSelectedShapeOverlay(): Boolean {
        return operations.any { it.isSelected && it.isOverlay && it.overlayOperation== WorkOverlayOperation.SHAPE }
    }

    fun overlayCanBeMovedBack(overlay: WorkOpModel): Boolean {
        // Positions are measured inside the overlay region after the last base level. In [base,
        // o1, o2], o1 is at 0 and cannot move back, while o2 is at 1 and can. An overlay not in
        // that region returns false.
        val lastBaseLevel = operations.indexOfLast { it.isBaseLevel }
        return if(lastBaseLevel!=-1 && lastBaseLevel!=operations.lastIndex) {
            val overlaysOnly = operations.subList(lastBaseLevel+1,operations.size)
            val overlayPosition = overlaysOnly.indexOfFirst { it.timestamp == overlay.timestamp }
            if(overlayPosition==-1) false else overlayPosition > 0
        }
        else false
    }

    fun overlayCanBeMovedForward(overlay: WorkOpModel): Boolean {
        val lastBaseLevel = operations.indexOfLast { it.isBaseLevel }
        return if(lastBaseLevel!=-1 && lastBaseLevel!=operations.lastIndex) {
            val overlaysOnly = operations.subList(lastBaseLevel+1,operations.size)
            val overlayPosition = overlaysOnly.indexOfFirst { it.timestamp == overlay.timestamp }
            if(overlayPosition==-1) false else overlayPosition < overlaysOnly.lastIndex
        }
        else false
    }

    /**
     * Moves the overlay one position back or forward among the overlays above the last base level
     */
    fun moveOverlay(overlay: WorkOpModel, back: Boolean) {
        // The index is found in the full list. The can-move checks guarantee a neighbour inside
        // the overlay region, so removing and reinserting at index ±1 swaps the two.
        val overlayIndex = operations.indexOfLast { it.timestamp == overlay.timestamp }
        if (back) {
            if(overlayCanBeMovedBack(overlay)){
                operations.removeAt(overlayIndex)
                operations.add(overlayIndex -1, overlay)
            }
        } else {
            if(overlayCanBeMovedForward(overlay)){
                operations.removeAt(overlayIndex)
                operations.add(overlayIndex +1, overlay)
            }
        }
    }

    fun removeLastDrawing() {
        // Removes whatever operation is last, of any type, and throws on an empty list.
        operations.removeLast()
    }

    fun addNewDrawing(drawingOperation: WorkOpModel) {
        operations.add(drawingOperation)
    }

    fun drawingOrDrawingResultToBeRemove(): Int {
        // Counts from the first drawing to the end, including anything after it. Size 5 with the
        // first drawing at 2 gives 3; no drawing gives 0.
        val firstDrawing = operations.indexOfFirst { it.isDrawing }
        return if(firstDrawing==-1) 0
        else operations.size-firstDrawing
    }

    fun canLaunchRepair(): Boolean {
        // True only when a drawing follows the last base bitmap. When neither exists, both indices
        // are -1 and the result is false.
        val removedOperations = operations.indexOfLast { it.isDrawing }
        val lastBase = operations.indexOfLast { it.isBaseBitmap }
        return removedOperations > lastBase
    }

    fun removeDrawingsBeforeLastBase() {
        // Removes every drawing anywhere in the list, not only those before a base.
        operations.removeIf { it.isDrawing }
    }

    fun removeLastDraft() {
        if (operations.any{it.isDraft}) {
           // Every operation sharing the last draft's timestamp is removed, not only that draft.
           val draft= operations.last { it.isDraft }
           operations.removeIf { it.timestamp==draft.timestamp }
        }
    }

    fun forceInvalidate(value: Boolean) {
        LogUtility.log(this, "forcing invalidate -> $value")
        forceCurrentViewInvalidate = value
    }

    fun hasDrawingWithId(id: Int): Boolean {
        // The group id is text, so the number is compared through its string form.
        return operations.any { it.isDrawing && it.groupId==id.toString()}
    }

    fun removeDrawingsWithId() {
        operations.removeIf { it.isDrawing && it.subjectMask }
    }

    fun removeCutImageOverlays() {
        operations.removeIf { it.isDrawing || it.baseForCuttingImage}
    }

    fun hasRemoveCutImagesOverlays(): Boolean {
        return operations.any { it.baseForCuttingImage }
    }

    fun resetSelected() {
        // Only the first selected operation is reset. Removing it and reinserting it at the same
        // index makes the observable list register a change after resetToOriginal mutated the item
        // in place.
        operations.firstOrNull { it.isSelected }?.apply {
            resetToOriginal()
            val exIndex = operations.indexOfFirst { it.timestamp==timestamp }
            if(exIndex!=-1){
                operations.removeAt(exIndex)
                operations.add(exIndex,this)
            }
        }
    }

    fun userInteractingOnlyWith(overlay: WorkOpModel, interacting: Boolean) {
        // Operations with the given overlay's timestamp get the flag; all others are cleared.
        // Passing false clears it everywhere.
        operations.forEach { op -> op.changeUserInteractOnlyWithThis(interacting && overlay.timestamp==op.timestamp) }
    }
    fun userInteractingOnlyWithOne(): Boolean {
        return operations.any { it.userInteractOnlyWithThis }
    }

    fun hasDrawings(): Boolean {
        return operations.any { it.isDrawing }
    }

    fun removeSnapshots(toDelete: List<SnapshotModel>) {
        // Matching is by uid alone.
        savedSnapshots.removeIf { saveSnap ->
            toDelete.any { it.uid == saveSnap.uid }
        }
    }

    fun hasSelectedCuttableOverlay(): Boolean {
        // Short-circuiting means selectedOverlay is read only after a selected overlay is known to
        // exist.
        return hasSelectedOverlay() && (selectedOverlay.isSticker || selectedOverlay.isImage)
    }

    fun hasLevelsDecorations(): Boolean {
        // Counts stickers, shapes, images and texts across the whole list and needs at least two.
        return operations.count { it.isSticker||it.isShape||it.isImage||it.isText } >1
    }

    fun moveOverlayLevel(from: Long, to: Long) {
        // Both indices are taken before the removal. From [a,b,c], moving a to c's index 2 gives
        // [b,c,a], and moving c to a's index 0 gives [c,a,b]. An unmatched timestamp yields -1,
        // and the removal throws.
        val fromIndex = operations.indexOfFirst { it.timestamp.time == from }
        val toIndex = operations.indexOfFirst { it.timestamp.time == to }
        val removed = operations.removeAt(fromIndex)
        operations.add(toIndex, removed)
    }

    fun selectOverlay(overlay: WorkOpModel,resetUserCanInteractOnly:Boolean=true) {
        // Selection matches on timestamp milliseconds, leaving at most that timestamp selected.
        // The interact-only flag is cleared on all operations unless the caller opts out.
        operations.forEach { it.isSelected = it.timestamp.time == overlay.timestamp.time
        if(resetUserCanInteractOnly) it.userInteractOnlyWithThis = false}
    }

    val imageSections: List<WorkOpModel> get() {
        // The anchor must be both base level and a base bitmap. Selections after it that are not
        // base bitmaps are returned; with no anchor, the index -1 admits all of them.
        val baseIndex= operations.indexOfLast { it.isBaseLevel && it.isBaseBitmap }
        return operations.filterIndexed { index, workOpModel -> workOpModel.isBaseImageSelection && !workOpModel.isBaseBitmap && index>baseIndex }
    }

    fun delete(overlay: WorkOpModel?) {
        // A null overlay does nothing; otherwise every operation with its timestamp is removed.
        overlay?.let { operations.removeIf { op -> op.timestamp == it.timestamp } }
    }

    fun deselectOverlays() {
        operations.forEach { it.isSelected=false}
    }


}
