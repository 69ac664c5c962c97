/*
 * Builds CutViewModel objects for Dagger from a Provider of the Application and a Provider of a
 * SavedStateHandle. create() stores the two providers once, and each get() pulls a value from each
 * and passes them to newInstance(), which invokes the constructor.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CutViewModel_Factory implements Factory<CutViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public CutViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public CutViewModel get() {
    // A new CutViewModel comes back on every call, built from fresh provider values.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static CutViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new CutViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  /**
   * Application first, then SavedStateHandle, matching the CutViewModel constructor.
   */
  public static CutViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new CutViewModel(application, savedStateHandle);
  }
}
