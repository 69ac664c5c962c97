/*
 * Exposes the RepairViewModel key string to Dagger through a stateless Factory whose single
 * instance is created lazily in a holder class on the first create() call.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepairViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static RepairViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from the module would throw NullPointerException here; the returned literal cannot be
    // null.
    return Preconditions.checkNotNullFromProvides(RepairViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final RepairViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RepairViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
