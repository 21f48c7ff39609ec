/*
 * Drives the start screen, a category's pictures and the taps between them under Robolectric. It
 * checks adapter counts, bound views and the intents each tap starts, and then rebuilds the next
 * screen from that intent. The second test stands in for DrawActivity's pause by writing a thumb
 * itself, then resumes the category screen to see the rebind.
 */
package com.alnerex.colorbookforkids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.cache.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** J1, J2 and the way to J3: the start, a category's pictures, and the taps that open them. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void declareMedia() {
        // Gives every data source a 100 ms length and no prepare delay, so the button sound that
        // MainActivity prepares loads under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static RecyclerView.ViewHolder itemAt(android.app.Activity activity, int listId, int position) {
        // Idling the main looper lets the RecyclerView lay out; positions that are not laid out
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps an item and lets its press animation end; returns the activity it starts. */
    static Intent tap(android.app.Activity activity, RecyclerView.ViewHolder holder) {
        holder.itemView.performClick();
        // The 500 ms idle lets the press animation and the delayed start run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsEveryCategoryAndATapOpensItsPictures() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = main.findViewById(R.id.category_list);
        // Two bundled categories, with "Signs" at position 1.
        assertEquals(2, categories.getAdapter().getItemCount());
        RecyclerView.ViewHolder signs = itemAt(main, R.id.category_list, 1);
        assertEquals("Signs", ((TextView) signs.itemView.findViewById(R.id.txt_category_name)).getText().toString());
        assertNotNull(((ImageView) signs.itemView.findViewById(R.id.img_category_thumb)).getDrawable());

        Intent opened = tap(main, signs);
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());

        // The category screen is rebuilt from the started intent, so it reads the "category" extra
        // that the tap put there.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, opened).setup().get();
        assertEquals(2, ((RecyclerView) category.findViewById(R.id.photo_list)).getAdapter().getItemCount());
        Intent draw = tap(category, itemAt(category, R.id.photo_list, 0));
        assertEquals(DrawActivity.class.getName(), draw.getComponent().getClassName());
        // The photo key is the category path joined with the file name.
        assertEquals("signs/triangle.png", draw.getStringExtra("photo"));
    }

    @Test
    public void aPictureShowsItsSavedThumbOnceBack() {
        // JSON in the shape Gson maps onto ColorBookCategory's fields.
        Intent intent = new Intent().putExtra("category", "{\"name\":\"Shapes\",\"path\":\"shapes\",\"thumb\":\"thumb.png\"}");
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        CategoryActivity category = controller.get();
        ImageView circle = (ImageView) itemAt(category, R.id.photo_list, 0).itemView.findViewById(R.id.img_photo_item);
        // Before any colouring, the circle picture's centre is fully transparent.
        assertEquals(0, Color.alpha(((BitmapDrawable) circle.getDrawable()).getBitmap().getPixel(100, 100)));

        // Pausing first follows the order in which DrawActivity's onPause saves a thumb while this
        // screen is stopped behind it.
        controller.pause();
        Bitmap coloured = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        coloured.eraseColor(Color.RED);
        CacheManager.Shared.saveBitmapAsThumb(category, coloured, "shapes/circle.png");
        // Resuming triggers notifyDataSetChanged, which rebinds the item with the new thumb.
        controller.resume();

        // The holder is looked up again because the rebind may have replaced its drawable.
        circle = (ImageView) itemAt(category, R.id.photo_list, 0).itemView.findViewById(R.id.img_photo_item);
        assertEquals(Color.RED, ((BitmapDrawable) circle.getDrawable()).getBitmap().getPixel(100, 100));
    }
}
