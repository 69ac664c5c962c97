/*
 * Creates EnhanceViewModel instances for Dagger from two providers, one for a SavedStateHandle and
 * one for the Application, both fixed at construction. Every get() call pulls fresh values from
 * both providers and passes them to newInstance. Because newInstance calls the constructor
 * directly, each call produces a separate view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EnhanceViewModel_Factory implements Factory<EnhanceViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public EnhanceViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public EnhanceViewModel get() {
    // The two values are passed in constructor order: saved state, then application.
    return newInstance(savedStateHandleProvider.get(), applicationProvider.get());
  }

  public static EnhanceViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new EnhanceViewModel_Factory(savedStateHandleProvider, applicationProvider);
  }

  // Static entry point for callers that already hold both values and need no providers.
  public static EnhanceViewModel newInstance(SavedStateHandle savedStateHandle,
      Application application) {
    return new EnhanceViewModel(savedStateHandle, application);
  }
}
