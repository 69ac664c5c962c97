/*
 * Builds PixabayViewModel objects for Dagger from a Provider of the Application and a Provider of
 * a SavedStateHandle. Dagger gives both providers to create() once, then calls get() for each view
 * model; get() reads both providers and passes the results to newInstance(), which calls the
 * constructor directly.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PixabayViewModel_Factory implements Factory<PixabayViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public PixabayViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PixabayViewModel get() {
    // No instance is kept, so every call returns a distinct PixabayViewModel.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static PixabayViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PixabayViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  /**
   * Parameter order follows the PixabayViewModel constructor, with the Application first.
   */
  public static PixabayViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new PixabayViewModel(application, savedStateHandle);
  }
}
