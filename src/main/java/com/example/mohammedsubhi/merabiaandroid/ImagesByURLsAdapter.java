/*
 * Binds each URL to a holder made by AddedImagesPagerAdapter's sibling AddedImagesAdapter and
 * fills its image from a background download. The download and decoding run in doInBackground, and
 * the result is set in onPostExecute. The holder's view context is cast to Activity for the
 * AsyncTask, so these views must sit in an Activity.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Shows the images of a flat from their URLs as 100x70 dp thumbnails, each downloaded in the
 * background.
 */
public class ImagesByURLsAdapter extends RecyclerView.Adapter<AddedImagesAdapter.MyViewHolder> {
    private ArrayList<String> imagesURLs;

    public ImagesByURLsAdapter(ArrayList<String> imagesURLs) {
        this.imagesURLs = imagesURLs;
    }

    @Override
    public AddedImagesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creates the holder through a fresh AddedImagesAdapter built with null, so items here are
        // made exactly as that adapter makes them.
        return new AddedImagesAdapter(null).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final AddedImagesAdapter.MyViewHolder holder, int position) {
        final String imageURL = imagesURLs.get(position);
        new AsyncTask((Activity) holder.image.getContext()) {
            Bitmap bitmap;

            @Override
            public void doInBackground() {
                try {
                    InputStream in = new URL(imageURL).openStream();
                    // If opening or reading fails, or the data is not an image, bitmap stays null,
                    // and onPostExecute then sets a null bitmap, which leaves the image empty.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                holder.image.setImageBitmap(bitmap);
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return imagesURLs.size();
    }
}
