/*
 * Supplies MontageUseCases through Dagger. get() asks repositoryProvider for a MontageRepository,
 * which in turn needs the database, and passes it to AppModule's provideMontageUseCases. A null
 * return fails in checkNotNullFromProvides instead of being injected.
 */
package com.evnolia.photomontage.di;

import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository;
import com.evnolia.photomontage.feature_montage.domain.use_cases.MontageUseCases;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMontageUseCasesFactory implements Factory<MontageUseCases> {
  private final Provider<MontageRepository> repositoryProvider;

  public AppModule_ProvideMontageUseCasesFactory(Provider<MontageRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MontageUseCases get() {
    // Nothing is stored here, so whether two requests share one MontageUseCases depends only on
    // the injected provider and AppModule.
    return provideMontageUseCases(repositoryProvider.get());
  }

  public static AppModule_ProvideMontageUseCasesFactory create(
      Provider<MontageRepository> repositoryProvider) {
    return new AppModule_ProvideMontageUseCasesFactory(repositoryProvider);
  }

  public static MontageUseCases provideMontageUseCases(MontageRepository repository) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMontageUseCases(repository));
  }
}
