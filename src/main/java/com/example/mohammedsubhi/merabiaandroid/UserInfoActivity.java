/*
 * Shows the signed-in user's profile. The profile is fetched with a GET to userinfo/<user_id>,
 * using the id kept in MerhabiaApplication. doInBackground stores the four values in activity
 * fields, and onPostExecute copies them into the text views. A failure message from the server is
 * shown as a toast. The options menu's first item opens EditUserInfoActivity with those values,
 * but only after a load has succeeded, which the shared is_successful flag records.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity {

    TextView firstNameTV;
    String firstName;
    TextView lastNameTV;
    String lastName;
    TextView emailTV;
    String email;
    TextView phoneTV;
    String phone;
    /**
     * Written by the fetch and read by the edit menu item. Until a response reports success it
     * stays false, and the edit item then does nothing.
     */
    boolean is_successful;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        firstNameTV = (TextView)findViewById(R.id.firstname);
        lastNameTV = (TextView)findViewById(R.id.lastname);
        emailTV = (TextView)findViewById(R.id.email);
        phoneTV = (TextView)findViewById(R.id.phone);

        populateUserInfo();
    }

    private void populateUserInfo() {
        AsyncTask asyncTask = new AsyncTask(UserInfoActivity.this) {
            String errorDesc;

            @Override
            public void doInBackground() {
                RestClient restClient = new RestClient(MerhabiaApplication.BaseURL + "/public/user/userinfo/" + MerhabiaApplication.app.user_id);
                // Reset before the request, so a failed reload cannot keep an earlier true.
                is_successful = false;
                String response = restClient.execute("GET");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    is_successful = jsonObject.getBoolean("is_successful");
                    if(is_successful) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        firstName = result.getString("firstname");
                        lastName = result.getString("lastname");
                        email = result.getString("email");
                        phone = result.getString("phone");
                    }
                    else{
                        // On failure, "result" carries the error text that onPostExecute shows in
                        // a toast.
                        errorDesc = jsonObject.getString("result");
                    }
                } catch (JSONException e) {
                    // A response that is not the expected JSON is sent as-is to the report
                    // endpoint.
                    MerhabiaApplication.sendReport(response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute(){
                // After a failed load the strings are still null, and setText(null) leaves the
                // views empty.
                firstNameTV.setText(firstName);
                lastNameTV.setText(lastName);
                emailTV.setText(email);
                phoneTV.setText(phone);
                if (errorDesc != null) {
                    Toast.makeText(UserInfoActivity.this, errorDesc, Toast.LENGTH_LONG).show();
                }
            }
        };

        asyncTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_info_menu, menu);

        // The edit listener is bound to the first item of user_info_menu by position.
        MenuItem editMenuItem = menu.getItem(0);
        editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(is_successful) {
                    Intent intent = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
                    intent.putExtra("firstname", firstName);
                    intent.putExtra("lastname", lastName);
                    intent.putExtra("phone", phone);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack once the editor is
                    // started.
                    finish();
                }
                // Returning true consumes the click, even when the profile has not loaded.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


}
