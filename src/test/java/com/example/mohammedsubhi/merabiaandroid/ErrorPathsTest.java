/*
 * Drives each screen through Robolectric against the server that ServerTestCase starts. Each test
 * checks what happens when input is missing, the server rejects it, the server is down, or the
 * device lacks something: field errors, toasts, unchanged server state and screens that stay open.
 * After each click the test calls settle(), so background requests and their posted results finish
 * before the asserts.
 */
package com.example.mohammedsubhi.merabiaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules and error paths that the jobs rest on. */
public class ErrorPathsTest extends ServerTestCase {

    @Test
    public void registerShowsTheServersFieldErrors() throws Exception {
        // The existing user named ada makes this username taken, and the first name is left empty,
        // so two fields come back with errors.
        signedInUser();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText firstName = (EditText) activity.findViewById(R.id.firstname);
        EditText userName = (EditText) activity.findViewById(R.id.username);
        userName.setText("ada");
        activity.findViewById(R.id.register).performClick();
        settle();

        // The expected texts are string resources, not the server's raw keys.
        assertEquals(activity.getString(R.string.fieldRequired), firstName.getError().toString());
        assertEquals(activity.getString(R.string.usernameTaken), userName.getError().toString());
        assertEquals(activity.getString(R.string.registerationFailedMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the signed-in user remains, so the rejected registration stored nothing.
        assertEquals(1, server.users.size());
    }

    @Test
    public void editProfileShowsTheServersFieldErrors() throws Exception {
        signedInUser();
        // Started without extras, so the form is empty and saving sends blank fields.
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        activity.findViewById(R.id.save).performClick();
        settle();

        assertEquals(activity.getString(R.string.fieldRequired), ((EditText) activity.findViewById(R.id.phone)).getError().toString());
        assertEquals(activity.getString(R.string.registerationFailedMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The stored first name stays Ada, so a rejected edit leaves the server's user unchanged.
        assertEquals("Ada", server.users.get(0).getString("firstname"));
    }

    @Test
    public void unknownUsersProfileToastsTheServersText() throws Exception {
        // No user with id 99 exists on the server, and its plain text answer is shown verbatim as
        // a toast.
        MerhabiaApplication.app.user_id = 99;
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        settle();

        assertEquals("There is no such user", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.firstname)).getText().toString());
        // With no profile loaded, the edit menu item starts nothing.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.edit, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addFlatNeedsAnImageAndTheRequiredFields() throws Exception {
        signedInUser();
        AddHomeActivity activity = Robolectric.buildActivity(AddHomeActivity.class).setup().get();
        // Saving before any picture is picked stops at this toast.
        activity.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.selectAnImageAtLeast), ShadowToast.getTextOfLatestToast());

        // One upright picture, a description and a price, but no title.
        pickPictures(activity, 0);
        ((EditText) activity.findViewById(R.id.description)).setText("Two rooms");
        ((EditText) activity.findViewById(R.id.price)).setText("900");
        activity.findViewById(R.id.save).performClick();
        settle();

        assertEquals(activity.getString(R.string.fieldRequired), ((EditText) activity.findViewById(R.id.title)).getError().toString());
        // Price has no error, so only the missing title comes back as a field error.
        assertNull(((EditText) activity.findViewById(R.id.price)).getError());
        assertTrue(server.flats.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savingWithTheServerDownKeepsEachForm() throws Exception {
        signedInUser();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditUserInfoActivity editUser = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        AddHomeActivity addFlat = Robolectric.buildActivity(AddHomeActivity.class).setup().get();
        pickPictures(addFlat, 0);
        // Empty location and no image URLs, so the edit screen has nothing to download.
        Flat flat = new Flat(1, "Title", "car", "Fatih", "", 900, "", new ArrayList<String>());
        EditFlatActivity editFlat = Robolectric.buildActivity(EditFlatActivity.class,
                new Intent().putExtra("flat", flat)).setup().get();
        pickPictures(editFlat, 0);
        // The server is stopped only after all four screens are built, so each save fails on
        // connecting.
        server.stop();

        // All four must stay open, but only register and edit-profile are checked for the failure
        // toast.
        for (Activity activity : new Activity[]{register, editUser, addFlat, editFlat}) {
            ShadowToast.reset();
            activity.findViewById(activity == register ? R.id.register : R.id.save).performClick();
            settle();
            assertFalse(activity.isFinishing());
            if (activity == register || activity == editUser) {
                assertEquals(activity.getString(R.string.registerationFailedMessage), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * A 40x30 bitmap with orientation 90 comes back 30 wide, so width and height swap. With
     * orientation 0 it keeps its width of 40.
     */
    @Test
    public void picturesAreTurnedByTheirOrientation() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap turned = MerhabiaApplication.fixImageRotation(PictureProvider.picture(90), picture, MerhabiaApplication.app);
        Bitmap upright = MerhabiaApplication.fixImageRotation(PictureProvider.picture(0), picture, MerhabiaApplication.app);

        assertEquals(30, turned.getWidth());
        assertEquals(40, upright.getWidth());
    }

    @Test
    public void mapWithoutALocationStartsOnIstanbulAndWaitsForATouch() throws Exception {
        // No location extra, so the map starts on the screen's default target.
        MapsMarkerActivity activity = Robolectric.buildActivity(MapsMarkerActivity.class).setup().get();
        // Pressing set location before any touch keeps the screen open.
        activity.findViewById(R.id.setLocation).performClick();
        assertFalse(activity.isFinishing());

        // A tap at the view's centre picks the camera target, so the result equals the default
        // start point.
        tapMapCentre(activity);
        activity.findViewById(R.id.setLocation).performClick();
        double[] location = shadowOf(activity).getResultIntent().getDoubleArrayExtra("location");
        assertEquals(41.021320, location[0], 1e-6);
        assertEquals(28.955347, location[1], 1e-6);
    }

    @Test
    public void aboutWithoutAnEmailAppStartsNothing() {
        // No app is registered for the mail intent here, so clicking the address starts nothing.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.guzelwareEmailTV).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
