/*
 * Creates ProjectsViewModel objects on demand by taking a MontageUseCases from a provider and
 * passing it to the constructor through newInstance. create() wraps the provider in a new factory.
 */
package com.evnolia.photomontage.feature_montage.presentation.projects_screen;

import com.evnolia.photomontage.feature_montage.domain.use_cases.MontageUseCases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProjectsViewModel_Factory implements Factory<ProjectsViewModel> {
  private final Provider<MontageUseCases> montageUseCasesProvider;

  public ProjectsViewModel_Factory(Provider<MontageUseCases> montageUseCasesProvider) {
    this.montageUseCasesProvider = montageUseCasesProvider;
  }

  @Override
  public ProjectsViewModel get() {
    // The provider is queried on each call, so every get() returns a fresh view model.
    return newInstance(montageUseCasesProvider.get());
  }

  public static ProjectsViewModel_Factory create(
      Provider<MontageUseCases> montageUseCasesProvider) {
    return new ProjectsViewModel_Factory(montageUseCasesProvider);
  }

  public static ProjectsViewModel newInstance(MontageUseCases montageUseCases) {
    return new ProjectsViewModel(montageUseCases);
  }
}
