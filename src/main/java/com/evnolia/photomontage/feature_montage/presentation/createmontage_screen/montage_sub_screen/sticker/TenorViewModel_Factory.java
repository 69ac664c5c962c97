/*
 * Builds TenorViewModel objects for Dagger from a Provider of the Application and a Provider of a
 * SavedStateHandle. Dagger calls create() once with the providers and then get() for each view
 * model it needs; get() takes a value from each provider and passes both to newInstance(), which
 * calls the constructor.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TenorViewModel_Factory implements Factory<TenorViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public TenorViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public TenorViewModel get() {
    // Both providers are read on every call, so no two results are the same TenorViewModel.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static TenorViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new TenorViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  /**
   * Application first, then SavedStateHandle, in the TenorViewModel constructor's order.
   */
  public static TenorViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new TenorViewModel(application, savedStateHandle);
  }
}
