package com.privetia.primary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start on this machine: Robolectric is the Android host. It launches HomeGroupActivity as
 * the launcher would, lets the main looper run past the splash delay and shows the screen (its visible
 * texts, printed, and target/screens/NN.png). Then it performs the steps given in -Dtaps, one at a time,
 * following any Activity that was started and showing the screen after each:
 * <ul>
 * <li>{@code name}: tap the view with that id name; else the button or text with that text, in the
 * dialog on top if one shows, else in the screen (a list row without a listener of its own is tapped
 * as a list item)</li>
 * <li>{@code type:name=text}: type text into the field with that id name</li>
 * <li>{@code back}: the back key; {@code grant} / {@code deny}: answer the last permission request</li>
 * <li>{@code wait:N}: let N seconds pass (downloads run on their own threads)</li>
 * <li>{@code start:Class?key=value&int:key=1}: start a declared Activity (class name under
 * com.privetia.primary) with extras, as Android does for an intent</li>
 * </ul>
 * Steps are separated by commas. Host glue only: the app's own code does everything else.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        standin.StandInServer.start();
        // Robolectric decodes no audio: its media player takes every file as one minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        stack.push(Robolectric.buildActivity(HomeGroupActivity.class).setup());
        settle(4);
        show("start");
        String taps = System.getProperty("taps", "");
        for (String step : taps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            perform(step);
            settle(2);
            follow();
            show(step);
        }
    }

    private void perform(String step) throws Exception {
        Activity top = top();
        if (step.equals("back")) {
            Dialog d = topDialog();
            if (d != null) {
                d.onBackPressed();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (step.equals("grant") || step.equals("deny")) {
            var request = shadowOf(top).getLastRequestedPermission();
            if (request == null) throw new IllegalStateException("no permission request");
            int[] results = new int[request.requestedPermissions.length];
            if (step.equals("grant")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, -1);
            }
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (step.startsWith("wait:")) {
            settle(Integer.parseInt(step.substring(5)));
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            ((TextView) find(kv[0])).setText(kv.length > 1 ? kv[1] : "");
        } else if (step.startsWith("start:")) {
            String[] parts = step.substring(6).split("\\?", 2);
            Intent intent = new Intent(top, Class.forName("com.privetia.primary." + parts[0]));
            if (parts.length > 1) {
                for (String kv : parts[1].split("&")) {
                    String[] p = kv.split("=", 2);
                    if (p[0].startsWith("int:")) intent.putExtra(p[0].substring(4), Integer.parseInt(p[1]));
                    else intent.putExtra(p[0], p[1]);
                }
            }
            top.startActivity(intent);
        } else {
            View v = find(step);
            View row = v;
            ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
            while (!row.hasOnClickListeners() && parent != null && !(parent instanceof AdapterView)) {
                row = parent;
                parent = parent.getParent() instanceof ViewGroup ? (ViewGroup) parent.getParent() : null;
            }
            if (!row.hasOnClickListeners() && parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            } else {
                (row.hasOnClickListeners() ? row : v).performClick();
            }
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** The view with that id name, or the one showing that text, in the dialog on top if one shows. */
    private View find(String key) {
        Dialog d = topDialog();
        View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (v != null && v.isShown()) return v;
        v = withText(root, key);
        if (v != null) return v;
        throw new IllegalArgumentException("nothing to tap" + (d != null ? " in the dialog on top: " : ": ") + key);
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog topDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Runs the main looper and lets background threads work, for about that many seconds. */
    private void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Builds any Activity that was started; drops the finished ones. */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("[intent] " + next);
                continue;
            }
            Class<?> clz = Class.forName(next.getComponent().getClassName());
            if (!Activity.class.isAssignableFrom(clz)) continue;
            stack.peek().pause().stop();
            @SuppressWarnings("unchecked")
            Class<Activity> activityClass = (Class<Activity>) clz;
            stack.push(Robolectric.buildActivity(activityClass, next).setup());
            settle(2);
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
        }
    }

    private void show(String step) throws Exception {
        Activity top = top();
        System.out.println("== after " + step + ": " + top.getClass().getSimpleName()
                + (top.isFinishing() ? " (finishing)" : ""));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) System.out.println("  [toast] " + toast);
        lastToast = toast;
        View screen = top.getWindow().getDecorView();
        Dialog d = topDialog();
        printTexts(screen, "  ");
        if (d != null) {
            System.out.println("  [dialog]");
            printTexts(d.getWindow().getDecorView(), "    ");
        }
        int w = 480, h = 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        draw(screen, canvas, w, h, false);
        if (d != null) {
            canvas.drawColor(0x88000000);
            draw(d.getWindow().getDecorView(), canvas, w, h, true);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d.png", shot++));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("  [screen] " + out.getPath());
    }

    private static void draw(View v, Canvas canvas, int w, int h, boolean centered) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, centered ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, centered ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        canvas.save();
        if (centered) canvas.translate((w - v.getWidth()) / 2f, (h - v.getHeight()) / 2f);
        v.draw(canvas);
        canvas.restore();
    }

    private static void printTexts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                String idName = "";
                if (v.getId() > 0) {
                    try {
                        idName = " #" + v.getResources().getResourceEntryName(v.getId());
                    } catch (Exception ignored) {
                    }
                }
                System.out.println(indent + t.toString().replace('\n', ' ') + idName);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }
}
