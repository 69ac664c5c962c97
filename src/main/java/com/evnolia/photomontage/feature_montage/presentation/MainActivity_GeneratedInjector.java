/*
 * Declares the single method through which a MainActivity instance receives its dependencies.
 */
package com.evnolia.photomontage.feature_montage.presentation;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
