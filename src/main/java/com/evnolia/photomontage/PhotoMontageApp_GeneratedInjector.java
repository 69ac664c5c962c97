/*
 * Declares the members-injection method that the root component implements for PhotoMontageApp.
 */
package com.evnolia.photomontage;

public interface PhotoMontageApp_GeneratedInjector {
  void injectPhotoMontageApp(PhotoMontageApp photoMontageApp);
}
