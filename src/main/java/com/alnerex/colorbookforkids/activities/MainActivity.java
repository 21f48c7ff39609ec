/*
 * Start screen: hands the shared SoundManager the application context, preloads the button sound,
 * and lists the cached categories in a two-column grid.
 */
package com.alnerex.colorbookforkids.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.adapters.BookCategoryAdapter;
import com.alnerex.colorbookforkids.audio.SoundManager;
import com.alnerex.colorbookforkids.cache.CacheManager;

/**
 * The start: prepares the button sound and shows the bundled categories.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The application context is passed rather than the activity, so the singleton does not
        // hold on to this screen.
        SoundManager.getInstance().setContext(getApplicationContext());
        // Prepared before the list exists; SoundManagerTest expects exactly one pooled player once
        // this screen is set up.
        SoundManager.getInstance().prepare("asset://audio/button_push.mp3");

        RecyclerView categoryList = findViewById(R.id.category_list);
        categoryList.setLayoutManager(new GridLayoutManager(this, 2));
        categoryList.setAdapter(new BookCategoryAdapter(this, CacheManager.Shared.getCachedBookCategories(this)));
    }
}
