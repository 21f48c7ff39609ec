/*
 * Lists photo paths in a RecyclerView as thumbnails and opens DrawActivity for the one tapped.
 * Binding first asks CacheManager.Shared for a saved thumbnail for that path and falls back to
 * reading the file at the path itself. The path is stored on the holder at bind time. A tap plays
 * a sound, shrinks and restores the row in two 100 ms steps, and then starts DrawActivity with the
 * raw path in the "photo" extra.
 */
package com.alnerex.colorbookforkids.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.activities.DrawActivity;
import com.alnerex.colorbookforkids.audio.SoundManager;
import com.alnerex.colorbookforkids.cache.CacheManager;
import com.google.gson.Gson;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoItemViewHolder> {

    private Context context;
    private List<String> photoList;
    private Gson parser = new Gson();

    public PhotoAdapter(Context context, List<String> photoList) {
        this.context = context;
        this.photoList = photoList;
    }

    @Override
    public PhotoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item_layout, parent, false);
        return new PhotoItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoItemViewHolder holder, int position) {
        String photoPath = photoList.get(position);
        // Kept on the holder because the listener is set only once, so the tap must open the path
        // bound now.
        holder.photo = photoPath;

        // The saved thumbnail is tried first, and only when it is null is the image at the same
        // path read, so a photo with no saved thumbnail still shows.
        Bitmap thumb = CacheManager.Shared.getSavedThumbForBook(context, photoPath);
        if (thumb == null)
            thumb = CacheManager.Shared.readImageFromFile(context, photoPath);

        // The image is cleared when both reads return null, so a recycled holder shows no old photo.
        if (thumb != null)
            holder.thumbImage.setImageBitmap(thumb);
        else
            holder.thumbImage.setImageDrawable(null);

    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    class PhotoItemViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        String photo;
        private ImageView thumbImage;

        PhotoItemViewHolder(View view) {
            super(view);
            mView = view;

            thumbImage = mView.findViewById(R.id.img_photo_item);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.getInstance().play("asset://audio/button_push.mp3");
                    // The activity starts only after both animation steps end, about 200 ms after
                    // the tap.
                    mView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mView.animate().scaleX(1f).scaleY(1f).setDuration(100).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, DrawActivity.class);
                                    // The path goes as a plain string with no JSON encoding, so
                                    // the receiver must read it as a string under the "photo" key.
                                    intent.putExtra("photo", photo);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    });
                }
            });
        }

    }
}
