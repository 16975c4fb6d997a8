/*
 * Robolectric tests for the account rules, built from AccountsJobsTest's static helpers that type
 * into fields, click, and read toasts, Firestore profiles and prefs. Each test starts with nobody
 * signed in and a reset database. A local server socket that makes the connectivity check succeed
 * is opened only by tests that need it and closed in tearDown. Limits are checked with values just
 * outside the accepted ranges, then with the edge values that must still pass.
 */
package com.example.drawingmap;

import static com.example.drawingmap.AccountsJobsTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.example.drawingmap.Activities.LoginActivity;
import com.example.drawingmap.Activities.MainActivity;
import com.example.drawingmap.Activities.SigninActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

/** The rules the account jobs rest on: sign-up checks, AuthCheck's branches, settings bounds. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Set only by tests that need the app online; tearDown closes it.
     */
    ServerSocket server;

    @Before
    public void setUp() throws Exception {
        auth.signOut();
        TestUtil.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket lets a later test bind the same port and start offline.
        if (server != null) server.close();
        TestUtil.resetDatabase();
    }

    /** Sets the warning empty, clicks, and gives the warning shown. */
    static String warning(SigninActivity signin, int button) {
        TextView warn = signin.findViewById(R.id.sign_warn_indicator);
        // Cleared first so a warning left from the previous form cannot make the assertion pass.
        warn.setText("");
        click(signin, button);
        return warn.getText().toString();
    }

    static String save(View dialog) {
        // Reset before clicking, so toast() returns this save's toast, or null if none was shown.
        ShadowToast.reset();
        dialog.findViewById(R.id.save_settings_btn).performClick();
        TestUtil.idle();
        return toast();
    }

    /** SigninActivity step 1: name 1-10 characters, weight and height 1-299; the first good form goes on. */
    @Test
    public void signUpStep1Bounds() {
        // Starts with an empty name, so the activity stays on step 1 and the loop can reuse it.
        SigninActivity signin = signUpStep1("", "60", "170");
        String[][] bad = {{"", "60", "170"}, {"abcdefghijk", "60", "170"}, {"ann", "0", "170"}, {"ann", "300", "170"},
                {"ann", "60", "0"}, {"ann", "60", "300"}, {"ann", "x", "170"}, {"ann", "60", ""}};
        for (String[] form : bad) {
            type(signin, R.id.username_edit, form[0], R.id.weight_edit, form[1], R.id.height_edit, form[2]);
            // Forms with the name "ann" break only weight or height and expect that warning. The
            // other two, an empty name and an 11-character one, expect the username warning.
            assertEquals(str(form[0].equals("ann") ? R.string.weight_height_warning : R.string.username_warning),
                    warning(signin, R.id.sign_next_btn));
            // The step-2 button is not present while step 1 refuses the form.
            assertNull(signin.findViewById(R.id.sign_in_btn));
        }
        // Edge values that must pass: "ab cd efgh" is 10 characters with its spaces, weight 299
        // and height 1.
        type(signin, R.id.username_edit, "ab cd efgh", R.id.weight_edit, "299", R.id.height_edit, "1");
        click(signin, R.id.sign_next_btn);
        type(signin, R.id.email_edit, "edge@example.com", R.id.password_edit, "secret1", R.id.password_repeat_edit, "secret1");
        click(signin, R.id.sign_in_btn);
        Map<String, Object> doc = user(auth.getCurrentUser().getUid()).getData();
        // The stored name has its spaces removed, so 10 typed characters become 8.
        assertEquals("abcdefgh 299 1", doc.get("username") + " " + doc.get("weight") + " " + doc.get("height"));
    }

    /** SigninActivity step 2: empty fields, unequal passwords, refusals and a cancelled Google sign-up. */
    @Test
    public void signUpStep2Checks() {
        // Registers this address up front so the last form hits an existing account; signing out
        // leaves the next steps with no user.
        auth.createUserWithEmailAndPassword("taken@example.com", "secret1");
        auth.signOut();
        SigninActivity signin = signUpStep1("ann", "60", "170");
        String[][] forms = {{"", "secret1", "secret1"}, {"a@example.com", "secret1", ""}, {"a@example.com", "secret1", "secret2"},
                {"a@example.com", "abc", "abc"}, {"taken@example.com", "secret1", "secret1"}};
        // A 3-character password and the taken address both end in the same no-internet warning as
        // any other refusal.
        int[] warnings = {R.string.empty_login_fields_warning, R.string.empty_login_fields_warning,
                R.string.passwords_warning, R.string.havent_internet_warning, R.string.havent_internet_warning};
        for (int i = 0; i < forms.length; i++) {
            type(signin, R.id.email_edit, forms[i][0], R.id.password_edit, forms[i][1], R.id.password_repeat_edit, forms[i][2]);
            assertEquals(str(warnings[i]), warning(signin, R.id.sign_in_btn));
        }
        assertNull(auth.getCurrentUser());
        click(signin, R.id.google_sign_in_btn_2);
        // Request code 4002 belongs to the sign-up screen; a null token answers with a cancelled
        // result.
        google(signin, 4002, null);
        assertEquals("Sign in failed!", toast());
        assertEquals(View.INVISIBLE, signin.findViewById(R.id.sign_progress_bar).getVisibility());
        assertFalse(signin.isFinishing());
    }

    /** AuthCheck through LoginActivity: offline without a cached name, online without a profile or user, offline with a cached name. */
    @Test
    public void authCheckBranches() throws Exception {
        // Signs in a user that has no users profile document.
        auth.createUserWithEmailAndPassword("nop@example.com", "secret1");
        ActivityController<LoginActivity> controller = login();
        LoginActivity login = controller.get();
        // Offline with no cached name gives the no-internet toast.
        assertEquals(str(R.string.havent_internet_warning), outcome(login));
        server = online();
        controller.pause().resume();
        // Online, the user without a profile gets the not-registered toast and is signed out,
        // which the next line waits for.
        assertEquals(str(R.string.havent_registered_warning), outcome(login));
        TestUtil.idleUntil(() -> auth.getCurrentUser() == null);
        controller.pause().resume();
        // With nobody signed in, the screen asks to sign in and leaves the button enabled.
        assertEquals(str(R.string.auth_to_continue), outcome(login));
        assertTrue(login.findViewById(R.id.log_in_btn).isEnabled());
        server.close();
        prefs("userData").edit().putString("username", "zed").commit();
        controller.pause().resume();
        // Offline again, a cached username alone is enough to open MainActivity, even though
        // nobody is signed in.
        assertEquals(".Activities.MainActivity", outcome(login));
    }

    /** SettingsFragment: weight 1-209 and height 1-269 are saved, others warn; nobody signed in gets the connection toast. */
    @Test
    public void settingsBounds() {
        String uid = account("dan@example.com", "dan", 170, 60);
        MainActivity main = home();
        click(main, R.id.settings_btn_menu);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("settings_dialog")).getView();
        // Weight 210 and height 270 are refused here, although sign-up accepts up to 299.
        String[][] bad = {{"0", "170"}, {"210", "170"}, {"60", "0"}, {"60", "270"}, {"x", "170"}, {"60", ""}};
        for (String[] values : bad) {
            type(dialog, R.id.settings_edit_weight, values[0], R.id.settings_edit_height, values[1]);
            assertEquals(str(R.string.weight_height_warning), save(dialog));
        }
        // The profile keeps height 170 after every refused save; Firestore returns whole numbers
        // as Long.
        assertEquals(user(uid).getData().toString(), 170L, user(uid).get("height"));
        type(dialog, R.id.settings_edit_weight, "209", R.id.settings_edit_height, "269");
        assertEquals(str(R.string.succesfully_saved), save(dialog));
        assertEquals(269L, user(uid).get("height"));
        assertEquals(209, prefs("userData").getInt("weight", 0));
        auth.signOut();
        // After signing out, a save shows the no-internet toast.
        assertEquals(str(R.string.havent_internet_warning), save(dialog));
    }
}
