/*
 * Iterative 4-way flood fill over flat, row-major arrays. A byte mask says which cells may take
 * the colour, and an int array receives it. The mask is both the input and the visited set, so a
 * second fill from the same area of an already used mask changes nothing.
 */
package com.alnerex.colorbookforkids.algorithm;

import com.alnerex.colorbookforkids.util.Vector2D;

public class FloodFill {

    /**
     * Gives the colour to every pixel that is 4-connected to start through mask cells that are 1,
     * and marks each such cell done (0) in the mask. Both arrays are stored row by row. Works from
     * its own stack, since an area can hold every pixel of the picture.
     */
    public static void advanced_fill(Vector2D start, byte[] mask, int[] pixels, int width, int height, int color) {
        // Each cell is pushed at most once, so width * height slots always suffice.
        int[] stack = new int[width * height];
        int top = 0;
        // Row-major index: for example, (3, 2) on a width of 4 is 3 + 2 * 4 = 11.
        int first = start.x + start.y * width;
        // A start cell that is not fillable, or is already done, leaves both arrays untouched.
        if (mask[first] != 1)
            return;
        mask[first] = 0;
        stack[top++] = first;
        while (top > 0) {
            int i = stack[--top];
            pixels[i] = color;
            int x = i % width;
            // x and y are recovered from the index so that the edge tests keep neighbours from
            // wrapping into the next row.
            int y = i / width;
            // Each cell is pushed once, since it is marked done as it is pushed.
            if (x > 0 && mask[i - 1] == 1) { mask[i - 1] = 0; stack[top++] = i - 1; }
            if (x < width - 1 && mask[i + 1] == 1) { mask[i + 1] = 0; stack[top++] = i + 1; }
            if (y > 0 && mask[i - width] == 1) { mask[i - width] = 0; stack[top++] = i - width; }
            if (y < height - 1 && mask[i + width] == 1) { mask[i + width] = 0; stack[top++] = i + width; }
        }
    }
}
