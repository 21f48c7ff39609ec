/*
 * Opens the picture grid of one category. The JSON extra "category" is parsed by Gson into a
 * ColorBookCategory, CacheManager.Shared lists that category's pictures, and a PhotoAdapter shows
 * them two per row. The adapter is kept in a field so that onResume can rebind the same list when
 * the screen comes back.
 */
package com.alnerex.colorbookforkids.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.adapters.PhotoAdapter;
import com.alnerex.colorbookforkids.cache.CacheManager;
import com.alnerex.colorbookforkids.models.ColorBookCategory;
import com.google.gson.Gson;

/**
 * Shows the pictures of the category sent as JSON under "category".
 */
public class CategoryActivity extends Activity {

    /**
     * Set in onCreate and used again in onResume, which always runs after it.
     */
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // The extra must hold the JSON form of ColorBookCategory, such as
        // {"name":"Shapes","path":"shapes","thumb":"thumb.png"}; it is not checked here.
        ColorBookCategory category = new Gson().fromJson(getIntent().getStringExtra("category"), ColorBookCategory.class);
        photoAdapter = new PhotoAdapter(this, CacheManager.Shared.getBookListForCategory(this, category));

        RecyclerView photoList = findViewById(R.id.photo_list);
        photoList.setLayoutManager(new GridLayoutManager(this, 2));
        photoList.setAdapter(photoAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds, so that a thumb saved by the drawing screen shows.
        photoAdapter.notifyDataSetChanged();
    }
}
