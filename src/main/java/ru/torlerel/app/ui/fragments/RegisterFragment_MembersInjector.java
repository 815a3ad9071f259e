/*
 * Members injector for RegisterFragment that writes one object from the reports provider into the
 * fragment's reports field on each injectMembers call.
 */
package ru.torlerel.app.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.utils.Reports;

public final class RegisterFragment_MembersInjector implements MembersInjector<RegisterFragment> {
  private final Provider<Reports> reportsProvider;

  public RegisterFragment_MembersInjector(Provider<Reports> reportsProvider) {
    this.reportsProvider = reportsProvider;
  }

  public static MembersInjector<RegisterFragment> create(Provider<Reports> reportsProvider) {
    return new RegisterFragment_MembersInjector(reportsProvider);
  }

  @Override
  public void injectMembers(RegisterFragment instance) {
    // One get() per call; whether the object is shared between fragments depends on the provider's
    // binding.
    injectReports(instance, reportsProvider.get());
  }

  public static void injectReports(RegisterFragment instance, Reports reports) {
    instance.reports = reports;
  }
}
