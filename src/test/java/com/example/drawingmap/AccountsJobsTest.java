/*
 * Robolectric tests that walk through the account flows: onboarding, sign-up, sign-in, the
 * settings dialog and the about dialog. The static helpers here are also used by AccountRulesTest.
 * They type text and click with the looper idled, read toasts and prefs, create accounts and
 * profiles, answer Google sign-in requests, and wait for LoginActivity's auth check. Whether the
 * app counts as online depends on whether a local server socket listens on the port of the
 * configured check URL. Tests open it just before the step that must succeed online.
 */
package com.example.drawingmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.example.drawingmap.Activities.LoginActivity;
import com.example.drawingmap.Activities.MainActivity;
import com.example.drawingmap.Activities.SigninActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** Accounts: onboarding, sign-up, sign-in, settings and about, driven from where the user starts. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
    /**
     * One FirebaseAuth shared by every test and helper; setUp signs it out so no test inherits a
     * user.
     */
    static final FirebaseAuth auth = FirebaseAuth.getInstance();
    ServerSocket server;

    @Before
    public void setUp() throws Exception {
        auth.signOut();
        TestUtil.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
        TestUtil.resetDatabase();
    }

    /** Serves the connectivity check address, so AuthCheck finds the app online. */
    static ServerSocket online() throws Exception {
        int port = URI.create(System.getProperty("drawingmap.check.url")).getPort();
        return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static ActivityController<LoginActivity> login() {
        // Marks onboarding as done so LoginActivity does not open ViewPagerActivity first.
        prefs("localData").edit().putBoolean("firstExecute", false).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Waits for AuthCheck's outcome: the screen opened, else the toast shown. */
    static String outcome(Activity a) {
        // Waits until the activity finishes or shows one of the three auth-check toasts.
        TestUtil.idleUntil(() -> a.isFinishing() || Arrays.asList(str(R.string.havent_internet_warning),
                str(R.string.havent_registered_warning), str(R.string.auth_to_continue)).contains(toast()));
        Intent next = shadowOf(a).getNextStartedActivity();
        // Clearing the started activities and the toasts lets the next outcome call see only the
        // next check's result.
        shadowOf(a).clearNextStartedActivities();
        String toast = toast();
        ShadowToast.reset();
        // The short class name is relative to the package, so MainActivity comes back as
        // ".Activities.MainActivity".
        return a.isFinishing() ? next.getComponent().getShortClassName() : toast;
    }

    /** Types into the fields: pairs of view id and text. */
    static void type(Object root, Object... idText) {
        // Works on an Activity's window or on a dialog's view. The arguments must come in id/text
        // pairs; an odd count fails on the missing text.
        View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        for (int i = 0; i < idText.length; i += 2)
            ((EditText) view.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted, so the caller can read its results right away.
        TestUtil.idle();
    }

    static DocumentSnapshot user(String uid) {
        return FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
    }

    /** A signed-in account with a users/{uid} profile; gives the uid. */
    static String account(String email, String name, int height, int weight) {
        auth.createUserWithEmailAndPassword(email, "secret1");
        String uid = auth.getCurrentUser().getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("username", name);
        profile.put("height", height);
        profile.put("weight", weight);
        FirebaseFirestore.getInstance().collection("users").document(uid).set(profile);
        return uid;
    }

    /** Answers the Google sign-in intent the activity started with the given request code. */
    static void google(Activity a, int code, String token) {
        // Checks that the activity started Google sign-in with the expected request code: 4001 on
        // the login screen, 4002 on the sign-up screen.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        Intent data = token == null ? null : new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.zaa("id", token, token, null, null, null, null, 0L, "id", new HashSet<>()));
        // A null token answers with a cancelled result and no data; otherwise the result is OK and
        // carries an account built from the token.
        shadowOf(a).receiveResult(started.intent, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /**
     * With invalid input the activity stays on step 1, which callers use to test the refusals.
     */
    static SigninActivity signUpStep1(String name, String weight, String height) {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.username_edit, name, R.id.weight_edit, weight, R.id.height_edit, height);
        click(signin, R.id.sign_next_btn);
        return signin;
    }

    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.idle();
        return main;
    }

    /** The first start opens the four-page onboarding, its last button closes it for good. */
    @Test
    public void onboarding() {
        // No firstExecute pref is set here, so this first start opens the onboarding screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        // Drains the auth check that the login screen started, so it cannot affect later outcomes.
        outcome(login);
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        ViewPager2 viewPager = pager.findViewById(R.id.starter_viewpager);
        View next = pager.findViewById(R.id.viewpager_next_btn);
        assertEquals(4, viewPager.getAdapter().getItemCount());
        for (int page = 1; page <= 4; page++) {
            viewPager.setCurrentItem(page - 1, false);
            TestUtil.idle();
            assertEquals(page + "/4", ((TextView) pager.findViewById(R.id.viewpager_number)).getText().toString());
            // The next button is visible only on page 4.
            assertEquals(page == 4, next.getVisibility() == View.VISIBLE);
        }
        // Back does not leave onboarding; only the last page's button finishes it.
        pager.onBackPressed();
        assertFalse(pager.isFinishing());
        next.performClick();
        assertTrue(pager.isFinishing());
        assertFalse(prefs("localData").getBoolean("firstExecute", true));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Once firstExecute is false, a new login screen opens no onboarding and goes straight to
        // the offline check.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(str(R.string.havent_internet_warning), outcome(again));
    }

    /** Register through both steps, then the sign-in screen takes the new account in. */
    @Test
    public void register() throws Exception {
        ActivityController<LoginActivity> controller = login();
        LoginActivity login = controller.get();
        outcome(login);
        click(login, R.id.register_label);
        Intent intent = shadowOf(login).getNextStartedActivity();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
        type(signin, R.id.username_edit, "Ann Lee", R.id.weight_edit, "60", R.id.height_edit, "170");
        click(signin, R.id.sign_next_btn);
        type(signin, R.id.email_edit, "ann@example.com", R.id.password_edit, "secret1", R.id.password_repeat_edit, "secret1");
        click(signin, R.id.sign_in_btn);
        assertTrue(signin.isFinishing());
        Map<String, Object> expected = new HashMap<>();
        expected.put("email", "ann@example.com");
        // The space in the typed name is gone in the stored profile, and the numbers come back as
        // Long.
        expected.put("username", "AnnLee");
        expected.put("height", 170L);
        expected.put("weight", 60L);
        assertEquals(expected, user(auth.getCurrentUser().getUid()).getData());
        server = online();
        // Resuming re-runs the auth check, now online, for the account just registered.
        controller.pause().resume();
        assertEquals(".Activities.MainActivity", outcome(login));
        assertEquals("AnnLee", prefs("userData").getString("username", ""));
    }

    /** E-mail sign-in; empty fields and a wrong password are refused, the right one copies the profile. */
    @Test
    public void signIn() throws Exception {
        account("bob@example.com", "bob", 180, 80);
        auth.signOut();
        LoginActivity login = login().get();
        outcome(login);
        click(login, R.id.log_in_btn);
        assertEquals(str(R.string.empty_login_fields_warning), toast());
        type(login, R.id.email_edit, "bob@example.com", R.id.password_edit, "wrong1");
        click(login, R.id.log_in_btn);
        // The wrong password shows the "FAILED" toast and re-enables both sign-in buttons.
        assertEquals("FAILED", toast());
        assertTrue(login.findViewById(R.id.log_in_btn).isEnabled() && login.findViewById(R.id.google_sign_in_btn).isEnabled());
        server = online();
        type(login, R.id.password_edit, "secret1");
        click(login, R.id.log_in_btn);
        assertEquals(".Activities.MainActivity", outcome(login));
        SharedPreferences user = prefs("userData");
        // Username, height and weight are copied from the profile into userData prefs.
        assertEquals("bob 180 80", user.getString("username", "") + " " + user.getInt("height", 0) + " " + user.getInt("weight", 0));
    }

    /** Google sign-up stores the profile; Google sign-in, after a cancelled try, opens the main screen. */
    @Test
    public void googleSignIn() throws Exception {
        SigninActivity signin = signUpStep1("gina", "55", "160");
        click(signin, R.id.google_sign_in_btn_2);
        google(signin, 4002, "gina@example.com");
        TestUtil.idle();
        assertTrue(signin.isFinishing());
        assertEquals("gina", user(auth.getCurrentUser().getUid()).getString("username"));
        auth.signOut();
        LoginActivity login = login().get();
        outcome(login);
        View button = login.findViewById(R.id.google_sign_in_btn);
        button.performClick();
        // The Google button stays disabled while its sign-in request is pending.
        assertFalse(button.isEnabled());
        google(login, 4001, null);
        assertEquals("Sign in failed!", toast());
        // A cancelled request shows "Sign in failed!" and enables the button again.
        assertTrue(button.isEnabled());
        server = online();
        button.performClick();
        google(login, 4001, "gina@example.com");
        assertEquals(".Activities.MainActivity", outcome(login));
        assertEquals("gina", prefs("userData").getString("username", ""));
    }

    /** The settings dialog shows the stored values and saves new ones to Firestore and prefs. */
    @Test
    public void weightAndHeight() {
        String uid = account("cy@example.com", "cy", 175, 70);
        // The dialog is filled from these prefs values.
        prefs("userData").edit().putInt("height", 175).putInt("weight", 70).commit();
        MainActivity main = home();
        click(main, R.id.settings_btn_menu);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("settings_dialog")).getView();
        assertEquals("70", ((EditText) dialog.findViewById(R.id.settings_edit_weight)).getText().toString());
        assertEquals("175", ((EditText) dialog.findViewById(R.id.settings_edit_height)).getText().toString());
        type(dialog, R.id.settings_edit_weight, "72", R.id.settings_edit_height, "176");
        dialog.findViewById(R.id.save_settings_btn).performClick();
        TestUtil.idle();
        assertEquals(str(R.string.succesfully_saved), toast());
        assertEquals(Arrays.asList(72L, 176L), Arrays.asList(user(uid).get("weight"), user(uid).get("height")));
        // Packing both numbers into one int checks weight and height in a single assertion: 72 *
        // 1000 + 176 = 72176.
        assertEquals(72 * 1000 + 176, prefs("userData").getInt("weight", 0) * 1000 + prefs("userData").getInt("height", 0));
        // Leaving home before the answer comes still saves the values
        type(dialog, R.id.settings_edit_weight, "73", R.id.settings_edit_height, "177");
        dialog.findViewById(R.id.save_settings_btn).performClick();
        // The home fragment is removed before idling, so the save's answer arrives after it is
        // gone.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager()
                .findFragmentById(R.id.main_menu_content_frame)).commitNow();
        TestUtil.idle();
        // The new weight still reaches prefs.
        assertEquals(73, prefs("userData").getInt("weight", 0));
    }

    /** The about button shows the credits dialog; its confirm button closes it. */
    @Test
    public void about() {
        MainActivity main = home();
        click(main, R.id.about_btn_menu);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.credentials), shadowOf(dialog).getMessage().toString());
        assertEquals(str(R.string.credentialst_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        // The positive button dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
