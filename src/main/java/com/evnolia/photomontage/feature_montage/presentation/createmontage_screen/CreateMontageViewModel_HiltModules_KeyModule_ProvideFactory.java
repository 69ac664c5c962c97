/*
 * Wraps KeyModule.provide as a stateless Dagger factory for the CreateMontageViewModel key string.
 * Both get and the static provide return that string after a non-null check, so a null from the
 * module fails immediately.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CreateMontageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CreateMontageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(CreateMontageViewModel_HiltModules.KeyModule.provide());
  }

  // The nested holder class defers creating the shared instance until create() first touches it.
  private static final class InstanceHolder {
    private static final CreateMontageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateMontageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
