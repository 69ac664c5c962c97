/*
 * Builds RepairViewModel objects for Dagger from a Provider of the Application and a Provider of a
 * SavedStateHandle. Dagger passes both providers to create() once and calls get() for each view
 * model it needs; get() reads both providers and forwards the values to newInstance(), which calls
 * the constructor.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepairViewModel_Factory implements Factory<RepairViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public RepairViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public RepairViewModel get() {
    // Reads both providers on every call, so each result is a separate RepairViewModel.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static RepairViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new RepairViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  /**
   * The Application comes first here, in the order of the RepairViewModel constructor's
   * parameters.
   */
  public static RepairViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new RepairViewModel(application, savedStateHandle);
  }
}
