/*
 * Implements AppComponent by keeping one cached provider per AppModule object and writing those
 * objects into whatever is passed to inject. A caller gets a Builder from builder(), supplies the
 * AppModule, and calls build(). The constructor then runs initialize, which wraps the three module
 * factories in DoubleCheck so that each object is created on first demand and reused afterwards.
 * Every public inject overload hands off to a private helper that pulls the needed objects from
 * those providers and passes them to per-class MembersInjector setters. Sharing is per component
 * instance, so a second built component would create a second set of managers.
 */
package ru.torlerel.app.dagger;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.TorlerelApplication_MembersInjector;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.TorlerelApi_MembersInjector;
import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.basket.BasketManager;
import ru.torlerel.app.ui.activities.AskSmsActivity;
import ru.torlerel.app.ui.activities.AskSmsActivity_MembersInjector;
import ru.torlerel.app.ui.activities.BaseTorlerelActivity;
import ru.torlerel.app.ui.activities.BaseTorlerelActivity_MembersInjector;
import ru.torlerel.app.ui.activities.MainActivity;
import ru.torlerel.app.ui.activities.MainActivity_MembersInjector;
import ru.torlerel.app.ui.dialogs.ExpressDialogFragment;
import ru.torlerel.app.ui.dialogs.ExpressDialogFragment_MembersInjector;
import ru.torlerel.app.ui.dialogs.FreebetDialog;
import ru.torlerel.app.ui.dialogs.FreebetDialog_MembersInjector;
import ru.torlerel.app.ui.dialogs.MakeBonusStakeDialogFragment;
import ru.torlerel.app.ui.dialogs.MakeBonusStakeDialogFragment_MembersInjector;
import ru.torlerel.app.ui.dialogs.TotoDialogFragment;
import ru.torlerel.app.ui.dialogs.TotoDialogFragment_MembersInjector;
import ru.torlerel.app.ui.fragments.BaseAddStakeFragment_MembersInjector;
import ru.torlerel.app.ui.fragments.LoginFragment;
import ru.torlerel.app.ui.fragments.LoginFragment_MembersInjector;
import ru.torlerel.app.ui.fragments.RegisterFragment;
import ru.torlerel.app.ui.fragments.RegisterFragment_MembersInjector;
import ru.torlerel.app.ui.fragments.StakesFragment;
import ru.torlerel.app.ui.fragments.basket.BasketFragment;
import ru.torlerel.app.ui.fragments.histoty.HistoryFragment;
import ru.torlerel.app.ui.fragments.histoty.HistoryFragment_MembersInjector;
import ru.torlerel.app.ui.fragments.line.SliceFragment;
import ru.torlerel.app.utils.Reports;
import ru.torlerel.app.viewmodels.AddStakeDialogViewModel;
import ru.torlerel.app.viewmodels.AddStakeDialogViewModel_MembersInjector;
import ru.torlerel.app.viewmodels.BaseAddStakeViewModel_MembersInjector;
import ru.torlerel.app.viewmodels.BasketViewModel;
import ru.torlerel.app.viewmodels.SliceViewModel;
import ru.torlerel.app.viewmodels.StakesViewModel;

public final class DaggerAppComponent implements AppComponent {
  /**
   * All three providers are assigned once in initialize and read by every inject helper. The first
   * get() on each one runs its factory, and later calls return that same object.
   */
  private Provider<TorlerelAccountManager> torlerelAccountManagerProvider;

  private Provider<BasketManager> basketManagerProvider;

  private Provider<Reports> reportsProvider;

  /**
   * Reachable only through Builder.build(), which has already rejected a missing AppModule, so
   * initialize receives a non-null module.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Nothing is constructed here; the factories only capture the module. For example, injecting
    // the application first calls get() on the account and basket providers and builds both.
    // Reports stays unbuilt until an AskSmsActivity, LoginFragment, RegisterFragment or one of the
    // three add-stake view models is injected.
    this.torlerelAccountManagerProvider = DoubleCheck.provider(AppModule_TorlerelAccountManagerFactory.create(builder.appModule));
    this.basketManagerProvider = DoubleCheck.provider(AppModule_BasketManagerFactory.create(builder.appModule));
    this.reportsProvider = DoubleCheck.provider(AppModule_ReportsFactory.create(builder.appModule));
  }

  /**
   * Each public overload forwards to its private helper and ignores the instance that the helper
   * returns.
   */
  @Override
  public void inject(TorlerelApplication application) {
    injectTorlerelApplication(application);
  }

