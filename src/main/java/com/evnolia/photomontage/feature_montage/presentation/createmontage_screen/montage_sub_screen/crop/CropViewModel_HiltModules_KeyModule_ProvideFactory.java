/*
 * Serves the CropViewModel key string from KeyModule.provide as a stateless Dagger factory. Both
 * get and provide run it through a non-null check, so a null result throws at once.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CropViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CropViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(CropViewModel_HiltModules.KeyModule.provide());
  }

  // The nested holder defers creating the single shared instance until create() is first called.
  private static final class InstanceHolder {
    private static final CropViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CropViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
