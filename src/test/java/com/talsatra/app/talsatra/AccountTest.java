/*
 * Drives the account screens end to end through the app's own UI under Robolectric, and checks the
 * results against the server's JSON state in server.state. Each test starts the activity with or
 * without a session, moves between fragments by tapping drawer rows or calling the activity's show
 * methods, types into fields and clicks. It then waits for the expected screen, toast or
 * server-side change. Tests that change a password first make a fresh user with newUser, and they
 * use user to read back what the server stored.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talsatra.app.talsatra.fragment.HomeFragment;
import com.talsatra.app.talsatra.fragment.LoginFragment;
import com.talsatra.app.talsatra.fragment.RegisterFragment;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.ui.fragment.account.ChangePasswordFragment;
import com.talsatra.app.talsatra.ui.fragment.account.ForgotPasswordFragment;
import com.talsatra.app.talsatra.ui.fragment.account.MobileActivationFragment;
import com.talsatra.app.talsatra.ui.fragment.account.PasswordRecoveryFragment;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login, register, activation, password recovery and change, logout, company search. */
public class AccountTest extends DrawerTestBase {

    /** A user of the server's own, so changing its password touches no other test. */
    private String newUser() throws Exception {
        // nanoTime makes the name unique per call, so repeated runs and other tests never collide
        // on a username.
        String name = "user" + System.nanoTime();
        // The mobile is 0939 followed by the last seven digits of nanoTime, zero-padded. For
        // example, nanoTime 123456789012 gives 123456789012 % 10000000 = 6789012, so the mobile is
        // 09396789012.
        server.add("users", new JSONObject().put("username", name).put("password", "old-pass").put("name", "کاربر آزمون")
                .put("mobile", String.format("0939%07d", System.nanoTime() % 10000000)));
        return name;
    }

