/*
 * Holds state shared across the whole process: a static reference to the running application, the
 * server base URL, and the signed-in user's id and full name. On start-up, the id and name are
 * restored from the default shared preferences, and -1 means no user. Static helpers use that
 * reference to convert dp to pixels, look up string resources by name, post a text report to the
 * server, and rotate a bitmap by the orientation recorded in the media store. Because the helpers
 * go through the static app field, they depend on onCreate having run first.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.multidex.MultiDexApplication;
import android.util.TypedValue;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MerhabiaApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate; dpToPixel, getStringResourceByName and the activities all reach
     * resources and user state through it.
     */
    public static MerhabiaApplication app;
    public static String BaseURL = "https://www.flat-service.example";
    /**
     * -1 stands for no user. RegisterActivity overwrites it after a successful registration, and
     * UserInfoActivity appends it to the user-info URL.
     */
    public int user_id = -1;
    public String fullName;
    public boolean updateFlatsList = false;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        // Reads the same keys that RegisterActivity writes after registering, so a registered user
        // is still known after the process restarts.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        user_id = preferences.getInt("user_id", -1);
        fullName = preferences.getString("fullName", "");

    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, so 10 dp at density
     * 2.75 gives 27.5 and then 27.
     */
    public static int dpToPixel(int dpValue) {
        Resources r = app.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, r.getDisplayMetrics());

        return (int) px;
    }

    /**
     * Looks up the name as a "string" resource of this package. If no such name exists,
     * getIdentifier returns 0 and getString throws Resources.NotFoundException.
     */
    public static String getStringResourceByName(String aString)
    {
        String packageName = app.getPackageName();
        int resId = app.getResources().getIdentifier(aString, "string", packageName);
        return app.getString(resId);
    }

    /**
     * Posts {"content": report} to the reports endpoint through the AsyncTask helper. Nothing is
     * returned to the caller, and a JSONException is only printed.
     */
    public static void sendReport(final String report)
    {
        AsyncTask asyncTask = new AsyncTask(null) {
            @Override
            public void doInBackground() {
                RestClient restClient = new RestClient(BaseURL + "/public/reports/add_report");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("content", report);
                    restClient.setBody(jsonObject.toString());
                    String response = restClient.execute("POST");
                    JSONObject result = new JSONObject(response);
                    boolean is_successful = result.getBoolean("is_successful");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Orientations of 90, 180 and 270 become the same rotation angle. Any other value, including
     * the -1 from getOrientation, leaves the angle at 0, and the image is copied without rotating
     * it.
     */
    public static Bitmap fixImageRotation(Uri imageUri, Bitmap bitmap, Context context) throws IOException {
        int degrees = getOrientation(context, imageUri);
        int angle = 0;
        switch (degrees) {
            case 90: {
                angle = 90;
            }
            break;
            case 180: {
                angle = 180;
            }
            break;
            case 270: {
                angle = 270;
            }
            break;
        }
        Matrix mat = new Matrix();
        mat.postRotate(angle);
        // Rotates the whole bitmap with filtering and returns a new bitmap; the input bitmap is
        // left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
    }

    /**
     * Reads only the ORIENTATION column for the URI and returns -1 unless the query yields exactly
     * one row.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{   MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }
}
