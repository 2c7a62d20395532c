/*
 * Loads a bitmap font from a binary glyph table plus a PNG atlas, keeps each glyph as a 1-bit
 * mask, and draws text by expanding a mask into colored pixels. getFont checks a static cache by
 * name and otherwise builds the font through createFont, which reads glyph rectangles from the
 * atlas and packs each one with importRGB. Every draw method expands a glyph with exportRGB into
 * the shared RGBBuffer, then copies that buffer to a Canvas or an int array. Each draw method
 * returns the same advance that charWidth reports. The string methods walk the characters and move
 * x right for LTR or left otherwise by those advances.
 */
package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorridex.utils.IO;
import com.dorridex.utils.IntHashtable;
import com.dorridex.utils.JarDynamicResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A bitmap font
 *
 * load parameters: fontName - prefix of the font name. Example: "_Menu_". The
 * files that start with the same name are loaded: _Menu_.png _Menu_spt.spt.
 */
public class BMFont {

    private static final int INIT_CHARS_NUM = 256;
    /**
     * Anchor values for the string methods: LTR treats x as the left edge and moves right, and any
     * other value treats x as the right edge and moves left.
     */
    public static final int LTR = 0;
    public static final int RTL = 1;
    // /////////rgb import/export///////////////////
    private int[] RGBBuffer = new int[80 * 80];
    /**
     * Gap added after each glyph's width to form its advance, so a 5-pixel glyph advances 7.
     */
    private static int LETTERS_PIXEL_SPACE = 2;
    /**
     * Default space advance; createFont copies it into spaceWidth and then replaces it with the
     * '.' glyph's width plus 2 if that glyph is present.
     */
    private static int SPACE_WIDTH = 5;
    /**
     * Extra width added to spaceWidth for the box drawn in place of a missing glyph; with
     * spaceWidth 5 the box is 8 pixels wide.
     */
    private static int UNKNOWN_CHAR_WIDTH_ADD = 3;
    /**
     * MASKS[i] has only bit i set and selects one pixel within a packed byte.
     */
    private static final int[] MASKS = new int[8];

    /**
     * memory caching of font files
     */
    private static Hashtable fonts_casche;
    // mapping between char and char entry. char code is character and the value
    // is the char entry
    private IntHashtable chars;
    /**
     * Glyph height after createFont removes 2 rows from the stored height; every glyph is read and
     * drawn this tall.
     */
    private int fontHeight;
    private Canvas graphics;
    /**
     * Advance used for ' ' and the base for missing-glyph boxes; it stays 0 if createFont never
     * parses data, because SPACE_WIDTH is only copied in there.
     */
    private int spaceWidth;

    static {
        for (int i = 0; i < MASKS.length; i++) {
            MASKS[i] = 1 << i;
        }

        fonts_casche = new Hashtable(5);
    }

    /**
     * One glyph stored as a row-major 1-bit mask of m_width by m_height pixels.
     */
    private static class CharEntry {
        /**
         * The width of the character in pixels
         */
        public byte m_width;
        /**
         * The height of the character in pixels
         */
        public byte m_height;
        /**
         * The color of the character in ARGB
         */
        public int color;

        /**
         * the bitmap data. every pixel is represnted in 1 bit.
         */
        public byte[] m_imageBitmap;

        public CharEntry(int height) {
            m_height = (byte) height;
        }

        /**
         * Packs the first width*height entries of src_rgb one bit each, lowest bit first within
         * each byte; a pixel counts as set when any alpha bit is nonzero. Example: width 5 and
         * height 10 give 50 pixels in ceil(50/8) = 7 bytes, and pixel 9 lands in byte 1, bit 1.
         */
        void importRGB(int[] src_rgb) {
            int targetLength = m_width * m_height;
            // Fails before writing anything when the glyph is larger than the buffer, e.g. 90*80
            // against the 6400-entry RGBBuffer.
            if (targetLength > src_rgb.length) {
                throw new RuntimeException("RGB array is not large enough");
            }

            m_imageBitmap = new byte[(int) Math.ceil(targetLength / 8f)];
            int mask_index = 0;
            int imageBitmap_index = 0;
            for (int i = 0; i < targetLength; i++) {
                if (mask_index == 8) {
                    ++imageBitmap_index;
                    mask_index = 0;
                }
                if ((src_rgb[i] & 0xFF000000) != 0) {
                    m_imageBitmap[imageBitmap_index] |= MASKS[mask_index];
                }
                ++mask_index;
            }
        }

