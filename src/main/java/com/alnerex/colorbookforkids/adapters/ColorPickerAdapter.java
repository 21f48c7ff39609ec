/*
 * Fills a RecyclerView with buttons for a fixed palette of hex color strings, tinting each
 * button's background and marking one as selected. The selected index lives in the adapter and
 * starts at 1. The constructor reports that starting color to the listener at once, so the
 * listener must be non-null and ready before the adapter is built. A tap stores the new index,
 * redraws every row so that only that button stays selected, and then passes its hex string to the
 * listener.
 */
package com.alnerex.colorbookforkids.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alnerex.colorbookforkids.R;
import com.alnerex.colorbookforkids.audio.SoundManager;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerItemViewHolder> {

    private Context context;
    ColorPickerListener listener;

    /**
     * Each entry must be a string that Color.parseColor accepts, since onBindViewHolder parses it
     * on every bind, and the array length sets the item count.
     */
    private String[] colors = {"#ffffff", "#000000", "#6dc066", "#191919", "#ff7f50", "#794044", "#ffff66", "#8a2be2", "#3399ff", "#000080", "#0099cc", "#404040", "#4169e1", "#f08080", "#81d8d0", "#ccff00", "#ff6666", "#ff00ff", "#f5f5dc", "#008000", "#66cccc", "#dddddd", "#00ff7f", "#ffdab9", "#808080", "#ff4040", "#999999", "#b6fcd5", "#b4eeb4", "#f7f7f7", "#daa520", "#c39797", "#3b5998", "#c0d6e4", "#cc0000", "#0e2f44", "#31698a", "#8b0000", "#191970", "#a0db8e", "#6897bb", "#ff4444", "#ffc0cb", "#ff0000", "#008080", "#0000ff", "#eeeeee", "#00ffff", "#ffd700", "#40e0d0", "#ff7373", "#ffe4e1", "#b0e0e6", "#c0c0c0", "#d3ffce", "#cccccc", "#f6546a", "#ffa500", "#333333", "#7fffd4", "#666666", "#00ff00", "#f0f8ff", "#003366", "#468499", "#800080", "#ffff00", "#f5f5f5", "#00ced1", "#088da5", "#ffc3a0", "#660066", "#ffb6c1", "#fff68f", "#20b2aa", "#66cdaa", "#c6e2ff", "#e6e6fa", "#fa8072", "#faebd7", "#800000", "#afeeee", "#990000", "#cbbeb5"};

    /**
     * All holders share this index, and onBindViewHolder compares each position against it to set
     * the selected state.
     */
    int selectedColorIndex = 1;

    public ColorPickerAdapter(Context context, ColorPickerListener listener) {
        this.context = context;
        this.listener = listener;
        listener.didSelectColor(colors[selectedColorIndex]);
    }

    @Override
    public ColorPickerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_picker_item_layout, parent, false);
        return new ColorPickerItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorPickerItemViewHolder holder, int position) {
        // MULTIPLY blends the color with the background drawable's own pixels, so the drawable's
        // shading stays visible under the tint.
        holder.colorPickerButton.getBackground().setColorFilter(Color.parseColor(colors[position]), PorterDuff.Mode.MULTIPLY);

        // Stored on each bind so that a recycled holder reports the color it shows now, not the
        // one it showed first.
        holder.colorIndex = position;
        holder.colorPickerButton.setSelected(position == selectedColorIndex);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ColorPickerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        int colorIndex = 0;
        Button colorPickerButton;

        ColorPickerItemViewHolder(View view) {
            super(view);
            mView = view;

            colorPickerButton = mView.findViewById(R.id.color_picker_btn);
            colorPickerButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            SoundManager.getInstance().play("asset://audio/button_push.mp3");

            selectedColorIndex = colorIndex;
            // Rebinds every row so the previously selected button loses its selected state. The
            // index must be updated first, or the old button would stay marked.
            notifyDataSetChanged();

            listener.didSelectColor(colors[selectedColorIndex]);
        }
    }

    public interface ColorPickerListener {
        void didSelectColor(String hex);
    }
}
