/*
 * Gives the book tests their shared setup, teardown and polling helpers, all as static methods on
 * a class that is never instantiated. A test calls freshStart before creating activities and
 * cleanStorage after, because the storage tree and the AppConfig and HomeGroupActivity fields it
 * resets outlive a single test. Between those calls, waitUntil drives the main looper while
 * download threads work. The dialog, row and intent helpers read what the activities under test
 * put on screen, and textbookBundle builds the extras that open a textbook's unit list.
 */
package com.privetia.primary.book;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.download.AppConfig;

import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Steps the book tests share: storage permission, waiting for worker threads, dialogs, rows. */
final class BookTestSupport {
    private BookTestSupport() {
    }

    /** A fresh start: permission to write storage, no storage root chosen yet, the first server. */
    static void freshStart() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These are static fields, so a value set by an earlier test would remain; a null basePath
        // leaves the storage root to be chosen again.
        AppConfig.basePath = null;
        AppConfig.serverUrl = "http://203.0.113.1:8080";
        HomeGroupActivity.remoteConfigValue = 0;
        HomeGroupActivity.lastLoadError = null;
    }

    /** Removes what the app wrote to external storage (the paths outlive one test). */
    static void cleanStorage() {
        // Deletes the parent of defaultBasePath, so every directory the app created beside the
        // base path goes as well.
        delete(new File(AppConfig.defaultBasePath).getParentFile());
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * directory that still has entries.
     */
    private static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Runs the main looper until the condition holds (downloads run on their own threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows 60 seconds; past that the AssertionError fails the test instead of letting it
        // hang.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Worker threads post their results to the main looper, and nothing runs those posts
            // until the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps so the worker threads get time to make progress between checks.
            Thread.sleep(20);
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(Dialog dialog) {
        // Works only on the app's common dialog layout; another dialog lacks this view, and the
        // cast call then fails.
        return ((TextView) dialog.findViewById(R.id.commondialog_tipmsg)).getText().toString();
    }

    static void tapOk(Dialog dialog) {
        dialog.findViewById(R.id.commondialog_ok).performClick();
        // Idles the looper so work the OK handler posts, such as opening the next dialog or
        // starting a download, has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ListView list, int position) {
        // Makes the shadow create the adapter's item views, because no layout pass runs under
        // Robolectric.
        shadowOf(list).populateItems();
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; a row that is not visible gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The bundle the textbook grid builds for 一年级上册 (termIndex 0), with the given unit sizes. */
    static Bundle textbookBundle(int[] sizes) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString(AppConfig.keyTermName, "一年级上册");
        bundle.putInt(AppConfig.keyTermIndex, 0);
        bundle.putInt("termAddValue", 0);
        bundle.putString(AppConfig.keyStorePathUnit, AppConfig.rjbPath + "unit");
        bundle.putString(AppConfig.keyStorePathCi, AppConfig.rjbPath + "ci");
        bundle.putString(AppConfig.keyUrlDir, "/rjb_term");
        bundle.putIntArray(AppConfig.keyTermCountArray, app.getResources().getIntArray(R.array.unit_term_count));
        bundle.putStringArray(AppConfig.keyUnitNameArray, app.getResources().getStringArray(R.array.compose_book_chinese));
        bundle.putIntArray(AppConfig.keyFileSizeArray, sizes);
        // The raw ids of unit 0's text and word files; for example, unit 1 is expected to open
        // with unit00_01 and unit_ci00_01.
        bundle.putInt(AppConfig.keyBookFirstId, R.raw.unit00_00);
        bundle.putInt(AppConfig.keyCiFirstId, R.raw.unit_ci00_00);
        return bundle;
    }
}