        /**
         * Unpacks the mask into target in the same bit order, writing color for set bits and 0, a
         * fully transparent pixel, for clear ones. Only the first width*height entries are
         * written, and later entries keep what an earlier call left there.
         */
        void exportRGB(int[] target, int color) {
            int targetLength = m_width * m_height;

            int mask_index = 0;
            int imageBitmap_index = 0;
            for (int i = 0; i < targetLength; i++) {
                if (mask_index == 8) {
                    ++imageBitmap_index;
                    mask_index = 0;
                }
                target[i] = (m_imageBitmap[imageBitmap_index] & MASKS[mask_index]) != 0 ? color
                        : 0x000000;
                ++mask_index;
            }
        }
    }

    /**
     * add font to cache
     *
     * @param name
     * @param font
     */
    public static void putCacheFont(String name, BMFont font) {
        // Replaces any font already cached under name, so later getFont calls with that name
        // return this instance.
        fonts_casche.put(name, font);
    }

    private BMFont() {
        // Private, so instances come only from getFont, which also fills them and caches them.
        chars = new IntHashtable(INIT_CHARS_NUM);
    }

    /**
     * create a BMFont from a _Menu_
     *
     * @param name -
     *            prefix of the resource file. for example: _Menu_
     * @return the bmfont
     */
    public static BMFont getFont(String name) {
        System.out.println("Local BMFont");
        // A cache hit returns the same shared instance, including one whose load failed earlier.
        BMFont bfont = (BMFont) fonts_casche.get(name);
        if (bfont != null) {
            return bfont; // retrun the font in the cache
        }
        bfont = new BMFont();
        // The glyph table comes from name + "spt.spt" and the pixels from name + ".png", e.g.
        // "_Menu_spt.spt" and "_Menu_.png"; try-with-resources closes the table stream.
        try (InputStream spt = JarDynamicResourceLoader.getResource(name + "spt.spt")) {
            bfont.createFont(spt,
                    JarDynamicResourceLoader
                            .getImage(name + ".png", false));
        } catch (Exception e) {
            // Load errors are only printed; the font is still cached and returned, holding only
            // the glyphs read before the failure.
            System.out.println(e);
        }
        fonts_casche.put(name, bfont);
        return bfont;
    }

    /**
     * Copies the whole stream into memory and then parses it: an unsigned short glyph count and a
     * height, followed for each glyph by four unsigned shorts (char code, left, right, top) that
     * locate it in the atlas. Does nothing when either input is null.
     */
    private void createFont(InputStream spt_stream,
                            Bitmap image) {

        if (spt_stream != null && image != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(1536);
            int num = 0;
            try {
                // Reads one byte at a time; an IOException ends the copy, and parsing continues
                // with the bytes read so far.
                while ((num = spt_stream.read()) != -1) {
                    bytes.write(num);
                }
            } catch (IOException e) {
            }

            byte[] dataArr = bytes.toByteArray();

            int location = 0;
            int num_of_chars = IO.readUShort(dataArr, 0);
            fontHeight = IO.readUShort(dataArr, 2);
            location += 4;

            // The stored height is reduced by 2 and pixel rows are read from top + 2, so the top
            // two rows of each cell are skipped: a stored height of 14 reads rows top+2 through
            // top+13.
            fontHeight -= 2;
            spaceWidth = SPACE_WIDTH;
            for (int i = 0; i < num_of_chars; i++) {
                char ch = (char) IO.readUShort(dataArr, location);
                location += 2;
                int ch_left = IO.readUShort(dataArr, location);
                location += 2;
                int ch_right = IO.readUShort(dataArr, location);
                location += 2;
                int ch_top = IO.readUShort(dataArr, location);
                location += 2;

                CharEntry entry = new CharEntry(fontHeight);
                // Width is right minus left, so right is exclusive: left 10 and right 16 give 6
                // columns.
                entry.m_width = (byte) (ch_right - ch_left);

                entry.color = 0xFF000000;
                // Pulls width × fontHeight pixels into RGBBuffer with stride width, so the rows
                // are packed contiguously, as importRGB expects.
                image.getPixels(RGBBuffer, 0, entry.m_width, ch_left,
                        ch_top + 2, entry.m_width, fontHeight);
                entry.importRGB(RGBBuffer);
                // The '.' glyph sets the space advance to its width plus 2, the same advance the
                // dot itself gets.
                if (ch == '.') {
                    spaceWidth = entry.m_width + 2;
                }
                chars.put(ch, entry);
            }
        }
    }

