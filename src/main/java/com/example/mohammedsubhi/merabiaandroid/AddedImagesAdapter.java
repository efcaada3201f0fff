/*
 * Supplies the thumbnails for a list of image Uris. Each item is a fixed 100 by 70 dp ImageView
 * stretched with FIT_XY, filled with the bitmap decoded from its Uri, corrected for rotation and
 * scaled down to fit within 1600 by 1200 pixels. Tapping any thumbnail opens a dialog whose
 * ViewPager pages through the same Uri list with AddedImagesPagerAdapter. The context is taken
 * from the parent in onCreateViewHolder, so binding depends on a holder having been created first.
 */
package com.example.mohammedsubhi.merabiaandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

public class AddedImagesAdapter extends RecyclerView.Adapter<AddedImagesAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Uri> imagesURIs;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            image = (ImageView) view;
        }
    }


    public AddedImagesAdapter(ArrayList<Uri> imagesURIs) {
        this.imagesURIs = imagesURIs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        ImageView itemView = new ImageView(context);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = MerhabiaApplication.dpToPixel(100);
        params.height = MerhabiaApplication.dpToPixel(70);
        itemView.setLayoutParams(params);
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Uri imageURI = imagesURIs.get(position);
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageURI);
            bitmap = MerhabiaApplication.fixImageRotation(imageURI, bitmap, context);
            // A 4000x3000 image exceeds the height limit, giving a ratio of 0.4 and a size of
            // 1600x1200, which the width check leaves as it is. A 3000x1000 image skips the height
            // step, then gets a ratio of 1600/3000 and becomes 1600x533.
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float ratio = 1;
            float maxHeight = 1200;
            float maxWidth = 1600;
            if (height > maxHeight) {
                ratio = maxHeight / height;
            }
            height = height * ratio;
            width = width * ratio;
            // The width check applies to the already scaled width.
            if (width > maxWidth) {
                ratio = maxWidth / width;
                height = height * ratio;
                width = width * ratio;
            }
            // The ratio stays 1 only when neither limit was exceeded, and then the decoded bitmap
            // is used as it is.
            if (ratio != 1) {

                bitmap = Bitmap.createScaledBitmap(bitmap, (int) width,
                        (int) height, true);

            }
            holder.image.setImageBitmap(bitmap);
        } catch (IOException e) {
            // On IOException the view gets no new image, but the click listener below is still
            // attached.
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View image_dialog_popup_view = View.inflate(context, R.layout.image_dialog_popup, null);
                ViewPager vp = (ViewPager) image_dialog_popup_view.findViewById(R.id.flatsImagesPager);
                // Every thumbnail opens the whole list in the pager, not just the image that was
                // tapped.
                vp.setAdapter(new AddedImagesPagerAdapter(context, imagesURIs));
                builder.setView(image_dialog_popup_view);
                builder.show();


            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesURIs.size();
    }

}
