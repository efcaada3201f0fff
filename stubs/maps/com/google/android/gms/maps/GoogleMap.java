// Stand-in for Google Maps' GoogleMap (Google Play services can't be had here): keeps the markers
// and the camera, draws the markers on a plain view, and turns a touch on that view into the LatLng
// that the camera shows at that point, as on 256-dp web-Mercator tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    final View view;
    private final List<LatLng> markers = new ArrayList<>();
    private CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 1);
    private OnMapClickListener listener;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(200, 225, 255));
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                for (LatLng marker : markers) {
                    canvas.drawCircle(toScreenX(marker), toScreenY(marker), 10 * density(), paint);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
                return true;
            }
        };
    }

    /**
     * Returns nothing in this stub, unlike Google Maps, whose addMarker returns the Marker it
     * adds.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options.position);
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.listener = listener;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** Width of the whole world in pixels at the camera's zoom. */
    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom) * density();
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float toScreenX(LatLng point) {
        return (float) (worldX(point.longitude) - worldX(camera.target.longitude)) + view.getWidth() / 2f;
    }

    private float toScreenY(LatLng point) {
        return (float) (worldY(point.latitude) - worldY(camera.target.latitude)) + view.getHeight() / 2f;
    }

    private LatLng fromScreen(float x, float y) {
        double worldX = worldX(camera.target.longitude) + x - view.getWidth() / 2f;
        double worldY = worldY(camera.target.latitude) + y - view.getHeight() / 2f;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
        return new LatLng(latitude, worldX / worldSize() * 360 - 180);
    }
}
