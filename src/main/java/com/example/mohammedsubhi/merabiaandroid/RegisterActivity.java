/*
 * Registration screen: it sends the six form fields as JSON to the registeruser endpoint. On
 * success, it stores the returned id and "firstname lastname" in the application fields and in the
 * default preferences, closes itself and opens AddHomeActivity. On failure, the server's error
 * object maps field names to string-resource names. Each key is matched to a view carrying that
 * tag inside the root layout, and the resolved text is set as that field's error. A toast reports
 * the outcome either way. The request runs in doInBackground, which leaves its outcome in fields
 * that onPostExecute reads.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        final EditText firstName = (EditText)findViewById(R.id.firstname);
        final EditText lastName = (EditText)findViewById(R.id.lastname);
        final EditText userName = (EditText)findViewById(R.id.username);
        final EditText password = (EditText)findViewById(R.id.password);
        final EditText phone = (EditText)findViewById(R.id.phone);
        final EditText email = (EditText)findViewById(R.id.email);
        View register = findViewById(R.id.register);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncTask asyncTask = new AsyncTask(RegisterActivity.this) {
                    // These start as false and an empty object. If the request or parsing fails,
                    // they keep those values and the result is reported as a failed registration.
                    boolean is_successful = false;
                    public JSONObject result = new JSONObject();

                    @Override
                    public void doInBackground() {
                        RestClient restClient = new RestClient(MerhabiaApplication.BaseURL + "/public/user/registeruser");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("firstname", firstName.getText());
                            jsonObject.put("lastname", lastName.getText());
                            jsonObject.put("username", userName.getText());
                            jsonObject.put("password", password.getText());
                            jsonObject.put("phone", phone.getText());
                            jsonObject.put("email", email.getText());
                            restClient.setBody(jsonObject.toString());
                            String response = restClient.execute("POST");
                            // Replaces the empty result, so onPostExecute can read the server's
                            // error object from it.
                            result = new JSONObject(response);
                            is_successful = result.getBoolean("is_successful");
                            if(is_successful){
                                // Uses the user_id and fullName keys that
                                // MerhabiaApplication.onCreate reads back at the next start; apply
                                // writes them asynchronously.
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                JSONObject user_result = result.getJSONObject("result");
                                MerhabiaApplication.app.user_id = user_result.getInt("id");
                                // Joins first and last name with a single space.
                                MerhabiaApplication.app.fullName = user_result.getString("firstname") + " " + user_result.getString("lastname");
                                editor.putInt("user_id", MerhabiaApplication.app.user_id);
                                editor.putString("fullName", MerhabiaApplication.app.fullName);
                                editor.apply();
                                // Finishes before starting the next screen, so this screen is
                                // removed from the back stack once AddHomeActivity is shown.
                                finish();
                                Intent intent = new Intent(RegisterActivity.this, AddHomeActivity.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onPostExecute() {
                        // Also reached when parsing failed and result is still empty. Then
                        // getJSONObject("error") throws, the exception is printed, and only the
                        // toast is shown.
                        if(!is_successful) {
                            try {
                                // Each entry maps a form field's tag to the name of a string
                                // resource. An entry with key k and value v puts the text of
                                // resource v as the error on the field tagged k.
                                JSONObject error = result.getJSONObject("error");
                                LinearLayout linearLayout = (LinearLayout)findViewById(R.id.root);
                                Iterator<String> iter = error.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    EditText editText = (EditText)linearLayout.findViewWithTag(key);
                                    editText.setError(MerhabiaApplication.getStringResourceByName(error.getString(key)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Shown after marking the fields, whether or not the error object
                            // could be read.
                            Toast.makeText(RegisterActivity.this, R.string.registerationFailedMessage, Toast.LENGTH_LONG).show();

                        }
                        else{
                            Toast.makeText(RegisterActivity.this, R.string.registerSuccessMessage, Toast.LENGTH_LONG).show();

                        }
                    }
                };

                asyncTask.execute();
            }
        });
    }
}
