/*
 * Keeps crop sub-screen state in one Compose MutableState and changes it only by assigning a
 * copied CropScreenState, so readers of state.value recompose. The screen calls in for ratio,
 * flip, rotation and save actions. Flip and save are pulses: a flag goes true, then a delayed
 * coroutine sets it back to false.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop

import android.app.Application

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.models.CropRatioModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CropViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    application: Application
) : AndroidViewModel(application){

    val state: MutableState<CropScreenState> = mutableStateOf(CropScreenState())

    fun changeCropRatio(ratioModel: CropRatioModel){
        state.value = state.value.copy(croppingRatio = ratioModel)
        if (ratioModel == CropRatioModel.RESET){
            // Both angles are zeroed at once, so the view rebuilds the frame for CUSTOM without an
            // earlier session's angle. RESET is held for 200 ms, then replaced by CUSTOM, so RESET
            // never stays selected.
            state.value = state.value.copy(angle = 0f, extraAngle = 0)
            viewModelScope.launch{
                delay(200)
                // Checked again after the wait so that a ratio chosen during those 200 ms is not
                // replaced by CUSTOM.
                if (state.value.croppingRatio == CropRatioModel.RESET){
                    state.value = state.value.copy(croppingRatio = CropRatioModel.CUSTOM)
                }
            }
        }
    }
    fun isRatioSelected(ratio: CropRatioModel): Boolean{
        return state.value.croppingRatio == ratio
    }
    /**
     * Raises one flag, horizontal by default, for 200 ms and then lowers it, so the state marks a
     * flip request, not whether the image is flipped.
     */
    fun toggleFlip(horizontal: Boolean = true){
        viewModelScope.launch {
            if (horizontal){
                state.value = state.value.copy(toggleFlippedH = true)
            }else{
                state.value = state.value.copy(toggleFlippedV = true)
            }
            delay(200)
            if (horizontal){
                state.value = state.value.copy(toggleFlippedH = false)
            }else{
                state.value = state.value.copy(toggleFlippedV = false)
            }
        }
    }
    /**
     * Stored as given, with no clamping or wrap, unlike extraAngle.
     */
    fun changeAngle(angle: Float){
        state.value = state.value.copy(angle = angle)
    }
    fun changeExtraAngle(){
        val currentExtraAngle = state.value.extraAngle
        // Steps by 90 and wraps at a full turn: 0, 90, 180, 270, then 270 + 90 = 360 gives
        // remainder 0, so it goes back to 0.
        if ((currentExtraAngle + 90) % 360 == 0){
            state.value = state.value.copy(extraAngle = 0)
        }else{
            state.value = state.value.copy(extraAngle = currentExtraAngle + 90)
        }
    }

    fun saveFinalImage(){
        // Launched on an IO scope not tied to viewModelScope, so the 100 ms savingFinal pulse
        // finishes even if the view model is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            state.value = state.value.copy(savingFinal = true)
            delay(100)
            state.value = state.value.copy(savingFinal = false)
        }
    }
}
