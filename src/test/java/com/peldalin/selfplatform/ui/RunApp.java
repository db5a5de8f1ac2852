/*
 * Starts the GatewayServer at the app's gwi_url, launches one activity under Robolectric, and
 * prints its visible view tree and a PNG of it. The activity comes from the activity system
 * property, or else from the manifest's launch intent. When it comes from the launch intent, run
 * waits for the launcher to start its next screen and launches that one as well. dump walks the
 * view hierarchy depth-first and prints one indented line per visible view.
 */
package com.peldalin.selfplatform.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: starts the gateway stand-in (stubs/java, GatewayServer) at the app's gwi_url, then the app's launcher
 * activity under Robolectric; lets the start finish (the launcher loads the hospital parameters and opens the next
 * screen, which is launched too) and prints what a person would see, and writes a PNG of it.
 *   mvn -q test -Dtest=RunApp [-Dactivity=com.x.FooActivity] [-Dqualifiers=w1024dp-h768dp-land] [-Dscreenshot=target/screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            // Set before any activity is built, so the layouts and resources are resolved with
            // these qualifiers.
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Context context = RuntimeEnvironment.getApplication();
        GatewayServer.start(context.getString(R.string.gwi_url));
        Intent intent;
        String name = System.getProperty("activity");
        if (name != null && !name.isEmpty()) {
            intent = new Intent().setClassName(context, name);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launch intent there is no activity to start.
            if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and being made visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The start is asynchronous (server call): poll until the launcher opens the next screen, then launch that one.
        Intent next = null;
        // The wait is bounded to 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        // Only taken when no activity was named; a named activity is shown as it is, with no
        // follow-on screen.
        while (name == null || name.isEmpty()) {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null || System.currentTimeMillis() > deadline) break;
            Thread.sleep(50);
            // Runs main-looper work posted by the server callback; without it the next start could
            // never be recorded.
            ShadowLooper.idleMainLooper();
        }
        // If the deadline passed with no next screen, the launcher itself is printed and drawn.
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            cls = nextCls;
            activity = Robolectric.buildActivity(cls, next).setup().get();
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + cls.getName() + " (title: " + activity.getTitle() + ")");
        dump(root, 0);

        // Defaults to target/screen.png when the screenshot property is not set.
        String shot = System.getProperty("screenshot", "target/screen.png");
        // A zero width or height means no layout took place, and no PNG is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(shot);
            // Creates missing parent folders of the output path.
            file.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("=== screenshot " + root.getWidth() + "x" + root.getHeight() + ": " + file.getAbsolutePath());
        }
    }

    private static void dump(View v, int depth) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        // Two spaces per depth level, so the output shows nesting.
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws a RuntimeException for an id without a resource
                // entry; the view is then printed without a name.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) sb.append(" \"").append(text).append('"');
        }
        if (v.getContentDescription() != null) sb.append(" [").append(v.getContentDescription()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
