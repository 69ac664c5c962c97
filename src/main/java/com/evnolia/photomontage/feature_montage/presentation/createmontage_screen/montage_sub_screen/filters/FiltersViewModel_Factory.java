/*
 * Builds FiltersViewModel objects for Dagger from two injected providers, one for a
 * SavedStateHandle and one for the Application. Dagger calls create() once with the providers and
 * then get() whenever it needs a view model, and get() passes fresh values from both providers to
 * newInstance().
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FiltersViewModel_Factory implements Factory<FiltersViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public FiltersViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FiltersViewModel get() {
    // Nothing is cached, so each call asks both providers again and returns a new view model.
    return newInstance(savedStateHandleProvider.get(), applicationProvider.get());
  }

  public static FiltersViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new FiltersViewModel_Factory(savedStateHandleProvider, applicationProvider);
  }

  /**
   * Arguments go to the FiltersViewModel constructor in this order, with the SavedStateHandle
   * first.
   */
  public static FiltersViewModel newInstance(SavedStateHandle savedStateHandle,
      Application application) {
    return new FiltersViewModel(savedStateHandle, application);
  }
}
