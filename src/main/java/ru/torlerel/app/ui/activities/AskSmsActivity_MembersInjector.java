/*
 * Dagger members injector that fills the torlerelAccountManager and reports fields of
 * AskSmsActivity. The static inject methods assign the fields directly, so those fields must be
 * visible to this package. Tests or other injectors can call those methods with values they
 * already hold.
 */
package ru.torlerel.app.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.utils.Reports;

public final class AskSmsActivity_MembersInjector implements MembersInjector<AskSmsActivity> {
  private final Provider<TorlerelAccountManager> torlerelAccountManagerProvider;
  private final Provider<Reports> reportsProvider;

  public AskSmsActivity_MembersInjector(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<Reports> reportsProvider) {  
    this.torlerelAccountManagerProvider = torlerelAccountManagerProvider;
    this.reportsProvider = reportsProvider;
  }

  public static MembersInjector<AskSmsActivity> create(Provider<TorlerelAccountManager> torlerelAccountManagerProvider, Provider<Reports> reportsProvider) {  
      return new AskSmsActivity_MembersInjector(torlerelAccountManagerProvider, reportsProvider);
  }

  @Override
  public void injectMembers(AskSmsActivity instance) {  
    // The account manager is set first, then reports. Each provider is asked once per injected
    // instance.
    injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    injectReports(instance, reportsProvider.get());
  }

  public static void injectTorlerelAccountManager(AskSmsActivity instance, TorlerelAccountManager torlerelAccountManager) {
    instance.torlerelAccountManager = torlerelAccountManager;
  }

  public static void injectReports(AskSmsActivity instance, Reports reports) {
    instance.reports = reports;
  }
}