    /**
     * @return the font height in pixels
     */
    public int fontHeight() {
        return fontHeight;
    }

    public void setGraphics(Canvas gr) {
        graphics = gr;
    }

    // if isIncular, every pixel equal to matchColor is changed to c2; otherwise
    // every pixel not equal to matchColor is changed to c2
    private static void changeColors(int c1[], int matchColor, int class2, int c2,
                                     int count, boolean isIncular) {

        for (int i = 0; i < c1.length; i++) {
            if ((c1[i] == matchColor) == isIncular) {
                c1[i] = c2;
            }
        }
    }

    /**
     * draw char
     *
     * @return the length of the char in pixels
     */
    public int drawChar(Canvas gr, char ch, int x, int y, int color) {
        CharEntry currentChar = (CharEntry) chars.get(ch);
        // Missing glyph: outlines a box spaceWidth + 3 wide and fontHeight tall in color and
        // advances by that width, matching charWidth.
        if (currentChar == null) {
            // unknow character - draw rectangle
            Paint p = new Paint();
            p.setColor(color);
            p.setStyle(Paint.Style.STROKE);
            gr.drawRect(x, y, x + spaceWidth + UNKNOWN_CHAR_WIDTH_ADD, y + fontHeight, p);
            return spaceWidth + UNKNOWN_CHAR_WIDTH_ADD;
        }

        // import all the colors

        color |= 0xff000000;

        // color was forced opaque just above, so set bits draw fully opaque whatever alpha the
        // caller passed; exportRGB then fills RGBBuffer with the glyph.
        currentChar.exportRGB(RGBBuffer, color);
        // Draws width × fontHeight pixels from RGBBuffer with stride width and alpha enabled, so
        // clear bits leave the canvas untouched.
        gr.drawBitmap(RGBBuffer, 0, currentChar.m_width, x, y,
                currentChar.m_width, fontHeight, true, null);

        // The advance is the glyph width plus LETTERS_PIXEL_SPACE, the same value charWidth gives.
        return currentChar.m_width + LETTERS_PIXEL_SPACE;
    }

    /**
     * draw char - the drawings will be on the current graphics
     *
     * @return the length of the char in pixels
     */
    public int drawChar(char ch, int x, int y, int color) {
        // Uses the canvas stored by setGraphics, which is null until that method is called.
        return drawChar(graphics, ch, x, y, color);
    }

    /**
     * draw character with horizontal gradiant colors
     *
     * @return the length of the char in pixels
     */

