/*
 * Lets the signed-in user edit an existing flat listing passed in as the "flat" intent extra.
 * onCreate fills the title, both spinners, description, price, image strip and stored coordinates
 * from it, then wires three buttons. The image and location buttons start other activities whose
 * results arrive in onActivityResult, which either replaces the image adapter (setting
 * isImagesEdited) or replaces the location array. The save button builds a JSON body from the
 * current widgets and posts it to the editflat endpoint inside an AsyncTask. It then either closes
 * with RESULT_OK or puts the server's per-field errors on the matching EditTexts; location and
 * isImagesEdited are the state these paths share.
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

public class EditFlatActivity extends AppCompatActivity {
    /**
     * Copied from the application object once in onCreate and sent as "user_id" with the save
     * request.
     */
    int user_id;
    List<String> imagesEncodedList;
    String imageEncoded;
    private RecyclerView images;
    int PICK_IMAGE_MULTIPLE = 1;
    /**
     * Holds {latitude, longitude}; stays null until the flat has stored coordinates or the map
     * activity returns some, and while null the request omits "location".
     */
    private double location[];
    Button selectLocationBtn;
    int mapLocationRequestCode = 2;
    /**
     * Becomes true only after an image pick returns; until then the save body carries no "images"
     * array and the URL-based strip is never encoded.
     */
    boolean isImagesEdited = false;
    int editRequestCode = 1;
    ProgressDialog progressDialog;
    /**
     * Must be supplied by the launching intent, since onCreate dereferences it immediately.
     */
    Flat flat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reuses the add-listing layout, so the view ids and field tags are shared with the add
        // screen.
        setContentView(R.layout.activity_add_home);

        user_id = MerhabiaApplication.app.user_id;
        EditText title = (EditText) findViewById(R.id.title);
        Spinner offer_type = (Spinner) findViewById(R.id.offer_type);
        Spinner district = (Spinner) findViewById(R.id.district);


        images = (RecyclerView) findViewById(R.id.images);

        flat = (Flat) getIntent().getSerializableExtra("flat");

        title.setText(flat.getTitle());
        String[] offerTypes = getResources().getStringArray(R.array.offer_type);
        // The spinner shows the array without its first entry (index 0), so for a resource array
        // [x, A, B] the spinner holds [A, B].
        offerTypes = Arrays.copyOfRange(offerTypes, 1, offerTypes.length);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, offerTypes);
        offer_type.setAdapter(spinnerArrayAdapter);

        // The spinner omits the first array entry, so indices are shifted by one
        String[] typesString = getResources().getStringArray(R.array.offer_type);
        int idx = 0;
        for (int i = 0; i < typesString.length; i++) {
            // Matching ignores case; with [x, A, B] and an ad type of "b", the match is at i = 2,
            // giving selection 1, which is "B" in the trimmed spinner.
            if (typesString[i].toLowerCase().equals(flat.getAdType().toLowerCase())) {
                idx = i - 1;
                break;
            }
        }
        offer_type.setSelection(idx);

        String[] districtsString = getResources().getStringArray(R.array.districts);
        // Same trimming as the offer-type spinner, and the loop below applies the same minus-one
        // shift to the district match.
        districtsString = Arrays.copyOfRange(districtsString, 1, districtsString.length);
        ArrayAdapter<String> districtsArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, districtsString);
        district.setAdapter(districtsArrayAdapter);

        districtsString = getResources().getStringArray(R.array.districts);
        idx = 0;
        for (int i = 0; i < districtsString.length; i++) {
            if (districtsString[i].toLowerCase().equals(flat.getDistrict().toLowerCase())) {
                idx = i - 1;
                break;
            }
        }
        district.setSelection(idx);

        EditText description = (EditText) findViewById(R.id.description);
        description.setText(flat.getDescription());

        EditText price = (EditText) findViewById(R.id.price);
        price.setText(Integer.toString(flat.getPrice()));
        // Initially the strip shows the flat's existing images loaded from their URLs; a later
        // pick swaps in an AddedImagesAdapter.
        ImagesByURLsAdapter imagesByURLsAdapter = new ImagesByURLsAdapter(flat.getImagesURLs());
        images.setAdapter(imagesByURLsAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        images.setLayoutManager(mLayoutManager);
        // The stored location is a "lat,lng" string; for "31.5,34.4" this yields location = {31.5,
        // 34.4}. An empty string or the literal text "null" leaves location null.
        if (!flat.getLocation().equals("") && !flat.getLocation().equals("null")) {
            String coordinate[] = flat.getLocation().split(",");
            double lat = Double.parseDouble(coordinate[0]);
            double lng = Double.parseDouble(coordinate[1]);
            location = new double[2];
            location[0] = lat;
            location[1] = lng;
        }
        findViewById(R.id.selectImages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                // EXTRA_ALLOW_MULTIPLE lets the picker return several images through ClipData,
                // which onActivityResult handles separately from a single URI.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts child views currently attached to the RecyclerView, not the adapter's
                // item count, so an empty strip blocks saving with a toast.
                if (images.getChildCount() == 0) {
                    Toast.makeText(EditFlatActivity.this, R.string.selectAnImageAtLeast, Toast.LENGTH_LONG).show();
                } else {

                    progressDialog = new ProgressDialog(EditFlatActivity.this);
                    AsyncTask asyncTask = new AsyncTask(EditFlatActivity.this) {
                        String response;
                        JSONObject result = new JSONObject();
                        boolean is_success = false;

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            progressDialog.show();
                        }

                        @Override
                        public void doInBackground() {
                            // Everything up to the POST is assembled here from widget state read
                            // when this step runs, so edits made before tapping save are what get
                            // sent.
                            RestClient restClient = new RestClient(MerhabiaApplication.BaseURL + "/public/flat/editflat");
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id", flat.getId());
                                jsonObject.put("title", title.getText());
                                jsonObject.put("ad_type", offer_type.getSelectedItem().toString());
                                jsonObject.put("district", district.getSelectedItem().toString());
                                jsonObject.put("description", description.getText());
                                if (location != null) {
                                    jsonObject.put("location", location[0] + "," + location[1]);
                                }
                                jsonObject.put("price", price.getText());
                                // Only when new images were picked does the body carry "images";
                                // otherwise the request leaves the image set out entirely.
                                if (isImagesEdited) {
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < images.getAdapter().getItemCount(); i++) {
                                        // Each position gets a fresh holder bound through the
                                        // current adapter, so the bitmap is read from that binding
                                        // rather than from on-screen views. The BitmapDrawable
                                        // cast depends on the adapter having set a bitmap drawable
                                        // by the time bindViewHolder returns.
                                        RecyclerView.ViewHolder holder = images.getAdapter().createViewHolder(images, 0);
                                        images.getAdapter().bindViewHolder(holder, i);
                                        ImageView imageView = (ImageView) holder.itemView;
                                        Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        // Each picture is re-encoded as JPEG at quality 90 and
                                        // then Base64 with DEFAULT flags (which wraps lines), one
                                        // string per position in adapter order.
                                        image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                        byte[] byte_arr = stream.toByteArray();
                                        String img_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                        jsonArray.put(img_str);
                                    }
                                    jsonObject.put("images", jsonArray);
                                }
                                jsonObject.put("user_id", user_id);

                                restClient.setBody(jsonObject.toString());
                                response = restClient.execute("POST");
                                result = new JSONObject(response);
                                // getBoolean throws if the key is absent or not boolean, which
                                // lands in the catch with is_success still false.
                                is_success = result.getBoolean("is_successful");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The report joins the request body, the stack trace and the raw
                                // response (null if the POST never returned), separated by blank
                                // lines.
                                MerhabiaApplication.sendReport(jsonObject.toString() + "\n\n\n" + Log.getStackTraceString(e) + "\n\n\n" + response);

                            }
                        }

                        @Override
                        public void onPostExecute() {
                            progressDialog.dismiss();
                            // is_success is set only by a parsed successful response, so any
                            // failure above falls into the error branch.
                            if (is_success) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                try {
                                    // result starts as an empty object, so when no response was
                                    // parsed this throws and the catch below just prints it.
                                    JSONObject error = result.getJSONObject("error");

                                    // Each error key matches the tag of the field it belongs to
                                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root);
                                    for (Iterator<String> iter = error.keys(); iter.hasNext(); ) {
                                        String key = iter.next();
                                        // Assumes every error key has an EditText with that tag
                                        // under the root layout.
                                        EditText editText = (EditText) linearLayout.findViewWithTag(key);
                                        // The server's error value is a string-resource name that
                                        // is turned into the localized message shown on the field.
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
            public void onClick(View v) {
                Intent i = new Intent(EditFlatActivity.this, MapsMarkerActivity.class);
                // Sends the current location, which may be null, so the map can start at the
                // existing point.
                i.putExtra("location", location);
                startActivityForResult(i, mapLocationRequestCode);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The map result is taken whenever data is non-null, regardless of resultCode, and a
            // map return never reaches the "haven't picked" toast.
            if (requestCode == mapLocationRequestCode) {
                if (data != null) {
                    location = data.getDoubleArrayExtra("location");
                }
            } else if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK
                    && null != data) {
                isImagesEdited = true;
                // Several selected images arrive in ClipData; a single selection comes only
                // through getData, handled in the else branch.
                if (data.getClipData() != null) {
                    ClipData mClipData = data.getClipData();

                    // Clears attached views before the adapter is replaced so the old URL-based
                    // images disappear.
                    images.removeAllViews();
                    ArrayList<Uri> imagesUris = new ArrayList<Uri>();

                    for (int i = 0; i < mClipData.getItemCount(); i++) {

                        ClipData.Item item = mClipData.getItemAt(i);
                        Uri uri = item.getUri();
                        imagesUris.add(uri);

                    }
                    AddedImagesAdapter imagesAdapter = new AddedImagesAdapter(imagesUris);
                    images.setAdapter(imagesAdapter);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    images.setLayoutManager(mLayoutManager);
                } else {
                    imagesEncodedList = new ArrayList<String>();
                    ArrayList<Uri> imagesUris = new ArrayList<Uri>();

                    // With no URI the adapter gets an empty list, and the empty strip then blocks
                    // saving.
                    if (data.getData() != null) {
                        Uri mImageUri = data.getData();
                        imagesUris.add(mImageUri);
                    }
                    AddedImagesAdapter imagesAdapter = new AddedImagesAdapter(imagesUris);
                    images.setAdapter(imagesAdapter);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    images.setLayoutManager(mLayoutManager);
                }
            } else {
                // Reached for a cancelled or failed image pick and for any other request code.
                Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception while reading the result is shown as a generic toast and its stack
            // trace reported.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            MerhabiaApplication.sendReport(Log.getStackTraceString(e));

        }

        // Forwarded after local handling so the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
