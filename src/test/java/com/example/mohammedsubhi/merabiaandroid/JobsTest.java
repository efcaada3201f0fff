package com.example.mohammedsubhi.merabiaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** One test a job, each through the screen as the app starts it. */
public class JobsTest extends ServerTestCase {

    @Test
    public void registerSavesTheUserAndOpensAddHome() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String[][] fields = {{"firstname", "Ada"}, {"lastname", "Lovelace"}, {"username", "ada"},
                {"password", "secret"}, {"phone", "555"}, {"email", "ada@mail.example"}};
        for (String[] field : fields) {
            ((EditText) activity.findViewById(R.id.root).findViewWithTag(field[0])).setText(field[1]);
        }
        activity.findViewById(R.id.register).performClick();
        settle();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(1, preferences.getInt("user_id", -1));
        assertEquals("Ada Lovelace", preferences.getString("fullName", null));
        assertEquals(1, MerhabiaApplication.app.user_id);
        assertEquals("Ada Lovelace", MerhabiaApplication.app.fullName);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getString(R.string.registerSuccessMessage), ShadowToast.getTextOfLatestToast());
        assertEquals("ada", server.users.get(0).getString("username"));
    }
}
