/*
 * Supplies MontageRepository through Dagger. get() pulls the MontageDatabase from dbProvider, so
 * that provider must be able to produce a database first. It then hands the database to
 * AppModule's provideMontageRepository and rejects a null result.
 */
package com.evnolia.photomontage.di;

import com.evnolia.photomontage.feature_montage.data.data_source.MontageDatabase;
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMontageRepositoryFactory implements Factory<MontageRepository> {
  private final Provider<MontageDatabase> dbProvider;

  public AppModule_ProvideMontageRepositoryFactory(Provider<MontageDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MontageRepository get() {
    // The database is fetched again on every get(), so this class keeps no repository between
    // calls.
    return provideMontageRepository(dbProvider.get());
  }

  public static AppModule_ProvideMontageRepositoryFactory create(
      Provider<MontageDatabase> dbProvider) {
    return new AppModule_ProvideMontageRepositoryFactory(dbProvider);
  }

  public static MontageRepository provideMontageRepository(MontageDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMontageRepository(db));
  }
}
