/*
 * Loads each page's image when the pager asks for that position. It reads the bitmap behind the
 * content URI through the content resolver and passes it through
 * MerhabiaApplication.fixImageRotation before setting it. The ImageView itself is returned as the
 * page key, so isViewFromObject compares by identity and destroyItem removes that same view.
 * getCount reads the list passed to the constructor, which is kept by reference.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Pages through the picked images in the image dialog, one full image a page.
 */
public class AddedImagesPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Uri> imagesURIs;

    public AddedImagesPagerAdapter(Context context, ArrayList<Uri> imagesURIs) {
        this.context = context;
        this.imagesURIs = imagesURIs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        Uri imageURI = imagesURIs.get(position);
        try {
            // Decodes at full size on the calling thread. On an IOException the stack trace is
            // printed and the page is still added, left blank.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageURI);
            imageView.setImageBitmap(MerhabiaApplication.fixImageRotation(imageURI, bitmap, context));
        } catch (IOException e) {
            e.printStackTrace();
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return imagesURIs.size();
    }
}
