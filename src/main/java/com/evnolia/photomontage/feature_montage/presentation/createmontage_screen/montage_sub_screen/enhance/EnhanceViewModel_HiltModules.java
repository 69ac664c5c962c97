/*
 * Registers EnhanceViewModel for Hilt's view model lookup through two Dagger modules. BindsModule
 * adds the class to a map under its fully qualified name. KeyModule contributes that same name to
 * a set of keys.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EnhanceViewModel_HiltModules {
  private EnhanceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key and the string KeyModule returns must be identical, or looking up this binding
     * by its key will fail.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance.EnhanceViewModel")
    public abstract ViewModel binds(EnhanceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance.EnhanceViewModel";
    }
  }
}
