/*
 * Declares the injection entry points of the app's dependency graph. Each inject overload takes an
 * object that already exists, such as the application, the API client, an activity, fragment,
 * dialog or view model, and fills its injected fields from what AppModule provides. The @Singleton
 * scope ties the account manager, basket manager and reports to one component instance, so
 * everything injected through that component shares them. Java picks the overload from the
 * argument's declared type at compile time, so a caller must pass the most specific type to get
 * every field set.
 */
package ru.torlerel.app.dagger;

import dagger.Component;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.ui.activities.AskSmsActivity;
import ru.torlerel.app.ui.activities.BaseTorlerelActivity;
import ru.torlerel.app.ui.activities.MainActivity;
import ru.torlerel.app.ui.dialogs.ExpressDialogFragment;
import ru.torlerel.app.ui.dialogs.FreebetDialog;
import ru.torlerel.app.ui.dialogs.MakeBonusStakeDialogFragment;
import ru.torlerel.app.ui.dialogs.TotoDialogFragment;
import ru.torlerel.app.ui.fragments.LoginFragment;
import ru.torlerel.app.ui.fragments.RegisterFragment;
import ru.torlerel.app.ui.fragments.StakesFragment;
import ru.torlerel.app.ui.fragments.basket.BasketFragment;
import ru.torlerel.app.ui.fragments.histoty.HistoryFragment;
import ru.torlerel.app.ui.fragments.line.SliceFragment;
import ru.torlerel.app.viewmodels.AddStakeDialogViewModel;
import ru.torlerel.app.viewmodels.BasketViewModel;
import ru.torlerel.app.viewmodels.SliceViewModel;
import ru.torlerel.app.viewmodels.StakesViewModel;

/**
 * Главный класс, содержащий описание точек внедрения зависимостей
 */
@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
    void inject(@NotNull TorlerelApplication application);
    void inject(@NotNull TorlerelApi api);
    void inject(@NotNull AskSmsActivity askSmsActivity);
    // Sets only the account manager. A MainActivity passed as BaseTorlerelActivity would not get its
    // basket manager.
    void inject(@NotNull BaseTorlerelActivity activity);
    void inject(@NotNull MainActivity activity);
    void inject(@NotNull ExpressDialogFragment expressDialogFragment);
    void inject(@NotNull FreebetDialog freebetDialog);
    void inject(@NotNull MakeBonusStakeDialogFragment makeBonusStakeDialogFragment);
    void inject(@NotNull TotoDialogFragment totoDialogFragment);
    void inject(@NotNull LoginFragment loginFragment);
    void inject(@NotNull RegisterFragment registerFragment);
    void inject(@NotNull StakesFragment stakesFragment);
    void inject(@NotNull BasketFragment fragment);
    void inject(@NotNull HistoryFragment fragment);
    void inject(@NotNull SliceFragment sliceFragment);
    // The implementation sets only the account manager here. The slice, basket and stakes view
    // models also receive the basket manager and reports.
    void inject(@NotNull AddStakeDialogViewModel addStakeDialogViewModel);
    void inject(@NotNull BasketViewModel viewModel);
    void inject(@NotNull SliceViewModel sliceViewModel);
    void inject(@NotNull StakesViewModel stakesViewModel);
}
