package ru.torlerel.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.robolectric.android.controller.ActivityController;

import ru.torlerel.app.R;
import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.accounts.ServerTestBase;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.controllers.account.TorlerelAccountManager;

/** A logged-in user of the local server, and the started screens the money screens' tests share. */
public abstract class MoneyTestBase extends ServerTestBase {
    protected static final String ANNA = "100002", ANNA_PW = "zxcvb22";
    protected TorlerelApi api;

    /** Logs in as LoginFragment does, then waits until the account's data reaches the screens. */
    protected void logInAs(String login, String password) throws Exception {
        api = api();
        logIn(login, password);
        until(() -> accountManager().getBalanceInfo().getValue() != null);
    }

    protected TorlerelAccountManager accountManager() {
        return ((TorlerelApplication) app).getTorlerelAccountManager();
    }

    /** Waits for the app to start an activity of this class and brings it up as the system would. */
    protected <T extends Activity> ActivityController<T> started(Class<T> cls) {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return setup(cls, found[0]);
    }

    /**
     * Header "Withdraw" of the approved seed account (100001): the profile edit comes first (DepositActivity.startWithdraw),
     * its fields and the mailed code are confirmed, then the withdrawal screen opens.
     */
    protected ActivityController<DepositActivity> withdrawAfterTheProfileEdit() {
        DepositActivity.startWithdraw(setup(Activity.class, null).get(), accountManager());
        UserEditActivity edit = started(UserEditActivity.class).get();
        ((EditText) edit.findViewById(R.id.editText_last_name)).setText("Sidorov");
        ((EditText) edit.findViewById(R.id.editText_first_name)).setText("Pavel");
        ((EditText) edit.findViewById(R.id.editText_email)).setText("pavel@example.com");
        edit.findViewById(R.id.button_save).performClick();
        until(() -> edit.findViewById(R.id.layout_code).getVisibility() == View.VISIBLE); // the server mailed a code
        ((EditText) edit.findViewById(R.id.editText_code)).setText(server.lastSms(LOGIN));
        edit.findViewById(R.id.button_confirm).performClick();
        until(edit::isFinishing);
        ActivityController<DepositActivity> withdraw = started(DepositActivity.class);
        assertEquals(DepositActivity.TYPE_WITHDRAW, withdraw.getIntent().getIntExtra(DepositActivity.KEY_TYPE, 0));
        return withdraw;
    }

    /** The SMS screen the app opens when the server asks for a code: enters the code the server sent. */
    protected void answerSms(String login) {
        ActivityController<AskSmsActivity> sms = started(AskSmsActivity.class);
        until(() -> server.lastSms(login) != null);
        ((EditText) sms.get().findViewById(R.id.editText_code)).setText(server.lastSms(login));
        sms.get().findViewById(R.id.button_ok).performClick();
        until(() -> sms.get().isFinishing());
        sms.pause().stop().destroy();
    }

    /** Lays the list out and clicks the row at this position. */
    protected static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