    public int drawCharGradiant(Canvas gr, char ch, int x, int y,
                                int color_start, int color_end) {
        CharEntry currentChar = (CharEntry) chars.get(ch);
        if (currentChar == null) {
            // that's not a char - line draw
            // draw box instead of char
            Paint p = new Paint();
            p.setColor(color_start);
            p.setStyle(Paint.Style.STROKE);
            gr.drawRect(x, y, x + spaceWidth + UNKNOWN_CHAR_WIDTH_ADD, y + fontHeight, p);

            return spaceWidth + UNKNOWN_CHAR_WIDTH_ADD;
        }

        // import all the colors

        color_start |= 0xff000000;

        currentChar.exportRGB(RGBBuffer, color_start);

        // gradiant
        int start_r = (color_start & 0x00ff0000) >> 16;
        int start_g = (color_start & 0x0000ff00) >> 8;
        int start_b = (color_start & 0x000000ff);

        int end_r = (color_end & 0x00ff0000) >> 16;
        int end_g = (color_end & 0x0000ff00) >> 8;
        int end_b = (color_end & 0x000000ff);

        // Each channel's step uses integer division by the glyph height, so small differences give
        // no change: start 0 and end 200 at height 10 step by 20, but a difference of 5 steps by
        // 0.
        int step_r = (end_r - start_r) / currentChar.m_height;
        int step_g = (end_g - start_g) / currentChar.m_height;
        int step_b = (end_b - start_b) / currentChar.m_height;

        int current_r = start_r;
        int current_g = start_g;
        int current_b = start_b;
        // Walks the whole RGBBuffer and recolors every nonzero pixel with the current color.
        // Whenever i is a multiple of the glyph width, that is at each row start, the color
        // advances one step. With step 20 toward 200, red reaches 200 after ten row starts.
        for (int i = 0; i < RGBBuffer.length; i++) {
            if (RGBBuffer[i] != 0) {
                RGBBuffer[i] = color_start;
            }

            // chenage color gradually
            if (i % currentChar.m_width == 0) {
                // next riw
                current_r += step_r;
                // The clamp direction follows the sign of the change, so further steps, including
                // those past the glyph's rows, stop at the end color.
                if (start_r < end_r) {
                    current_r = Math.min(current_r, end_r);
                } else {
                    current_r = Math.max(current_r, end_r);
                }
                current_g += step_g;
                if (start_g < end_g) {
                    current_g = Math.min(current_g, end_g);
                } else {
                    current_g = Math.max(current_g, end_g);
                }
                current_b += step_b;
                if (start_b < end_b) {
                    current_b = Math.min(current_b, end_b);
                } else {
                    current_b = Math.max(current_b, end_b);
                }
                // Alpha is forced opaque, so the alpha byte of color_end has no effect.
                color_start = (0xff000000 | (current_r << 16)
                        | (current_g << 8) | (current_b));
            }
        }

        gr.drawBitmap(RGBBuffer, 0, currentChar.m_width, x, y,
                currentChar.m_width, fontHeight, true, null);

        return currentChar.m_width + LETTERS_PIXEL_SPACE;
    }

    /**
     * draw string with horizontal gradiant colors
     */
    public void drawStringGradiant(Canvas gr, String str, int x, int y,
                                   int color_start, int color_end, int anchor) {
        // Every glyph restarts from color_start, so the gradient runs within each glyph rather
        // than across the string.
        int len = str.length();
        if (anchor == LTR) {
            for (int i = 0; i < len; i++) {
                char ch = str.charAt(i);
                x += (ch != ' ') ? drawCharGradiant(gr, ch, x, y,
                        color_start, color_end) : spaceWidth;
            }
        } else {
            for (int i = 0; i < len; i++) {
                char ch = str.charAt(i);
                // For RTL, x is the right edge: each glyph is drawn at x - charWidth(ch), and x
                // then moves left by the returned advance, which equals charWidth(ch). Example: x
                // 100 and glyph width 6 draw at 92 and leave x at 92, so the first character ends
                // up rightmost.
                x -= (ch != ' ') ? drawCharGradiant(gr, ch, x - charWidth(ch),
                        y, color_start, color_end) : spaceWidth;
            }
        }
    }

