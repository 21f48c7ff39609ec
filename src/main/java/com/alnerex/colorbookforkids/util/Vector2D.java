/*
 * Mutable integer point with public fields, used as a fill start and a touch position.
 */
package com.alnerex.colorbookforkids.util;

/**
 * A point in pixels.
 */
public class Vector2D {
    public int x;
    public int y;

    public Vector2D(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
