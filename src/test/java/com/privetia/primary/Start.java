package com.privetia.primary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * The app's start on this machine: Robolectric is the Android host. It launches HomeGroupActivity as
 * the launcher would, lets the main looper run past the splash delay and shows the screen (its visible
 * texts, printed, and target/screens/NN.png). Then it performs the steps given in -Dtaps, one at a time,
 * following any Activity that was started and showing the screen after each:
 * <ul>
 * <li>{@code name}: tap the view with that id name; else the button or text with that text, in the
 * dialog on top if one shows, else in the screen (a list row without a listener of its own is tapped
 * as a list item; a view without one lets the tap through to a sibling under it that has one); else
 * the link (ClickableSpan) with that text inside a text</li>
 * <li>{@code long:name}: the same lookup, long-pressed</li>
 * <li>{@code type:name=text}: type text into the field with that id name</li>
 * <li>{@code back}: the back key; {@code grant} / {@code deny}: answer the last permission request</li>
 * <li>{@code wait:N}: let N seconds pass (downloads run on their own threads)</li>
 * <li>{@code start:Class?key=value&int:key=1}: start a declared Activity (class name under
 * com.privetia.primary) with extras, as Android does for an intent</li>
 * </ul>
 * Steps are separated by commas. The dialog on top is the last one showing that was made for the top
 * Activity. A shown WebView, which Robolectric does not draw, prints the text of the data it was given
 * (tags taken out), else the URL it loaded. Host glue only: the app's own code does everything else.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Controllers of the started screens, with the top one shown. follow never pops the bottom
     * HomeGroupActivity.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Numbers the PNG files 00, 01, and so on, one per shown step.
     */
    private int shot;
    /**
     * Index into the shown toasts, so each toast is printed once.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        // Never stopped; it serves every step of the run.
        standin.StandInServer.start();
        // Robolectric decodes no audio: its media player takes every file as one minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        stack.push(Robolectric.buildActivity(HomeGroupActivity.class).setup());
        // Four seconds carry the looper past the splash delay.
        settle(4);
        show("start");
        String taps = System.getProperty("taps", "");
        // An empty property splits into one empty step, which is skipped. Values cannot contain
        // commas.
        for (String step : taps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            perform(step);
            // Settle before follow, so a started Activity is recorded before it is built and
            // shown.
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
                // A showing dialog takes the back key, so the screen under it does not.
                d.onBackPressed();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Both down and up are sent, since some handlers act only on key up.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (step.equals("grant") || step.equals("deny")) {
            var request = shadowOf(top).getLastRequestedPermission();
            if (request == null) throw new IllegalStateException("no permission request");
            // Results default to 0 (PERMISSION_GRANTED). deny fills -1 (PERMISSION_DENIED), while
            // grant also marks the permissions granted so later checks agree.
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
            // A split limit of 2 lets the text contain '='; "type:x" with no '=' clears the field.
            String[] kv = step.substring(5).split("=", 2);
            ((TextView) find(kv[0])).setText(kv.length > 1 ? kv[1] : "");
        } else if (step.startsWith("start:")) {
            // The class is named relative to com.privetia.primary, such as
            // start:more.AboutUsActivity. Extras are split on '&', so values cannot contain it.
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
            boolean longPress = step.startsWith("long:");
            String name = longPress ? step.substring(5) : step;
            Predicate<View> handles = longPress ? View::hasOnLongClickListeners : View::hasOnClickListeners;
            View v = lookup(name);
            // Links are tried only for plain taps, never for long presses.
            if (v == null && !longPress && clickLink(root(), name)) return;
            if (v == null) throw nothingToTap(name);
            // Under first, then up to the nearest ancestor with a handler. The climb stops at an
            // AdapterView so a list row is tapped as an item.
            v = under(v, handles);
            View row = v;
            ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
            while (!handles.test(row) && parent != null && !(parent instanceof AdapterView)) {
                row = parent;
                parent = parent.getParent() instanceof ViewGroup ? (ViewGroup) parent.getParent() : null;
            }
            if (longPress) {
                (handles.test(row) ? row : v).performLongClick();
            } else if (!row.hasOnClickListeners() && parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            } else {
                (row.hasOnClickListeners() ? row : v).performClick();
            }
        }
    }

    /** As on a phone, a view with no listener of its own lets the touch through to a sibling under it. */
    private static View under(View v, Predicate<View> handles) {
        if (handles.test(v) || !(v.getParent() instanceof ViewGroup)) return v;
        ViewGroup g = (ViewGroup) v.getParent();
        Rect mine = new Rect(), other = new Rect();
        v.getHitRect(mine);
        // Siblings earlier in child order are drawn beneath it; the nearest shown one with a
        // handler that overlaps its hit rect wins.
        for (int i = g.indexOfChild(v) - 1; i >= 0; i--) {
            View sibling = g.getChildAt(i);
            sibling.getHitRect(other);
            if (sibling.isShown() && handles.test(sibling) && Rect.intersects(mine, other)) return sibling;
        }
        return v;
    }

    /**
     * Taps the link (a ClickableSpan) showing that text inside a shown TextView: as LinkMovementMethod
     * does, the first ClickableSpan at the touched place is called.
     */
    private static boolean clickLink(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            for (ClickableSpan link : s.getSpans(0, s.length(), ClickableSpan.class)) {
                int start = s.getSpanStart(link);
                // The whole span text must equal the step.
                if (text.contentEquals(s.subSequence(start, s.getSpanEnd(link)))) {
                    // As LinkMovementMethod does, the first span at the touched place is called.
                    // It may differ from the matched one where spans overlap.
                    s.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(v);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickLink(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private Activity top() {
        // Never empty: run pushes the home screen first.
        return stack.peek().get();
    }

    private View find(String key) {
        View v = lookup(key);
        if (v != null) return v;
        throw nothingToTap(key);
    }

    private IllegalArgumentException nothingToTap(String key) {
        return new IllegalArgumentException("nothing to tap" + (topDialog() != null ? " in the dialog on top: " : ": ") + key);
    }

    /** The dialog on top if one shows, else the screen. */
    private View root() {
        Dialog d = topDialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The view with that id name, or the one showing that text, in the dialog on top if one shows. */
    private View lookup(String key) {
        View root = root();
        // getIdentifier returns 0 for an unknown name. That case, and an id whose view is hidden,
        // fall back to the text lookup.
        int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (v != null && v.isShown()) return v;
        return withText(root, key);
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        // Exact text match; the first in depth-first order wins.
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

    /** The last dialog still showing that was made for the top Activity (its context, unwrapped). */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context owner = d.getContext();
            // Dialog contexts may be wrapped, for example in a ContextThemeWrapper, so they are
            // unwrapped until an Activity is reached.
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Dialogs of a covered Activity are ignored.
            if (d.isShowing() && owner == top()) return d;
        }
        return null;
    }

    /** Runs the main looper and lets background threads work, for about that many seconds. */
    private void settle(int seconds) throws InterruptedException {
        // seconds*10 rounds of 100 ms looper time plus 30 ms real sleep. For example, wait:3 is 30
        // rounds: 3 s on the looper and about 0.9 s of wall time for worker threads.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Builds any Activity that was started; drops the finished ones. */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are printed and skipped.
            if (next.getComponent() == null) {
                System.out.println("[intent] " + next);
                continue;
            }
            Class<?> clz = Class.forName(next.getComponent().getClassName());
            if (!Activity.class.isAssignableFrom(clz)) continue;
            // The covered Activity is paused and stopped, as Android would do.
            stack.peek().pause().stop();
            @SuppressWarnings("unchecked")
            Class<Activity> activityClass = (Class<Activity>) clz;
            stack.push(Robolectric.buildActivity(activityClass, next).setup());
            // Each new Activity settles before the next is read, since it may start another one.
            settle(2);
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            // The Activity below a finished one is restarted and resumed.
            stack.peek().restart().resume();
        }
    }

    private void show(String step) throws Exception {
        Activity top = top();
        System.out.println("== after " + step + ": " + top.getClass().getSimpleName()
                + (top.isFinishing() ? " (finishing)" : ""));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("  [toast] " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        View screen = top.getWindow().getDecorView();
        Dialog d = topDialog();
        printTexts(screen, "  ");
        if (d != null) {
            System.out.println("  [dialog]");
            printTexts(d.getWindow().getDecorView(), "    ");
        }
        // A fixed 480x800 canvas.
        int w = 480, h = 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        draw(screen, canvas, w, h, false);
        if (d != null) {
            // Translucent black dims the screen under a dialog.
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
        // The screen is measured exactly to the canvas; a dialog gets AT_MOST, so it keeps its own
        // size and is centered.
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
        if (v instanceof WebView) {
            var web = shadowOf((WebView) v);
            String data = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
            System.out.println(indent + "[web] " + (data != null
                    ? data.replaceAll("(?s)<(script|style)\\b.*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim()
                    : web.getLastLoadedUrl()));
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                String idName = "";
                // getId() > 0 skips NO_ID (-1). Ids that are not resources make
                // getResourceEntryName throw, and the view prints without a name.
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
