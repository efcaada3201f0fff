package com.example.mohammedsubhi.merabiaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** One test a job, each through the screen as the app starts it. */
public class JobsTest extends ServerTestCase {

    @Test
    public void registerSavesTheUserAndOpensAddHome() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each field is found by its view tag under R.id.root, so the layout's tags must match
        // these names.
        String[][] fields = {{"firstname", "Ada"}, {"lastname", "Lovelace"}, {"username", "ada"},
                {"password", "secret"}, {"phone", "555"}, {"email", "ada@mail.example"}};
        for (String[] field : fields) {
            ((EditText) activity.findViewById(R.id.root).findViewWithTag(field[0])).setText(field[1]);
        }
        activity.findViewById(R.id.register).performClick();
        settle();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With an empty server the new user gets id 1. The screen saves it both in default
        // SharedPreferences and on the application object.
        assertEquals(1, preferences.getInt("user_id", -1));
        // fullName joins first and last name with a space: "Ada" and "Lovelace" give "Ada
        // Lovelace".
        assertEquals("Ada Lovelace", preferences.getString("fullName", null));
        assertEquals(1, MerhabiaApplication.app.user_id);
        assertEquals("Ada Lovelace", MerhabiaApplication.app.fullName);
        // After a successful registration the screen finishes and opens AddHomeActivity.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getString(R.string.registerSuccessMessage), ShadowToast.getTextOfLatestToast());
        assertEquals("ada", server.users.get(0).getString("username"));
    }

    @Test
    public void profileShowsTheUserAndOpensTheEditor() throws Exception {
        signedInUser();
        // The profile is fetched from the server on start, so settle() must run before the fields
        // are read.
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        settle();

        assertEquals("Ada", ((TextView) activity.findViewById(R.id.firstname)).getText().toString());
        assertEquals("Lovelace", ((TextView) activity.findViewById(R.id.lastname)).getText().toString());
        assertEquals("ada@mail.example", ((TextView) activity.findViewById(R.id.email)).getText().toString());
        assertEquals("555", ((TextView) activity.findViewById(R.id.phone)).getText().toString());
        // The edit menu item passes the shown values as extras named after the fields.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.edit, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Ada", edit.getStringExtra("firstname"));
        assertEquals("555", edit.getStringExtra("phone"));
    }

    @Test
    public void editProfileSavesTheNewName() throws Exception {
        signedInUser();
        // The extras prefill the form, and only the first name is changed.
        Intent intent = new Intent().putExtra("firstname", "Ada").putExtra("lastname", "Lovelace")
                .putExtra("phone", "555").putExtra("email", "ada@mail.example");
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        EditText firstName = (EditText) activity.findViewById(R.id.firstname);
        assertEquals("Ada", firstName.getText().toString());
        assertEquals("555", ((EditText) activity.findViewById(R.id.phone)).getText().toString());
        firstName.setText("Augusta");
        activity.findViewById(R.id.save).performClick();
        settle();

        assertEquals("Augusta", server.users.get(0).getString("firstname"));
        // fullName is rebuilt from the new first name and the kept last name: "Augusta" and
        // "Lovelace" give "Augusta Lovelace".
        assertEquals("Augusta Lovelace", MerhabiaApplication.app.fullName);
        assertEquals("Augusta Lovelace", PreferenceManager.getDefaultSharedPreferences(activity).getString("fullName", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addFlatUploadsThePickedImagesAndLocation() throws Exception {
        signedInUser();
        AddHomeActivity activity = Robolectric.buildActivity(AddHomeActivity.class).setup().get();
        // The spinners start on Estate and Adalar.
        assertEquals("Estate", ((Spinner) activity.findViewById(R.id.offer_type)).getSelectedItem().toString());
        assertEquals("Adalar", ((Spinner) activity.findViewById(R.id.district)).getSelectedItem());
        // Five pictures, the second turned by 90 degrees.
        pickPictures(activity, 0, 90, 0, 0, 0);

        RecyclerView images = (RecyclerView) activity.findViewById(R.id.images);
        // Fewer than five thumbnails are laid out as children, yet the second one already has its
        // image.
        assertTrue(images.getChildCount() < 5);
        assertNotNull(((ImageView) images.getChildAt(1)).getDrawable());
        // Clicking a thumbnail opens a dialog whose pager holds all five picked images.
        images.getChildAt(0).performClick();
        Dialog pagerDialog = ShadowDialog.getLatestDialog();
        assertEquals(5, ((ViewPager) pagerDialog.findViewById(R.id.flatsImagesPager)).getAdapter().getCount());
        pagerDialog.dismiss();

        // The map answers 41.0,29.0, which the save then sends as "41.0,29.0".
        chooseLocation(activity, 41.0, 29.0);
        ((EditText) activity.findViewById(R.id.title)).setText("Flat by the sea");
        ((EditText) activity.findViewById(R.id.description)).setText("Two rooms");
        ((EditText) activity.findViewById(R.id.price)).setText("900");
        activity.findViewById(R.id.save).performClick();
        settle();

        JSONObject flat = server.flats.get(0);
        // The spinner shows Estate, while the server receives the lowercase "estate".
        assertEquals("estate", flat.getString("ad_type"));
        assertEquals("Adalar", flat.getString("district"));
        assertEquals("41.0,29.0", flat.getString("location"));
        assertEquals(5, flat.getJSONArray("images").length());
        // Adding reports RESULT_OK to its caller before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapStartsAtTheGivenLocationAndReturnsTheTouchedPoint() throws Exception {
        // With a centre tap, the location extra that set the camera comes back unchanged.
        Intent intent = new Intent().putExtra("location", new double[]{41.0, 29.0});
        MapsMarkerActivity activity = Robolectric.buildActivity(MapsMarkerActivity.class, intent).setup().get();
        tapMapCentre(activity);
        activity.findViewById(R.id.setLocation).performClick();

        double[] location = shadowOf(activity).getResultIntent().getDoubleArrayExtra("location");
        assertEquals(41.0, location[0], 1e-6);
        assertEquals(29.0, location[1], 1e-6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editFlatShowsTheFlatAndSavesNewImagesAndLocation() throws Exception {
        signedInUser();
        // The server's first image is a 40x30 JPEG, served at /public/images/0.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        server.images.add(jpeg.toByteArray());
        String imageURL = server.url() + "/public/images/0";
        // The server already holds flat 1 of user 1, so the save changes that entry.
        server.flats.add(new JSONObject().put("id", 1).put("user_id", 1).put("images", new JSONArray().put(imageURL)));
        Flat flat = new Flat(1, "Old title", "car", "Fatih", "Two rooms", 900, "41.0,29.0",
                new ArrayList<>(Arrays.asList(imageURL)));
        Intent intent = new Intent().putExtra("flat", flat);
        EditFlatActivity activity = Robolectric.buildActivity(EditFlatActivity.class, intent).setup().get();
        // Waits for the thumbnail downloads before checking them.
        settle();

        assertEquals("Old title", ((EditText) activity.findViewById(R.id.title)).getText().toString());
        // The stored ad type "car" is shown as the spinner item Car.
        assertEquals("Car", ((Spinner) activity.findViewById(R.id.offer_type)).getSelectedItem());
        assertEquals("Fatih", ((Spinner) activity.findViewById(R.id.district)).getSelectedItem());
        assertEquals("900", ((EditText) activity.findViewById(R.id.price)).getText().toString());
        RecyclerView images = (RecyclerView) activity.findViewById(R.id.images);
        // A width of 40 shows that the downloaded JPEG reached the thumbnail.
        assertEquals(40, ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap().getWidth());

        pickPictures(activity, 0, 0, 0, 0, 0);
        // chooseLocation returns the extra the screen handed to the map, here the flat's stored
        // 41.0,29.0. The map then answers 40.5,28.5.
        assertEquals(41.0, chooseLocation(activity, 40.5, 28.5)[0], 1e-6);
        ((EditText) activity.findViewById(R.id.title)).setText("New title");
        activity.findViewById(R.id.save).performClick();
        settle();

        JSONObject saved = server.flats.get(0);
        assertEquals("New title", saved.getString("title"));
        // The spinner text Car is what this save sends as ad_type.
        assertEquals("Car", saved.getString("ad_type"));
        assertEquals("40.5,28.5", saved.getString("location"));
        // The five new pictures replace the old one. Upload numbering goes on after the existing
        // image 0, so they become 1 to 5 and the last is /public/images/5.
        assertEquals(5, saved.getJSONArray("images").length());
        assertEquals(server.url() + "/public/images/5", saved.getJSONArray("images").getString(4));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutStartsAnEmailToSupport() {
        // Registers a mail app for ACTION_SENDTO with a mailto: URI, so the screen finds a
        // handler.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        shadowOf(MerhabiaApplication.app.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.guzelwareEmailTV).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:", started.getDataString());
        assertEquals("support@mail.example", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void appRestoresTheUserAndSendsReports() throws Exception {
        // commit() writes synchronously, so the values are stored before onCreate reads them.
        PreferenceManager.getDefaultSharedPreferences(MerhabiaApplication.app).edit()
                .putInt("user_id", 7).putString("fullName", "Ada Lovelace").commit();
        // Calling onCreate again reads the saved user back into the application's fields.
        MerhabiaApplication.app.onCreate();
        assertEquals(7, MerhabiaApplication.app.user_id);
        assertEquals("Ada Lovelace", MerhabiaApplication.app.fullName);

        // The report is sent in the background, and settle() lets it reach the server's report
        // list.
        MerhabiaApplication.sendReport("crash report");
        settle();
        assertEquals(Arrays.asList("crash report"), server.reports);
    }
}
