/*
 * Collects a new listing's title, offer type, district, description, price, optional map location
 * and one or more images, then posts them as one JSON body to the server's add-flat endpoint.
 * Images come from a system chooser and are shown by AddedImagesAdapter in a horizontal
 * RecyclerView, and the location comes from MapsMarkerActivity. Both results arrive in
 * onActivityResult, told apart by request code. Saving runs on the project's AsyncTask: the
 * progress dialog shows, the upload runs on a background thread, and then the activity either
 * finishes with RESULT_OK or marks the fields named in the server's error object.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHomeActivity extends AppCompatActivity {
    private RecyclerView images;

    /**
     * Copied once from the application object in onCreate and sent as user_id with every upload.
     */
    int user_id;

    /**
     * Request code for the image chooser; it must differ from mapLocationRequestCode so
     * onActivityResult can tell the two results apart.
     */
    int PICK_IMAGE_MULTIPLE = 1;
    String imageEncoded;
    List<String> imagesEncodedList;
    /**
     * Created anew on each save, shown in onPreExecute, hidden in onPostExecute and dismissed in
     * onPause.
     */
    ProgressDialog progressDialog;

    /**
     * Two-element array from the map screen, null until a location is picked; it is sent as
     * "first,second" and also handed back to the map screen each time that screen is opened.
     */
    private double[] location;
    int mapLocationRequestCode = 2;

    Button selectLocationBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home);
        user_id = MerhabiaApplication.app.user_id;
        images = (RecyclerView) findViewById(R.id.images);
        final EditText title = (EditText) findViewById(R.id.title);
        final Spinner offer_type = (Spinner) findViewById(R.id.offer_type);
        // ArrayAdapter displays each item's toString(), while the save step sends getValue() of
        // the selected one.
        ArrayList<StringResource> offerTypes = new ArrayList<>();
        offerTypes.add(new StringResource("estate"));
        offerTypes.add(new StringResource("car"));
        offerTypes.add(new StringResource("mobile"));
        offerTypes.add(new StringResource("households"));
        offerTypes.add(new StringResource("medical"));
        offerTypes.add(new StringResource("tourism"));
        offerTypes.add(new StringResource("restaurant"));
        offerTypes.add(new StringResource("trade"));
        ArrayAdapter<StringResource> offersArray = new ArrayAdapter<StringResource>(this, android.R.layout.simple_spinner_item, offerTypes);
        offer_type.setAdapter(offersArray);
        final Spinner district = (Spinner) findViewById(R.id.district);
        final EditText description = (EditText) findViewById(R.id.description);
        final EditText price = (EditText) findViewById(R.id.price);
        // the first entry of the districts array is skipped
        String[] districts = getResources().getStringArray(R.array.districts);
        // For an array of 10 names this leaves 9, the old indexes 1 to 9.
        districts = Arrays.copyOfRange(districts, 1, districts.length);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, districts);
        district.setAdapter(spinnerArrayAdapter);


        findViewById(R.id.selectImages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                // Pickers that honour this return several images in ClipData; others return a
                // single one in getData(), and onActivityResult handles both forms.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getChildCount counts the image views currently attached, not adapter items;
                // before any image is picked no adapter is set and the count is 0, so nothing is
                // uploaded.
                if (images.getChildCount() == 0) {
                    Toast.makeText(AddHomeActivity.this, R.string.selectAnImageAtLeast, Toast.LENGTH_LONG).show();
                } else {
                    progressDialog = new ProgressDialog(AddHomeActivity.this);
                    progressDialog.setCancelable(false);
                    // The task's fields carry state from doInBackground to onPostExecute: result
                    // stays an empty object and is_success stays false unless a reply is parsed.
                    AsyncTask asyncTask = new AsyncTask(AddHomeActivity.this) {
                        JSONObject result = new JSONObject();
                        String response;
                        boolean is_success = false;

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            progressDialog.show();
                        }

                        @Override
                        public void doInBackground() {
                            RestClient restClient = new RestClient(MerhabiaApplication.BaseURL + "/public/flat/addflat");
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The Editable values from getText() are written into the JSON
                                // text through their toString(), so these fields go out as
                                // strings.
                                jsonObject.put("title", title.getText());
                                jsonObject.put("offer_type", ((StringResource) offer_type.getSelectedItem()).getValue());
                                jsonObject.put("district", district.getSelectedItem().toString());
                                jsonObject.put("description", description.getText());
                                // When no location was picked the key is left out entirely rather
                                // than sent as null.
                                if (location != null) {
                                    // For example {41.0, 28.9} is sent as "41.0,28.9".
                                    jsonObject.put("location", location[0] + "," + location[1]);
                                }

                                jsonObject.put("price", price.getText());
                                JSONArray jsonArray = new JSONArray();
                                // Every picked image is uploaded, as the adapter shows it (also
                                // those not attached as children of the RecyclerView), each as
                                // JPEG at quality 90 then Base64 with default flags.
                                for (int i = 0; i < images.getAdapter().getItemCount(); i++) {

                                    // Binding a fresh holder reloads the bitmap from its Uri
                                    // through AddedImagesAdapter, so the upload gets the same
                                    // downscaled image the list shows, at most 1600 by 1200
                                    // pixels.
                                    RecyclerView.ViewHolder holder = images.getAdapter().createViewHolder(images, 0);
                                    images.getAdapter().bindViewHolder(holder, i);
                                    ImageView imageView = (ImageView) holder.itemView;
                                    // The adapter sets the image with setImageBitmap, which stores
                                    // it as a BitmapDrawable, so the bitmap can be unwrapped here.
                                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();


                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                                    byte[] imageInByte = stream.toByteArray();

                                    // DEFAULT also inserts a line break every 76 characters of
                                    // output.
                                    String img_str = Base64.encodeToString(imageInByte, Base64.DEFAULT);
                                    jsonArray.put(img_str);
                                }
                                jsonObject.put("images", jsonArray);
                                jsonObject.put("user_id", user_id);
                                restClient.setBody(jsonObject.toString());
                                // execute blocks this background thread until the reply text comes
                                // back; the reply is expected to be a JSON object with a boolean
                                // is_successful.
                                response = restClient.execute("POST");
                                result = new JSONObject(response);
                                // getBoolean throws JSONException when is_successful is missing,
                                // which lands in the catch below with is_success still false.
                                is_success = result.getBoolean("is_successful");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The report joins the request body, the stack trace and the raw
                                // reply, separated by blank lines; response is still null if the
                                // failure came before the reply.
                                MerhabiaApplication.sendReport(jsonObject.toString() + "\n\n\n" + Log.getStackTraceString(e) + "\n\n\n" + response);
                            }
                        }

                        @Override
                        public void onPostExecute() {
                            if (progressDialog != null) {
                                progressDialog.hide();
                            }
                            if (is_success) {
                                // Setting the result before finish is what delivers RESULT_OK to
                                // the screen that started this one.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                try {
                                    // When no answer was parsed, result is empty and this
                                    // throws a JSONException.
                                    JSONObject error = result.getJSONObject("error");

                                    // each error key is the tag of the field it belongs to
                                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root);
                                    // Every key the server returns is looked up as a view tag
                                    // inside the root layout.
                                    for (Iterator<String> iter = error.keys(); iter.hasNext(); ) {
                                        String key = iter.next();
                                        EditText editText = (EditText) linearLayout.findViewWithTag(key);
                                        // Each value is a resource name resolved to a localized
                                        // message, so {"title": "someName"} shows the string named
                                        // someName on the view tagged title.
                                        editText.setError(MerhabiaApplication.getStringResourceByName(error.getString(key)));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    };
                    asyncTask.execute();
                }
            }
        });
        selectLocationBtn = (Button) findViewById(R.id.selectLocation);
        selectLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddHomeActivity.this, MapsMarkerActivity.class);
                // The current location, possibly null, goes to the map screen, and the chosen
                // point comes back under the same "location" extra.
                intent.putExtra("location", location);
                startActivityForResult(intent, mapLocationRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == mapLocationRequestCode) {
                // Taken regardless of resultCode; a cancelled map returns no data and keeps the
                // location chosen before.
                if (data != null) {
                    location = data.getDoubleArrayExtra("location");
                }
            } else if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK
                    && data != null) {
                // Several picks arrive as ClipData, while a single pick may arrive only through
                // getData().
                if (data.getClipData() != null) {
                    ClipData mClipData = data.getClipData();

                    // A new pick replaces the earlier images rather than adding to them: the old
                    // views are cleared and a new adapter holding only this pick's Uris is set.
                    images.removeAllViews();
                    ArrayList<Uri> imagesUris = new ArrayList<>();
                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                        ClipData.Item item = mClipData.getItemAt(i);
                        Uri uri = item.getUri();
                        imagesUris.add(uri);
                    }
                    AddedImagesAdapter imagesAdapter = new AddedImagesAdapter(imagesUris);
                    images.setAdapter(imagesAdapter);


                    // A new horizontal LinearLayoutManager is set on each pick so the thumbnails
                    // scroll sideways.
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    images.setLayoutManager(mLayoutManager);

                } else {

                    imagesEncodedList = new ArrayList<>();
                    ArrayList<Uri> imagesUris = new ArrayList<>();

                    Uri mImageUri;
                    // If getData() is null as well, the adapter gets an empty list and the save
                    // check refuses to upload.
                    if (data.getData() != null) {
                        mImageUri = data.getData();
                        imagesUris.add(mImageUri);
                    }
                    AddedImagesAdapter imagesAdapter = new AddedImagesAdapter(imagesUris);
                    images.setAdapter(imagesAdapter);


                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    images.setLayoutManager(mLayoutManager);

                }
            } else {
                // Reached for any other request code, and for the image chooser when it was
                // cancelled or returned no data.
                Toast.makeText(this, "You haven't picked Image",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception while handling a result is shown as a toast and reported, so it does
            // not crash the activity.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG)
                    .show();
            MerhabiaApplication.sendReport(Log.getStackTraceString(e));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog window from outliving the visible activity while an
        // upload is still running.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
