/*
 * Registers ProjectsViewModel with Hilt's view model lookup in two parts. KeyModule adds its class
 * name to the key set, and BindsModule maps the same string to the view model as a ViewModel.
 */
package com.evnolia.photomontage.feature_montage.presentation.projects_screen;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProjectsViewModel_HiltModules {
  private ProjectsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // The text must equal the @StringKey below; otherwise the key set and the map disagree about
      // this view model.
      return "com.evnolia.photomontage.feature_montage.presentation.projects_screen.ProjectsViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.evnolia.photomontage.feature_montage.presentation.projects_screen.ProjectsViewModel")
    public abstract ViewModel binds(ProjectsViewModel vm);
  }
}