    /**
     * draw character with horizontal gradiant colors
     *
     * @return the length of the char in pixels
     */
    public int drawCharGradiant(int img_data[], int img_width,
                                 int img_height, char ch, int x, int y, int color_start,
                                int color_end) {
        CharEntry currentChar = (CharEntry) chars.get(ch);
        // Missing glyph: nothing is written, but the same advance as the Canvas version is
        // returned, so the layout matches.
        if (currentChar == null) {
            // that's not a char - nothing is drawn
            return spaceWidth + UNKNOWN_CHAR_WIDTH_ADD;
        }

        // import all the colors

        color_start |= 0xff000000;

        currentChar.exportRGB(RGBBuffer, color_start);

        // gradiant
        int start_r = (color_start & 0x00ff0000) >> 16;
        int start_g = (color_start & 0x0000ff00) >> 8;
        int start_b = (color_start & 0x000000ff);

        int end_r = (color_end & 0x00ff0000) >> 16;
        int end_g = (color_end & 0x0000ff00) >> 8;
        int end_b = (color_end & 0x000000ff);

        int step_r = (end_r - start_r) / currentChar.m_height;
        int step_g = (end_g - start_g) / currentChar.m_height;
        int step_b = (end_b - start_b) / currentChar.m_height;

        int current_r = start_r;
        int current_g = start_g;
        int current_b = start_b;
        for (int i = 0; i < RGBBuffer.length; i++) {
            if (RGBBuffer[i] != 0) {
                RGBBuffer[i] = color_start;
            }

            // chenage color gradually
            if (i % currentChar.m_width == 0) {
                // next riw
                current_r += step_r;
                if (start_r < end_r) {
                    current_r = Math.min(current_r, end_r);
                } else {
                    current_r = Math.max(current_r, end_r);
                }
                current_g += step_g;
                if (start_g < end_g) {
                    current_g = Math.min(current_g, end_g);
                } else {
                    current_g = Math.max(current_g, end_g);
                }
                current_b += step_b;
                if (start_b < end_b) {
                    current_b = Math.min(current_b, end_b);
                } else {
                    current_b = Math.max(current_b, end_b);
                }
                color_start = (0xff000000 | (current_r << 16)
                        | (current_g << 8) | (current_b));
            }
        }

        // Copies the glyph into img_data row-major: pixel i goes to column x + i % width and row y
        // + i / width. Example: width 6, img_width 100, x 10 and y 20 put i = 7 at 11 + 21*100 =
        // 2111. Clear pixels are written as 0 and overwrite the destination.
        for (int i = 0; i < currentChar.m_width * currentChar.m_height; i++) {
            img_data[(x + (i % currentChar.m_width))
                    + (y + (i / currentChar.m_width)) * img_width] = RGBBuffer[i];
        }

        return currentChar.m_width + LETTERS_PIXEL_SPACE;
    }

    /**
     * draw string with horizontal gradiant colors
     */
    public void drawStringGradiant(int img_data[],
                                    int img_width, int img_height, String str, int x, int y,
                                   int color_start, int color_end, int anchor) {
        int len = str.length();
        if (anchor == LTR) {
            for (int i = 0; i < len; i++) {
                char ch = str.charAt(i);
                // Same layout as the Canvas overload, but it writes into img_data.
                x += (ch != ' ') ? drawCharGradiant(img_data, img_width,
                        img_height, ch, x, y, color_start, color_end) : spaceWidth;
            }
        } else {
            for (int i = 0; i < len; i++) {
                char ch = str.charAt(i);
                x -= (ch != ' ') ? drawCharGradiant(img_data, img_width,
                        img_height, ch, x
                                - charWidth(ch), y, color_start, color_end) : spaceWidth;
            }
        }
    }

    /**
     * Outlines text by drawing it in color at the four diagonal one-pixel offsets and then in
     * inlineColor at x, y.
     */
    public void drawStringInline(Canvas gr, String str, int x, int y,
                                 int inlineColor, int color, int anchor) {

        // draw the outline
        drawString(gr, str, x + 1, y + 1, color, anchor);
        drawString(gr, str, x - 1, y - 1, color, anchor);
        drawString(gr, str, x + 1, y - 1, color, anchor);
        drawString(gr, str, x - 1, y + 1, color, anchor);

        // Drawn last, so the main text covers the four offset copies, which then show only around
        // its edges.
        drawString(gr, str, x, y, inlineColor, anchor);
    }

    /**
     * Draws the shadow first at +1,+1 and then the text, so the text covers the shadow where they
     * overlap.
     */
    public void drawStringShaded(Canvas gr, String str, int x, int y,
                                 int color, int shadowColor, int anchor) {

        // draw the shadow
        drawString(gr, str, x + 1, y + 1, shadowColor, anchor);
        drawString(gr, str, x, y, color, anchor);
    }

