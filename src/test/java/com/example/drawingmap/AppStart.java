/*
 * Launches the app's launcher activity under Robolectric and prints each activity hop and the
 * texts on the screen it ends on. start resolves the launcher from an intent limited to this
 * package and passes each class name to launch. It then loops on the current activity's next
 * started intent, and print walks the last window's view tree.
 */
package com.example.drawingmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): does the host's part under Robolectric. It resolves the manifest's
 * MAIN/LAUNCHER activity as Android does, launches it, follows the activities it opens and prints
 * the screen it reached. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        System.out.println("Launcher activity: " + launcher.activityInfo.name);

        Activity activity = launch(launcher.activityInfo.name, intent);
        Intent next;
        // getNextStartedActivity removes what it returns, so each pass moves one step. An intent
        // with no explicit component ends the loop, because launch needs a class name.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            System.out.println(activity.getClass().getSimpleName() + " opened " + next.getComponent().getClassName());
            activity = launch(next.getComponent().getClassName(), next);
        }
        System.out.println("Screen reached: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static Activity launch(String name, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        // Running queued main-thread tasks lets startActivity calls posted during startup be
        // recorded before the caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children keep the same indent, so the output is a flat list in tree order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
