/*
 * Creates MainViewModel objects on demand for dependency injection. The factory keeps two
 * providers, and each get() call asks both for a SavedStateHandle and an Application, then passes
 * them to newInstance, which calls the view model constructor. create() is a static shortcut to
 * the constructor, and newInstance can be used directly when both arguments are already at hand.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public MainViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MainViewModel get() {
    // Both providers are queried on every call and nothing is cached here, so each get() builds a
    // new view model.
    return newInstance(savedStateHandleProvider.get(), applicationProvider.get());
  }

  public static MainViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new MainViewModel_Factory(savedStateHandleProvider, applicationProvider);
  }

  public static MainViewModel newInstance(SavedStateHandle savedStateHandle,
      Application application) {
    return new MainViewModel(savedStateHandle, application);
  }
}
