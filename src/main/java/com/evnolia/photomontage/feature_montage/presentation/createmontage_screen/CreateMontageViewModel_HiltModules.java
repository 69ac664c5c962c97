/*
 * Registers CreateMontageViewModel with Hilt's view model lookup through two Dagger modules. One
 * module binds the class into a map keyed by its fully qualified name. The other adds that same
 * name to a key set.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CreateMontageViewModel_HiltModules {
  private CreateMontageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The string key must match the value KeyModule returns exactly; if the two differ, a lookup
     * by key will not find this binding.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel")
    public abstract ViewModel binds(CreateMontageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel";
    }
  }
}
