/*
 * Supplies the app's MontageDatabase through Dagger. get() takes an Application from the injected
 * provider and passes it to AppModule's provideMontageDatabase. If that method returns null,
 * checkNotNullFromProvides rejects the value rather than letting it be injected.
 */
package com.evnolia.photomontage.di;

import android.app.Application;

import com.evnolia.photomontage.feature_montage.data.data_source.MontageDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMontageDatabaseFactory implements Factory<MontageDatabase> {
  private final Provider<Application> applicationProvider;

  public AppModule_ProvideMontageDatabaseFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MontageDatabase get() {
    return provideMontageDatabase(applicationProvider.get());
  }

  public static AppModule_ProvideMontageDatabaseFactory create(
      Provider<Application> applicationProvider) {
    return new AppModule_ProvideMontageDatabaseFactory(applicationProvider);
  }

  public static MontageDatabase provideMontageDatabase(Application application) {
    // The static form builds a database straight from an Application, with no factory instance
    // needed. Each call reaches AppModule again, so this class never caches a database itself.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMontageDatabase(application));
  }
}
