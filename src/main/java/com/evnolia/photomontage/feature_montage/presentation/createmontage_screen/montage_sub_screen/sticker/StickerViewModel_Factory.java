/*
 * Builds StickerViewModel objects for Dagger from a Provider of a SavedStateHandle and a Provider
 * of the Application. create() keeps both providers, and each get() takes a value from each one
 * and forwards them to newInstance(), which calls the constructor.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StickerViewModel_Factory implements Factory<StickerViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public StickerViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public StickerViewModel get() {
    // Each call queries both providers again and returns a new StickerViewModel.
    return newInstance(savedStateHandleProvider.get(), applicationProvider.get());
  }

  public static StickerViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new StickerViewModel_Factory(savedStateHandleProvider, applicationProvider);
  }

  /**
   * The SavedStateHandle comes first, as in FiltersViewModel and unlike RepairViewModel, matching
   * the StickerViewModel constructor.
   */
  public static StickerViewModel newInstance(SavedStateHandle savedStateHandle,
      Application application) {
    return new StickerViewModel(savedStateHandle, application);
  }
}
