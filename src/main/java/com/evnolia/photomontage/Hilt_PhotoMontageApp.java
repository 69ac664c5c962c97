/*
 * Supplies the application-wide dependency graph and injects the application into it before any of
 * its own startup code runs. The component manager holds a supplier and calls it to build the
 * singleton component when generatedComponent first asks for it. onCreate triggers the injection,
 * which casts that component to the app's injector interface and fills the fields of
 * PhotoMontageApp.
 */
package com.evnolia.photomontage;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of {@link PhotoMontageApp}, as the Hilt Gradle plugin would write it: it builds the
 * Dagger component of the application and injects the application before onCreate runs.
 */
public abstract class Hilt_PhotoMontageApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * Guards against a second injection if hiltInternalInject is called again, for example from a
   * subclass.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The context module is given this application, so bindings of the application Context
      // resolve to this instance.
      return DaggerPhotoMontageApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_PhotoMontageApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection must come before super.onCreate so the injected fields are already set when
    // PhotoMontageApp's own onCreate body runs.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // The flag is set before the injector call, so a repeated call returns at once instead of
      // injecting again.
      injected = true;
      ((PhotoMontageApp_GeneratedInjector) generatedComponent()).injectPhotoMontageApp(UnsafeCasts.<PhotoMontageApp>unsafeCast(this));
    }
  }
}
