/*
 * Declares the Hilt component tree that Dagger turns into the app's dependency graph. SingletonC
 * is the root, and each child is attached by a small module whose subcomponents attribute adds the
 * child and whose @Binds maps the child's Builder to the matching Hilt builder type, so Hilt's
 * component managers can ask the parent for that generic builder. The chain runs SingletonC to
 * ActivityRetainedC and ServiceC, ActivityRetainedC to ActivityC and ViewModelC, ActivityC to
 * FragmentC and ViewC, and FragmentC to ViewWithFragmentC. Each component carries its scope
 * annotation and implements the entry-point interfaces through which framework code reaches its
 * bindings.
 */
package com.evnolia.photomontage;

import com.evnolia.photomontage.di.AppModule;
import com.evnolia.photomontage.feature_montage.presentation.MainActivity_GeneratedInjector;
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel_HiltModules;
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropViewModel_HiltModules;
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise.DenoiseViewModel_HiltModules;
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance.EnhanceViewModel_HiltModules;
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel_HiltModules;
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair.RepairViewModel_HiltModules;
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel_HiltModules;
import com.evnolia.photomontage.feature_montage.presentation.main_screen.MainViewModel_HiltModules;
import com.evnolia.photomontage.feature_montage.presentation.projects_screen.ProjectsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Serves only as a namespace for the nested components and modules that Dagger processes.
 */
public final class PhotoMontageApp_HiltComponents {
  /**
   * The private constructor blocks instances; every member is a static nested type.
   */
  private PhotoMontageApp_HiltComponents() {}

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          PhotoMontageApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          PhotoMontageApp_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements PhotoMontageApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Adds ActivityRetainedC as a child of the component that lists this module, here SingletonC.
   * Without it in that list, ActivityRetainedComponentBuilder has no binding and the entry point
   * that returns it fails to compile.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Exposes the concrete builder under Hilt's ActivityRetainedComponentBuilder type, which is
     * the type the builder entry point on SingletonC returns.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Follows the same pattern for services, making ServiceC a child of SingletonC.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Lets ServiceComponentManager get a ServiceComponentBuilder through the entry point that
     * SingletonC implements.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Survives an activity's configuration changes, with one instance per retained activity
   * lifecycle. It holds the KeyModule of each of the nine ViewModels, which HiltViewModelFactory
   * reads through ActivityC's creator entry point to tell which ViewModels it creates. Their
   * BindsModule counterparts sit in ViewModelC. Its builder modules make ActivityC and ViewModelC
   * its children.
   */
  @Subcomponent(
      modules = {
          com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel_HiltModules.KeyModule.class,
          com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropViewModel_HiltModules.KeyModule.class,
          com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise.DenoiseViewModel_HiltModules.KeyModule.class,
          com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance.EnhanceViewModel_HiltModules.KeyModule.class,
          com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          com.evnolia.photomontage.feature_montage.presentation.main_screen.MainViewModel_HiltModules.KeyModule.class,
          PhotoMontageApp_HiltComponents.ActivityCBuilderModule.class,
          PhotoMontageApp_HiltComponents.ViewModelCBuilderModule.class,
          com.evnolia.photomontage.feature_montage.presentation.projects_screen.ProjectsViewModel_HiltModules.KeyModule.class,
          com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair.RepairViewModel_HiltModules.KeyModule.class,
          com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Concrete builder that ActivityRetainedCBuilderModule aliases to
    // ActivityRetainedComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Adds ActivityC beneath ActivityRetainedC, so activity bindings can also see retained and
   * singleton bindings.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * ActivityComponentManager obtains this builder through the ActivityComponentBuilderEntryPoint
     * that ActivityRetainedC implements.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Adds ViewModelC beneath ActivityRetainedC rather than ActivityC, so a ViewModel graph cannot
   * depend on activity-scoped objects, which are recreated on rotation.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * HiltViewModelFactory builds a fresh ViewModelC for each ViewModel and gets the builder
     * through this ViewModelComponentBuilder binding.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * One instance per activity. Through MainActivity_GeneratedInjector, this component injects
   * MainActivity's members, and HiltWrapper_ActivityModule supplies activity bindings. Its entry
   * points expose the default ViewModel factories, the ViewModel key set, and the fragment and
   * view builders installed by its two builder modules.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          PhotoMontageApp_HiltComponents.FragmentCBuilderModule.class,
          PhotoMontageApp_HiltComponents.ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Builder that ActivityCBuilderModule aliases to ActivityComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Makes FragmentC a child of ActivityC, so fragment bindings also see activity bindings.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Reached through FragmentComponentBuilderEntryPoint, which ActivityC implements.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Makes ViewC a child of ActivityC, which gives views attached directly to an activity this
   * component.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * ViewComponentManager pulls this builder through the ViewComponentBuilderEntryPoint on
     * ActivityC.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Unlike the other builder modules, this one is installed only in FragmentC, so a view tied to a
   * fragment gets a component that can see fragment bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Returned through ViewWithFragmentComponentBuilderEntryPoint, which FragmentC implements.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Builder that ViewCBuilderModule aliases to ViewComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * One instance per fragment. It installs only the builder module for ViewWithFragmentC and
   * exposes the fragment's default ViewModel factories and the builder for fragment-bound views.
   */
  @Subcomponent(
      modules = PhotoMontageApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Builder that FragmentCBuilderModule aliases to FragmentComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of FragmentC, so bindings here see fragment, activity, retained and singleton bindings.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Builder that ViewWithFragmentCBuilderModule aliases to ViewWithFragmentComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          CreateMontageViewModel_HiltModules.BindsModule.class,
          CropViewModel_HiltModules.BindsModule.class,
          DenoiseViewModel_HiltModules.BindsModule.class,
          EnhanceViewModel_HiltModules.BindsModule.class,
          FiltersViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          ProjectsViewModel_HiltModules.BindsModule.class,
          RepairViewModel_HiltModules.BindsModule.class,
          StickerViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Builder that ViewModelCBuilderModule aliases to ViewModelComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }
}
