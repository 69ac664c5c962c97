package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import kotlinx.coroutines.CoroutineScope

// Effect body that does nothing when launched
suspend fun CoroutineScope.emptyScopeEffect(){
}
