/*
 * Builds CreateMontageViewModel instances for Dagger from three providers: a SavedStateHandle, the
 * Application and MontageUseCases. The providers are stored once at construction and never
 * replaced. Each get() call asks every provider again and passes the results to newInstance, which
 * calls the constructor directly, so every call yields a new view model. create() is a static
 * shortcut for the same constructor wiring.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.evnolia.photomontage.feature_montage.domain.use_cases.MontageUseCases;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CreateMontageViewModel_Factory implements Factory<CreateMontageViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<MontageUseCases> montagesUseCaseProvider;

  public CreateMontageViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider,
      Provider<MontageUseCases> montagesUseCaseProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
    this.montagesUseCaseProvider = montagesUseCaseProvider;
  }

  @Override
  public CreateMontageViewModel get() {
    // The providers are read in the view model constructor's parameter order: saved state, then
    // application, then use cases.
    return newInstance(savedStateHandleProvider.get(), applicationProvider.get(), montagesUseCaseProvider.get());
  }

  public static CreateMontageViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider,
      Provider<MontageUseCases> montagesUseCaseProvider) {
    return new CreateMontageViewModel_Factory(savedStateHandleProvider, applicationProvider, montagesUseCaseProvider);
  }

  // Static, so a caller that already holds the three values can build the view model without
  // wrapping them in providers.
  public static CreateMontageViewModel newInstance(SavedStateHandle savedStateHandle,
      Application application, MontageUseCases montagesUseCase) {
    return new CreateMontageViewModel(savedStateHandle, application, montagesUseCase);
  }
}
