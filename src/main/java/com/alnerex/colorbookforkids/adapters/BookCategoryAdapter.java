/*
 * Shows color book categories in a RecyclerView, each row with its name and a thumbnail read
 * through CacheManager.Shared. Each bind stores the category on its view holder, so a tap acts on
 * whatever item the recycled row shows now. A tap plays a button sound and runs a
 * shrink-and-restore animation. Only when that animation ends does it open CategoryActivity, with
 * the category passed as Gson JSON under the "category" extra.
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
import android.widget.TextView;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.activities.CategoryActivity;
import com.alnerex.colorbookforkids.audio.SoundManager;
import com.alnerex.colorbookforkids.cache.CacheManager;
import com.alnerex.colorbookforkids.models.ColorBookCategory;
import com.google.gson.Gson;

import java.util.List;

public class BookCategoryAdapter extends RecyclerView.Adapter<BookCategoryAdapter.CategoryViewHolder> {

    private Context context;
    private List<ColorBookCategory> categoryList;
    /**
     * One Gson instance, shared by every holder of this adapter, serializes the tapped category
     * for the Intent.
     */
    private Gson parser = new Gson();

    public BookCategoryAdapter(Context context, List<ColorBookCategory> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        ColorBookCategory category = categoryList.get(position);
        // Saved on the holder because the click listener is set only once in the constructor, and
        // it must send the item bound now.
        holder.category = category;
        holder.txtTitle.setText(category.getName());

        // The thumbnail is read on each bind from path plus a slash plus thumb, so path "animals"
        // and thumb "cat.png" give "animals/cat.png".
        Bitmap thumb = CacheManager.Shared.readImageFromFile(context, category.getPath() + "/" + category.getThumb());
        // A null result clears the image so a recycled row does not keep the previous category's
        // thumbnail.
        if (thumb != null)
            holder.thumbImage.setImageBitmap(thumb);
        else
            holder.thumbImage.setImageDrawable(null);

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        ColorBookCategory category;
        TextView txtTitle;
        private ImageView thumbImage;

        CategoryViewHolder(View view) {
            super(view);
            mView = view;

            txtTitle = mView.findViewById(R.id.txt_category_name);
            thumbImage = mView.findViewById(R.id.img_category_thumb);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.getInstance().play("asset://audio/button_push.mp3");
                    // The row scales to 90% over 100 ms, then back to full size over another 100
                    // ms, and the activity starts only in the inner end action.
                    mView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mView.animate().scaleX(1f).scaleY(1f).setDuration(100).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, CategoryActivity.class);
                                    // The receiving side must read the JSON back under the same
                                    // "category" key.
                                    intent.putExtra("category", parser.toJson(category));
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
