/*
 * Checks FloodFill.advanced_fill on a small mask whose expected pixels and mask can be traced by
 * hand, and on a 2000 x 2000 area that fills every cell from a corner.
 */
package com.alnerex.colorbookforkids.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnerex.colorbookforkids.util.Vector2D;

import org.junit.Test;

import java.util.Arrays;

public class FloodFillTest {

    @Test
    public void fillsOnlyTheFourConnectedCellsAndMarksThemDone() {
        // 1 = fillable; the right column touches the start area only at corners
        byte[] mask = {
                1, 1, 0, 1,
                1, 0, 1, 0,
                0, 1, 0, 1};
        // Pixels start at 0, so any cell still 0 afterwards was not reached.
        int[] pixels = new int[12];
        FloodFill.advanced_fill(new Vector2D(0, 0), mask, pixels, 4, 3, 7);
        // Starting at (0, 0) reaches (1, 0) and (0, 1). Index 6 at (2, 1) touches index 1 only at
        // a corner, so it stays 0.
        assertArrayEquals(new int[]{7, 7, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0}, pixels);
        // Reached cells become 0; cells that were never reached keep their 1.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1}, mask);
    }

    @Test
    public void fillsAnAreaAsLargeAsThePicture() {
        // Four million cells in one area; the explicit stack handles this without recursion.
        int w = 2000, h = 2000;
        byte[] mask = new byte[w * h];
        Arrays.fill(mask, (byte) 1);
        int[] pixels = new int[w * h];
        // Starting at the last corner means the fill has to sweep the whole array.
        FloodFill.advanced_fill(new Vector2D(w - 1, h - 1), mask, pixels, w, h, 5);
        assertEquals(0, Arrays.stream(pixels).filter(p -> p != 5).count());
    }
}
