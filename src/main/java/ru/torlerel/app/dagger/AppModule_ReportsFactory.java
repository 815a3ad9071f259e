/*
 * Wraps AppModule.reports() as a Dagger Factory so DaggerAppComponent can cache it. Each get()
 * builds a new Reports from the module's Application and throws NullPointerException with the
 * shown message if the module returns null.
 */
package ru.torlerel.app.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.torlerel.app.utils.Reports;

public final class AppModule_ReportsFactory implements Factory<Reports> {
  private final AppModule module;

  public AppModule_ReportsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Reports get() {
    return Preconditions.checkNotNull(module.reports(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Reports> create(AppModule module) {
    return new AppModule_ReportsFactory(module);
  }

  public static Reports proxyReports(AppModule instance) {
    return instance.reports();
  }
}