  @Override
  public void inject(TorlerelApi api) {
    injectTorlerelApi(api);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(BaseTorlerelActivity activity) {
    injectBaseTorlerelActivity(activity);
  }

  @Override
  public void inject(AskSmsActivity askSmsActivity) {
    injectAskSmsActivity(askSmsActivity);
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    injectLoginFragment(loginFragment);
  }

  @Override
  public void inject(RegisterFragment registerFragment) {
    injectRegisterFragment(registerFragment);
  }

  @Override
  public void inject(HistoryFragment fragment) {
    injectHistoryFragment(fragment);
  }

  @Override
  public void inject(BasketFragment fragment) {
    injectBasketFragment(fragment);
  }

  @Override
  public void inject(StakesFragment stakesFragment) {
    injectStakesFragment(stakesFragment);
  }

  @Override
  public void inject(SliceFragment sliceFragment) {
    injectSliceFragment(sliceFragment);
  }

  @Override
  public void inject(SliceViewModel sliceViewModel) {
    injectSliceViewModel(sliceViewModel);
  }

  @Override
  public void inject(BasketViewModel viewModel) {
    injectBasketViewModel(viewModel);
  }

  @Override
  public void inject(AddStakeDialogViewModel addStakeDialogViewModel) {
    injectAddStakeDialogViewModel(addStakeDialogViewModel);
  }

  @Override
  public void inject(StakesViewModel stakesViewModel) {
    injectStakesViewModel(stakesViewModel);
  }

  @Override
  public void inject(ExpressDialogFragment expressDialogFragment) {
    injectExpressDialogFragment(expressDialogFragment);
  }

  @Override
  public void inject(MakeBonusStakeDialogFragment makeBonusStakeDialogFragment) {
    injectMakeBonusStakeDialogFragment(makeBonusStakeDialogFragment);
  }

  @Override
  public void inject(TotoDialogFragment totoDialogFragment) {
    injectTotoDialogFragment(totoDialogFragment);
  }

  @Override
  public void inject(FreebetDialog freebetDialog) {
    injectFreebetDialog(freebetDialog);
  }

  /**
   * The application and MainActivity draw from the same cached basket provider, so both hold one
   * BasketManager object.
   */
  private TorlerelApplication injectTorlerelApplication(TorlerelApplication instance) {
    TorlerelApplication_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    TorlerelApplication_MembersInjector.injectMBasketManager(instance, basketManagerProvider.get());
    return instance;
  }

  private TorlerelApi injectTorlerelApi(TorlerelApi instance) {
    TorlerelApi_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  /**
   * Sets the account manager field that BaseTorlerelActivity declares, then the basket manager
   * field that MainActivity declares.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    BaseTorlerelActivity_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    MainActivity_MembersInjector.injectMBasketManager(instance, basketManagerProvider.get());
    return instance;
  }

  private BaseTorlerelActivity injectBaseTorlerelActivity(BaseTorlerelActivity instance) {
    BaseTorlerelActivity_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  /**
   * Needs both the account manager and reports, so this is one of the calls that can trigger the
   * first Reports construction.
   */
  private AskSmsActivity injectAskSmsActivity(AskSmsActivity instance) {
    AskSmsActivity_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    AskSmsActivity_MembersInjector.injectReports(instance, reportsProvider.get());
    return instance;
  }

  private LoginFragment injectLoginFragment(LoginFragment instance) {
    LoginFragment_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    LoginFragment_MembersInjector.injectReports(instance, reportsProvider.get());
    return instance;
  }

  /**
   * RegisterFragment receives reports only, with no account manager.
   */
  private RegisterFragment injectRegisterFragment(RegisterFragment instance) {
    RegisterFragment_MembersInjector.injectReports(instance, reportsProvider.get());
    return instance;
  }

  private HistoryFragment injectHistoryFragment(HistoryFragment instance) {
    HistoryFragment_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  /**
   * BasketFragment, StakesFragment and SliceFragment all go through the BaseAddStakeFragment
   * setter, which writes the account manager field declared in their common base.
   */
  private BasketFragment injectBasketFragment(BasketFragment instance) {
    BaseAddStakeFragment_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  private StakesFragment injectStakesFragment(StakesFragment instance) {
    BaseAddStakeFragment_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  private SliceFragment injectSliceFragment(SliceFragment instance) {
    BaseAddStakeFragment_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  /**
   * The slice, basket and stakes view models are filled identically through the
   * BaseAddStakeViewModel setters: account manager, basket manager, then reports.
   */
  private SliceViewModel injectSliceViewModel(SliceViewModel instance) {
    BaseAddStakeViewModel_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    BaseAddStakeViewModel_MembersInjector.injectBasketManager(instance, basketManagerProvider.get());
    BaseAddStakeViewModel_MembersInjector.injectReports(instance, reportsProvider.get());
    return instance;
  }

  private BasketViewModel injectBasketViewModel(BasketViewModel instance) {
    BaseAddStakeViewModel_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    BaseAddStakeViewModel_MembersInjector.injectBasketManager(instance, basketManagerProvider.get());
    BaseAddStakeViewModel_MembersInjector.injectReports(instance, reportsProvider.get());
    return instance;
  }

  /**
   * Uses AddStakeDialogViewModel's own setter and supplies only the account manager.
   */
  private AddStakeDialogViewModel injectAddStakeDialogViewModel(AddStakeDialogViewModel instance) {
    AddStakeDialogViewModel_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  private StakesViewModel injectStakesViewModel(StakesViewModel instance) {
    BaseAddStakeViewModel_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    BaseAddStakeViewModel_MembersInjector.injectBasketManager(instance, basketManagerProvider.get());
    BaseAddStakeViewModel_MembersInjector.injectReports(instance, reportsProvider.get());
    return instance;
  }

  /**
   * The express, bonus-stake and toto dialogs write a field set through injectMAccountManager. It
   * receives the same cached instance that the other classes get under a different field name.
   */
  private ExpressDialogFragment injectExpressDialogFragment(ExpressDialogFragment instance) {
    ExpressDialogFragment_MembersInjector.injectMAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  private MakeBonusStakeDialogFragment injectMakeBonusStakeDialogFragment(MakeBonusStakeDialogFragment instance) {
    MakeBonusStakeDialogFragment_MembersInjector.injectMAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  private TotoDialogFragment injectTotoDialogFragment(TotoDialogFragment instance) {
    TotoDialogFragment_MembersInjector.injectMAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  private FreebetDialog injectFreebetDialog(FreebetDialog instance) {
    FreebetDialog_MembersInjector.injectTorlerelAccountManager(instance, torlerelAccountManagerProvider.get());
    return instance;
  }

  /**
   * Holds the module until build(). appModule(...) must be called first, or build() fails.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public AppComponent build() {
      // The message names the module class by canonical name, for example
      // "ru.torlerel.app.dagger.AppModule must be set".
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null at once with a NullPointerException. Calling this again replaces the earlier
      // module, so the last one passed is the one used.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
