/*
 * Registers CropViewModel for Hilt's view model lookup in two Dagger modules. BindsModule places
 * the class into a map keyed by its fully qualified name. KeyModule contributes that identical
 * name to a key set.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CropViewModel_HiltModules {
  private CropViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key string must stay identical to the one KeyModule.provide returns; otherwise the
     * lookup by key cannot find this binding.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropViewModel")
    public abstract ViewModel binds(CropViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropViewModel";
    }
  }
}
