package com.dorridex.utils;

import android.graphics.Bitmap;

import com.dorridex.fireworkstouchfree.R;
import com.dorridex.utils.graphics.BMFont;

import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;
import java.util.function.IntPredicate;

/** Test support: the app's font and images mapped by name, as a game maps them, and pixel counts. */
public final class TestAssets {
    /** Maps the font "smallbuttons" and the given name, resource id pairs; returns the font. */
    public static BMFont font(Object... more) {
        Hashtable<String, Integer> map = new Hashtable<String, Integer>();
        map.put("smallbuttons.png", R.drawable.smallbuttons);
        map.put("smallbuttonsspt.spt", R.raw.smallbuttonsspt);
        for (int i = 0; i < more.length; i += 2)
            map.put((String) more[i], (Integer) more[i + 1]);
        JarDynamicResourceLoader.setContext(RuntimeEnvironment.getApplication());
        JarDynamicResourceLoader.setContentMapping(map);
        return BMFont.getFont("smallbuttons");
    }

    public static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Pixels of the colour in [l, r) x [t, b); colour 0 counts every pixel that is not clear. */
    public static int count(Bitmap bmp, int l, int t, int r, int b, int color) {
        return count(bmp, l, t, r, b, p -> color == 0 ? p >>> 24 != 0 : p == color);
    }

    /** Pixels in [l, r) x [t, b) that the test accepts. */
    public static int count(Bitmap bmp, int l, int t, int r, int b, IntPredicate test) {
        int n = 0;
        for (int y = Math.max(t, 0); y < Math.min(b, bmp.getHeight()); y++)
            for (int x = Math.max(l, 0); x < Math.min(r, bmp.getWidth()); x++)
                if (test.test(bmp.getPixel(x, y)))
                    n++;
        return n;
    }
}
