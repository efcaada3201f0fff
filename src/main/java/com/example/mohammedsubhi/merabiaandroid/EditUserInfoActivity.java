/*
 * Shows the signed-in user's first name, last name, phone and email, prefilled from intent extras,
 * and posts edits to the edituser endpoint when save is tapped. On success the task stores the new
 * full name in the application object and the default SharedPreferences, then closes the screen.
 * On failure it marks each field the server names with its error message and shows a failure
 * toast.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends AppCompatActivity {


    TextView firstNameTV;
    TextView lastNameTV;
    TextView phoneTV;
    TextView emailTV;
    Button saveBtn;
    String firstName;
    String lastName;
    String phone;
    String email;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        firstNameTV = (TextView) findViewById(R.id.firstname);
        lastNameTV = (TextView) findViewById(R.id.lastname);
        phoneTV = (TextView) findViewById(R.id.phone);
        emailTV = (TextView) findViewById(R.id.email);
        saveBtn = (Button) findViewById(R.id.save);
        Intent intent = getIntent();
        // Prefill comes only from the launching intent's extras; nothing is fetched from the
        // server here.
        firstNameTV.setText(intent.getStringExtra("firstname"));
        lastNameTV.setText(intent.getStringExtra("lastname"));
        emailTV.setText(intent.getStringExtra("email"));
        phoneTV.setText(intent.getStringExtra("phone"));
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUserInfo();
            }
        });

    }

    private void updateUserInfo() {
        // result starts empty and is_successful false, so a missing or unparsable response is
        // handled as a failure in onPostExecute.
        AsyncTask asyncTask = new AsyncTask(this) {
            public JSONObject result = new JSONObject();
            boolean is_successful=false;
            @Override
            public void doInBackground() {
                RestClient restClient = new RestClient(MerhabiaApplication.BaseURL + "/public/user/edituser");
                JSONObject jsonObject = new JSONObject();
               try {
                    // The user id comes from the application object, not from the intent.
                    jsonObject.put("user_id", MerhabiaApplication.app.user_id);
                    jsonObject.put("firstname", firstNameTV.getText());
                    jsonObject.put("lastname", lastNameTV.getText());
                    jsonObject.put("phone", phoneTV.getText());
                    jsonObject.put("email", emailTV.getText());
                    restClient.setBody(jsonObject.toString());
                    String response = restClient.execute("POST");
                    result=new JSONObject(response);
                    // getBoolean throws JSONException when the key is missing, leaving
                    // is_successful false for onPostExecute.
                    is_successful=result.getBoolean("is_successful");
                   if(is_successful) {
                      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                      SharedPreferences.Editor edit = sharedPref.edit();
                      // Built from the edited fields with one space between them, e.g. "Ann" and
                      // "Lee" become "Ann Lee".
                      String fullName=firstNameTV.getText().toString()+" "+lastNameTV.getText().toString();
                      MerhabiaApplication.app.fullName=fullName;

                      // Both the id and the new full name go into the default preferences; apply()
                      // writes them asynchronously.
                      edit.putInt("user_id",MerhabiaApplication.app.user_id);
                      edit.putString("fullName", MerhabiaApplication.app.fullName);

                      edit.apply();
                      EditUserInfoActivity.this.finish();
                  }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPostExecute() {
                if (!is_successful) {
                    try {
                        // Throws when the response has no "error" object; the catch prints it and
                        // the toast below is still shown.
                        JSONObject error = result.getJSONObject("error");

                        // Each error key matches the tag of the field it belongs to
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root);
                        for (Iterator<String> iter = error.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            // Each error key must match the tag of an EditText under the root
                            // layout.
                            EditText editText = (EditText) linearLayout.findViewWithTag(key);
                            editText.setError(MerhabiaApplication.getStringResourceByName(error.getString(key)));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(EditUserInfoActivity.this, R.string.registerationFailedMessage, Toast.LENGTH_LONG).show();
                }else{
                    EditUserInfoActivity.this.finish();


                }
            }
        };
        asyncTask.execute();

    }
}
