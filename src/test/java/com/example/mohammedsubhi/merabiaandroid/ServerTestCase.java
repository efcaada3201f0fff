/*
 * Base for the Robolectric tests. It gives each test a fresh RestServer and helpers that run
 * background work to completion, seed a signed-in user, answer the picture picker and the map
 * screen, and tap the map. PictureProvider is the content provider that the picked URIs point at.
 * Order matters: startServer records the threads already alive, so settle() later joins only
 * threads the test itself started.
 */
package com.example.mohammedsubhi.merabiaandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import stubserver.RestServer;

/** Starts the server stand-in for each test and points the app's BaseURL at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    /**
     * Package-visible, so tests read and seed its users, flats, images and reports.
     */
    RestServer server;
    /**
     * Threads alive at the start. settle() adds every thread it joins, so each one is waited for
     * once.
     */
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws IOException {
        server = new RestServer();
        // Set before any screen is built, so every request the app makes goes to this test's
        // server.
        MerhabiaApplication.BaseURL = server.url();
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the threads of the app's AsyncTask (unnamed ones) and runs what they post. */
    void settle() throws InterruptedException {
        boolean waited = true;
        while (waited) {
            waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Joins only threads with default names, as new Thread() gives, that are not yet
                // in the set; add returns false for threads seen before.
                if (thread.getName().startsWith("Thread-") && threadsBefore.add(thread)) {
                    thread.join();
                    waited = true;
                }
            }
            // Runs the main looper for 100 ms so posted results execute. Those results may start
            // new threads, so the loop repeats until a pass joins none.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Adds a user to the server as the register screen would, and makes it the app's user. */
    JSONObject signedInUser() throws Exception {
        JSONObject user = new JSONObject().put("id", 1).put("username", "ada").put("firstname", "Ada")
                .put("lastname", "Lovelace").put("phone", "555").put("email", "ada@mail.example");
        server.users.add(user);
        // Only the id is set on the application; fullName keeps whatever value it had.
        MerhabiaApplication.app.user_id = 1;
        return user;
    }

    /** Answers the picker that the screen starts with content:// pictures of these orientations. */
    void pickPictures(Activity activity, int... orientations) throws InterruptedException {
        activity.findViewById(R.id.selectImages).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen wraps the GET_CONTENT intent in a chooser, so the real picker intent is the
        // chooser's EXTRA_INTENT.
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The first URI starts the ClipData and the rest are added after it. At least one
        // orientation is needed, since with none orientations[0] throws.
        ClipData picked = ClipData.newRawUri("", PictureProvider.picture(orientations[0]));
        for (int i = 1; i < orientations.length; i++) {
            picked.addItem(new ClipData.Item(PictureProvider.picture(orientations[i])));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        // The result goes to the chooser intent, because that is what the screen started for a
        // result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        settle();
    }

    /** Answers the map that the screen starts with this location; returns the one it handed on. */
    double[] chooseLocation(Activity activity, double... location) {
        activity.findViewById(R.id.selectLocation).performClick();
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapsMarkerActivity.class.getName(), map.getComponent().getClassName());
        // The map's answer comes back with result code 2 and the location the test gives.
        shadowOf(activity).receiveResult(map, 2, new Intent().putExtra("location", location));
        // This is the extra the screen sent to the map, null if it sent none.
        return map.getDoubleArrayExtra("location");
    }

    /** Touches the middle of the map's view, where the camera looks. */
    void tapMapCentre(MapsMarkerActivity activity) {
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        // Down then up at the centre. The stub map reports a click on the up event.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Serves content://pictures/N as a 40x30 JPEG whose orientation column is N. */
    public static class PictureProvider extends ContentProvider {
        static Uri picture(int orientation) {
            // Registers the provider under the authority "pictures" on every call, then builds a
            // URI whose last segment is the orientation.
            Robolectric.setupContentProvider(PictureProvider.class, "pictures");
            return Uri.parse("content://pictures/" + orientation);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // One row holding one value, the orientation parsed from the URI, so the projection
            // must name exactly one column.
            cursor.addRow(new Object[]{Integer.parseInt(uri.getLastPathSegment())});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open writes a new temp file with a 40x30 JPEG, whatever the URI.
                File file = File.createTempFile("picture", ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
