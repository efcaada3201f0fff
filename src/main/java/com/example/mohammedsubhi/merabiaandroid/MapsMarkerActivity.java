package com.example.mohammedsubhi.merabiaandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Lets the user pick one point on a map and returns it as a [latitude, longitude] double array
 * under the "location" extra.
 */
public class MapsMarkerActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    Button setLocationBtn;
    int mapLocationRequestCode = 2;
    double[] selectedLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_marker);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        setLocationBtn = (Button)findViewById(R.id.setLocation);
        setLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing until a location exists, either passed in by the caller
                // or picked by a map click.
                if(selectedLocation != null) {
                    Intent intent = getIntent();
                    intent.putExtra("location", selectedLocation);
                    // The result code is mapLocationRequestCode (2), not RESULT_OK, so the caller
                    // must check for 2. The launching intent is reused, so its other extras come
                    // back too.
                    setResult(mapLocationRequestCode, intent);
                    finish();
                }
            }
        });

    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * The camera is moved to the location passed in the intent, or to Istanbul if none was given,
     * and a click on the map selects a new location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The passed location is the starting selection, so pressing the button without clicking
        // returns it unchanged.
        selectedLocation = getIntent().getDoubleArrayExtra("location");
        LatLng istanbul = new LatLng(41.021320, 28.955347);
        if(selectedLocation != null) {
            istanbul = new LatLng(selectedLocation[0], selectedLocation[1]);
            googleMap.addMarker(new MarkerOptions().position(istanbul).title("Marker in Istanbul"));
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(istanbul, 9));

        // Replace the marker with the clicked position and remember it
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing first keeps at most one marker on the map.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(latLng));
                // A new array replaces the one read from the intent instead of writing into it.
                selectedLocation = new double[2];
                selectedLocation[0] = latLng.latitude;
                selectedLocation[1] = latLng.longitude;
            }
        });
    }
}
