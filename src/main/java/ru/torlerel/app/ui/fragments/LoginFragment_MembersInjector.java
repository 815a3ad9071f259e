/*
 * Members injector for LoginFragment: injectMembers takes one object from each provider on every
 * call and writes them into the fragment's fields in a fixed order. The static setters let other
 * code inject either field alone.
 */
package ru.torlerel.app.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.utils.Reports;

/**
 * Dagger members injector for LoginFragment. It fills torlerelAccountManager and then reports, both
 * assigned directly, so neither field can be private.
 */
public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  /**
   * Each provider is stored as given and queried only during injectMembers.
   */
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  private final Provider<Reports> reportsProvider;

  public LoginFragment_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider,
      Provider<Reports> reportsProvider) {
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
    this.reportsProvider = reportsProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<TorlerelAccountManager> torlerelAccountManagerProvider,
      Provider<Reports> reportsProvider) {
    return new LoginFragment_MembersInjector(torlerelAccountManagerProvider, reportsProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    // The account manager is set before the reports object; each get() is a separate request to
    // its provider.
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    injectReports(instance, reportsProvider.get());
  }

  public static void injectTorlerelAccountManager(LoginFragment instance,
      TorlerelAccountManager torlerelAccountManager) {
    instance.torlerelAccountManager = torlerelAccountManager;
  }

  /**
   * Plain field assignment, with no check that reports is non-null.
   */
  public static void injectReports(LoginFragment instance, Reports reports) {
    instance.reports = reports;
  }
}
