/*
 * Each float is cast toward zero, so 79.9 becomes 79 and -0.5 becomes 0.
 */
package com.alnerex.colorbookforkids.models;

import com.alnerex.colorbookforkids.util.Vector2D;

/**
 * Where a touch landed on the view, truncated to whole pixels.
 */
public class TouchLocation extends Vector2D {

    public TouchLocation(float x, float y) {
        super((int) x, (int) y);
    }
}