    /**
     * draw string on the given canvas
     */
    public void drawString(Canvas gr, String str, int x, int y, int color,
                           int anchor) {
        int len = str.length();
        if (anchor == LTR) {
            for (int i = 0; i < len; i++) {
                char ch = str.charAt(i);
                // Spaces advance by spaceWidth without drawing. Example: glyphs of widths 5 and 6
                // starting at x 0 draw at 0 and 7 and leave x at 15.
                x += (ch != ' ') ? drawChar(gr, ch, x, y, color) : spaceWidth;
            }
        } else {
            for (int i = 0; i < len; i++) {
                char ch = str.charAt(i);
                x -= (ch != ' ') ? drawChar(gr, ch, x - charWidth(ch), y,
                        color) : spaceWidth;
            }
        }
    }

    /**
     * draw string - the drawings will be on the current graphics
     */
    public void drawString(String str, int x, int y, int color, int anchor) {
        drawString(graphics, str, x, y, color, anchor);
    }

    /**
     * Unlike drawChar, argb is used as given, so its alpha byte becomes the alpha of every set
     * pixel; an alpha of 0 draws an invisible glyph, though the advance is still returned.
     */
    public int drawCharWithAlpha(Canvas gr, char ch, int x, int y, int argb) {
        CharEntry currentChar = (CharEntry) chars.get(ch);
        if (currentChar == null) {
            // unknow character - draw rectangle
            Paint p = new Paint();
            p.setColor(argb);
            p.setStyle(Paint.Style.STROKE);
            gr.drawRect(x, y, x + spaceWidth + UNKNOWN_CHAR_WIDTH_ADD, y + fontHeight, p);
            return spaceWidth + UNKNOWN_CHAR_WIDTH_ADD;
        }

        // import all the colors
        currentChar.exportRGB(RGBBuffer, argb);
        gr.drawBitmap(RGBBuffer, 0, currentChar.m_width, x, y,
                currentChar.m_width, fontHeight, true, null);

        return currentChar.m_width + LETTERS_PIXEL_SPACE;
    }

    public void drawStringWithAlpha(Canvas gr, String str, int x, int y,
                                    int argb, int anchor) {

        if (anchor == LTR) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                x += (ch != ' ') ? drawCharWithAlpha(gr, ch, x, y, argb)
                        : spaceWidth;
            }
        } else {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                x -= (ch != ' ') ? drawCharWithAlpha(gr, ch,
                        x - charWidth(ch), y, argb) : spaceWidth;
            }
        }
    }

    /**
     * returns the length of str in pixels
     */
    public int stringWidth(String str) {
        int count = str.length();
        // With no glyphs loaded, e.g. after a failed load, the width is estimated from a default
        // Paint's bounds for " ", plus 3, times the character count.
        if (chars.isEmpty()) {
            // no characters loaded - estimate the width with a default paint
            Paint p = new Paint();
            Rect rect = new Rect();
            p.getTextBounds(" ", 0, 1, rect);
            return (rect.right - rect.left + UNKNOWN_CHAR_WIDTH_ADD) * count;
        }
        // Sums charWidth over every character, so spaces count spaceWidth, newlines 0 and missing
        // glyphs their box width.
        int len = 0;
        for (int i = 0; i < count; i++) {
            len += charWidth(str.charAt(i));
        }
        return len;
    }

    /**
     * returns the length of ch in pixels. if ch doesn't exist returns the
     * width of the unknown character box
     */
    public int charWidth(char ch) {
        if (ch == ' ') {
            return spaceWidth;
        } else if (ch == '\n') {
            return 0;
        }

        // Returns the same advance the draw methods return, so RTL placement at x - charWidth(ch)
        // leaves the 2-pixel gap just left of x.
        CharEntry entry = (CharEntry) chars.get(ch);
        return (entry == null) ? spaceWidth + UNKNOWN_CHAR_WIDTH_ADD
                : entry.m_width + LETTERS_PIXEL_SPACE;
    }

}
