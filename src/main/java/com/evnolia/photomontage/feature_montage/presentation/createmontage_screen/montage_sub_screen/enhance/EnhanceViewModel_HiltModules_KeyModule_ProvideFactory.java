/*
 * Serves the EnhanceViewModel key string from KeyModule.provide as a stateless Dagger factory. get
 * delegates to the static provide, which checks the value for null, so a null from the module
 * fails immediately.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EnhanceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static EnhanceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EnhanceViewModel_HiltModules.KeyModule.provide());
  }

  // The holder class delays building the shared instance until create() first reads it.
  private static final class InstanceHolder {
    private static final EnhanceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EnhanceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
