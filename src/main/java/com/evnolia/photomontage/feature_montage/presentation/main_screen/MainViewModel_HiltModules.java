/*
 * Registers MainViewModel with Hilt's view model lookup through two modules that must agree.
 * KeyModule adds the class name to a set of keys, and BindsModule puts MainViewModel into a map
 * under that same string.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This must match the @StringKey in BindsModule exactly, or the key set and the map will
      // name different entries.
      return "com.evnolia.photomontage.feature_montage.presentation.main_screen.MainViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.evnolia.photomontage.feature_montage.presentation.main_screen.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }
}
