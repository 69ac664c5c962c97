/*
 * Builds CropViewModel instances for Dagger from a SavedStateHandle provider and an Application
 * provider, both kept from construction. Each get() reads both providers again and hands the
 * values to newInstance, which calls the constructor, so every call returns a new view model.
 * create() performs the same wiring as the constructor.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CropViewModel_Factory implements Factory<CropViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public CropViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CropViewModel get() {
    // Arguments follow the CropViewModel constructor order: saved state first, then application.
    return newInstance(savedStateHandleProvider.get(), applicationProvider.get());
  }

  public static CropViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new CropViewModel_Factory(savedStateHandleProvider, applicationProvider);
  }

  // Lets callers that hold ready values skip the providers entirely.
  public static CropViewModel newInstance(SavedStateHandle savedStateHandle, Application application) {
    return new CropViewModel(savedStateHandle, application);
  }
}