    private JSONObject user(String username) throws Exception {
        JSONArray users = server.state.getJSONArray("users");
        // A linear scan by username. It returns the JSONObject held in the server state, so a
        // later read sees later changes, and it returns null when no user matches.
        for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getString("username").equals(username)) return users.getJSONObject(i);
        return null;
    }

    private void login(String username, String password) {
        // Types both fields and taps submit without waiting; each caller waits for the resulting
        // screen or toast itself.
        type(R.id.frg_login_txt_username, username);
        type(R.id.frg_login_txt_password, password);
        view(R.id.frg_login_btn_submit).performClick();
    }

    @Test
    public void loginThroughTheDrawerShowsTheUsersRows() {
        start(false);
        screen(HomeFragment.class);
        openDrawer();
        // Without a session the drawer shows login and register and hides dashboard and logout.
        // After login the rows swap, and the drawer header shows the username.
        assertTrue(shown(R.id.drawer_rl_container_drawer_item_login) && shown(R.id.drawer_rl_container_drawer_item_register));
        assertFalse(shown(R.id.drawer_rl_container_drawer_item_dashboard) || shown(R.id.drawer_rl_container_drawer_item_logout));
        tapRow(R.id.drawer_rl_container_drawer_item_login);
        screen(LoginFragment.class);
        login("09121234567", "secret123");
        screen(HomeFragment.class);
        assertEquals("09121234567", ((TextView) activity.findViewById(R.id.drawer_txt_user)).getText().toString());
        assertTrue(shown(R.id.drawer_rl_container_drawer_item_dashboard) && shown(R.id.drawer_rl_container_drawer_item_logout));
        assertFalse(shown(R.id.drawer_rl_container_drawer_item_login));
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServersMessage() {
        start(false);
        activity.showLogin();
        screen(LoginFragment.class);
        view(R.id.frg_login_btn_submit).performClick();
        // Empty fields give two toasts, the later one being the password prompt. The button keeps
        // its idle label, which shows that no request started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("رمز عبور را وارد کنید", toast());
        assertEquals("ورود", text(top().getView(), R.id.frg_login_btn_submit));
        login("09121234567", "wrong");
        // The wrong password is refused by the server, and its message is what the toast shows; no
        // session is stored.
        waitFor(() -> "نام کاربری یا رمز عبور اشتباه است".equals(toast()));
        assertNull(UserSession.getSession(context));
    }

    @Test
    public void aLoginThatGetsNoAnswerSaysSoAndCanBeSentAgain() {
        start(false);
        activity.showLogin();
        screen(LoginFragment.class);
        // Only the login path is blocked, so this request gets no answer. After the failure the
        // button must be back to its idle label so that it can be pressed again.
        server.unreachable("user/login");
        login("09121234567", "secret123");
        waitFor(() -> NO_ANSWER.equals(toast()));
        assertEquals("ورود", text(top().getView(), R.id.frg_login_btn_submit));
        // With no paths given, the block is lifted, and the same typed values are then sent
        // successfully.
        server.unreachable();
        view(R.id.frg_login_btn_submit).performClick();
        screen(HomeFragment.class);
        assertEquals("09121234567", UserSession.getSession(context).username);
    }

    @Test
    public void registerThenActivateTheMobileLogsIn() throws Exception {
        start(false);
        screen(HomeFragment.class);
        tapRow(R.id.drawer_rl_container_drawer_item_register);
        screen(RegisterFragment.class);
        type(R.id.frg_register_txt_name, "سارا نیکو");
        type(R.id.frg_register_txt_username, "sara");
        type(R.id.frg_register_txt_mobile, "09351112233");
        type(R.id.frg_register_txt_password, "sara1234");
        view(R.id.frg_register_btn_submit).performClick();
        // The first attempt uses a mobile number that the server already has. It must fail with
        // the server's duplicate message before a unique number is tried.
        waitFor(() -> "این شماره موبایل قبلا ثبت شده است".equals(toast()));

        // A mobile number derived from nanoTime, and a username built from it, keep this second
        // registration unique across runs.
        String mobile = String.format("0912%07d", System.nanoTime() % 10000000);
        type(R.id.frg_register_txt_mobile, mobile);
        type(R.id.frg_register_txt_username, "sara" + mobile);
        view(R.id.frg_register_btn_submit).performClick();
        screen(MobileActivationFragment.class);
        // A wrong code is tried first. The real code is then read from the user record the server
        // stored.
        type(R.id.frg_mobile_activation_txt_code, "0");
        view(R.id.frg_mobile_activation_btn_submit).performClick();
        waitFor(() -> "کد تایید اشتباه است".equals(toast()));
        type(R.id.frg_mobile_activation_txt_code, user("sara" + mobile).getString("activation_code"));
        view(R.id.frg_mobile_activation_btn_submit).performClick();
        screen(HomeFragment.class);
        assertEquals("sara" + mobile, UserSession.getSession(context).username);
        // Activation both logs the user in and marks the stored user's mobile as confirmed.
        assertTrue(user("sara" + mobile).getBoolean("mobile_confirmed"));
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() throws Exception {
        String name = newUser();
        start(false);
        activity.showLogin();
        screen(LoginFragment.class);
        view(R.id.forgetPass).performClick();
        screen(ForgotPasswordFragment.class);
        type(R.id.frg_forgot_password_txt_mobile, user(name).getString("mobile"));
        view(R.id.frg_forgot_password_btn_submit).performClick();
        screen(PasswordRecoveryFragment.class);
        // The code comes from the last entry of the server's recoveries list.
        JSONArray recoveries = server.state.getJSONArray("recoveries");
        type(R.id.frg_password_recovery_txt_code, recoveries.getJSONObject(recoveries.length() - 1).getString("code"));
        type(R.id.frg_password_recovery_txt_password, "new-pass");
        type(R.id.frg_password_recovery_txt_repeat, "new-pass");
        view(R.id.frg_password_recovery_btn_submit).performClick();
        screen(LoginFragment.class);
        login(name, "new-pass");
        screen(HomeFragment.class);
        assertEquals(name, UserSession.getSession(context).username);
    }

    @Test
    public void changePasswordRefusesAWrongCurrentOne() throws Exception {
        String name = newUser();
        // The session comes from a direct UserSession.login made before start, so the
        // change-password screen acts for this fresh user.
        call(cb -> UserSession.login(name, "old-pass", context, cb));
        start(false);
        activity.showChangePassword();
        screen(ChangePasswordFragment.class);
        type(R.id.frg_change_password_txt_current, "nope");
        type(R.id.frg_change_password_txt_password, "next-pass");
        type(R.id.frg_change_password_txt_repeat, "next-pass");
        view(R.id.frg_change_password_btn_submit).performClick();
        waitFor(() -> "رمز عبور فعلی اشتباه است".equals(toast()));
        type(R.id.frg_change_password_txt_current, "old-pass");
        view(R.id.frg_change_password_btn_submit).performClick();
        screen(HomeFragment.class);
        // The server's stored password must now equal the new one typed into the form.
        assertEquals("next-pass", user(name).getString("password"));
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheLoggedOutDrawer() {
        start(true);
        screen(HomeFragment.class);
        // The token is read before logout, because getSession returns null afterwards.
        String token = UserSession.getSession(context).token;
        tapRow(R.id.drawer_rl_container_drawer_item_logout);
        assertNull(UserSession.getSession(context));
        assertTrue(shown(R.id.drawer_rl_container_drawer_item_login));
        // Once the user is logged out, the notification and cart containers are hidden too, along
        // with the drawer rows.
        assertFalse(shown(R.id.drawer_rl_container_drawer_item_logout) || shown(R.id.activity_main_toolbar_fl_container_notification)
                || shown(R.id.containerCart));
        screen(HomeFragment.class);
        // The wait passes only once server.user throws for the old token, meaning the server no
        // longer accepts it. Until then the check returns false and waitFor keeps running the
        // looper.
        waitFor(() -> {
            try {
                server.user(java.util.Collections.singletonMap("token", token));
                return false;
            } catch (Exception e) {
                return true;
            }
        });
    }

    @Test
    public void companySearchStoresTheChosenCompanyAndOpensIt() {
        // The search activity is built on its own with Robolectric, without the main activity that
        // the other tests start.
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class).setup().get();
        ((TextView) search.findViewById(R.id.activity_search_company_txt_query)).setText("نگار");
        search.findViewById(R.id.activity_search_company_btn_search).performClick();
        ListView list = search.findViewById(R.id.activity_search_company_list);
        // The query must match exactly one company on the server, and that single row is then
        // tapped.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // isFinishing becomes true only after the settings fetch has succeeded and choose has
        // called finish, so the stored id and title are checked after that point.
        waitFor(() -> search.isFinishing());
        assertEquals(43, AppSettings.load(context).companyId);
        assertEquals("چاپ نگار", AppSettings.load(context).title);
        // getNextStartedActivity returns the intent that choose launched, and the test checks that
        // it targets MainActivity.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
