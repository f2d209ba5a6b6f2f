import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * BitmapFont — Bitmap-based text rendering engine.
 *
 * Loads sprite sheets from /pics/font/ (full-size and small variants),
 * splits them into per-character glyphs, trims transparent columns using
 * getRGB column analysis, then renders text character-by-character with
 * {@code Graphics.drawImage} at configurable positions.
 *
 * Character set covered:
 *   Cyrillic А–Я (without Й, Ъ, Ы, Ь), а–я, digits 0–9,
 *   punctuation &amp; symbols (- + = , . ( ) ! ? % \ &gt; : @ $ &amp; " space)
 *   Latin A–Z, a–z
 *
 * {@link #charIndex(int)} maps a Unicode char code to a glyph array index.
 */
public final class BitmapFont {

    private String fontName = "ru_en_font";           // full-size font sheet name
    private String smallFontName = "ru_en_font_s";    // small font sheet name
    private Image fontImage;             // Full-size glyph atlas (char cell = 8 px wide)
    private Image smallFontImage;        // Small glyph atlas
    private Image[] glyphs;              // Per-character Images extracted from fontImage
    private Image[] smallGlyphs;         // Per-character Images extracted from smallFontImage

    public BitmapFont()
    {
        // Load sprite sheets; load failures are ignored
        Image loadedFont = null;
        Image loadedSmallFont = null;
        try {
            loadedFont = ResourceLoader.loadImage(("/pics/font/" + fontName + ".gif"));
            loadedSmallFont = ResourceLoader.loadImage(("/pics/font/" + smallFontName + ".gif"));
        }
        catch (Exception e) { }

        fontImage = loadedFont;
        smallFontImage = loadedSmallFont;

        loadGlyphs();
        loadSmallGlyphs();

        // Release sprite sheets after slicing into individual glyphs
        fontImage = null;
        smallFontImage = null;
        // The glyph images are cut from the sheets, so the sheet images are no longer referenced
        // and may be reclaimed.
        System.gc();
    }

    // ── Glyph extraction ───────────────────────────────────────────────────

    /**
     * Slices fontImage into glyphs array (one Image per character cell).
     *
     * Layout of the font sprite sheet: each character occupies a cell
     * {@code x*8, 0, 8, 12} — 8 px wide, 12 px tall; the last glyph is taken
     * from x = 1128 and is 5 px wide.
     *
     * After slicing, each glyph is post-processed: a column counts as transparent
     * when the summed alpha bits of its pixels are 0.
     * Transparent columns 0–1 increment the "trim from left" counter;
     * transparent columns after the last drawn one make the "trim from right" counter.
     * One leading column is kept when the left trim is above 0, then the glyph is
     * re-created via
     * {@code Image.createImage(source, leftTrim, 0, width-leftTrim-rightTrim, 12)},
     * stripping blank columns so narrow characters take less space.
     */
    private void loadGlyphs() {
        // One slot per 8 px cell plus one for the 5 px cell at x = 1128; a 1133 px sheet gives 141
        // full cells and index 141, the highest index charIndex returns.
        glyphs = new Image[(fontImage.getWidth() / 8) + 1];

        // Slice into 8×12 cells
        for (int i = 0; i < glyphs.length - 1; i++) {
            if (i < 60 || i > 70)
                glyphs[i] = Image.createImage(1, 1);  // placeholder
            glyphs[i] = Image.createImage(fontImage, 0 + (i << 3), 0, 8, 12, Sprite.TRANS_NONE);
        }
        // Last glyph is 5 px wide
        glyphs[glyphs.length - 1] = Image.createImage(fontImage, 1128, 0, 5, 12, Sprite.TRANS_NONE);

        // Trim transparent columns from left and right of each glyph
        for (int i = 0; i < glyphs.length; i++) {
            int left = 0;
            int right = 0;

            int[] pixels = new int[glyphs[i].getWidth() * glyphs[i].getHeight()];

            glyphs[i].getRGB(pixels, 0, glyphs[i].getWidth(), 0, 0,
                    glyphs[i].getWidth(), glyphs[i].getHeight());

            // Example on an 8 px cell with ink in columns 2 and 4 only: left = 2 then 1, right =
            // 3, so the kept width is 4, columns 1 to 4.
            for (int k = 0; k < glyphs[i].getWidth(); k++) {
                int n = 0;
                for (int j = 0; j < glyphs[i].getHeight(); j++) {
                    // A column counts as empty only when this sum over all 12 rows is 0.
                    n += pixels[j * glyphs[i].getWidth() + k] & 0xFF000000; // alpha byte
                }
                if (n == 0) {       // entire column is transparent
                    if (k < 2) {
                        left++;     // leading transparent column
                    } else {
                        right++;    // other transparent column
                    }
                } else {
                    // Resetting here makes right count only the run of empty columns after the
                    // last inked one; inner gaps stay.
                    right = 0;      // a gap before a drawn column is kept
                }
            }
            // A fully blank cell ends up 1 px wide: an 8 px cell gives left 1 and right 6.
            if (left > 0) { left--;}    // keep one leading column for spacing

            // Re-create glyph without transparent columns on left and right
            int width = glyphs[i].getWidth() - left - right;
            // The height stays 12, so every glyph keeps the cell height and only the width
            // shrinks.
            glyphs[i] = Image.createImage(glyphs[i], left, 0, width, 12, Sprite.TRANS_NONE);
        }
    }

    /** Identical trimming logic applied to smallFontImage → smallGlyphs. */
    private void loadSmallGlyphs() {
        // The small sheet uses the same 8 px cells and 5 px tail cell at 1128, so charIndex serves
        // both glyph arrays.
        smallGlyphs = new Image[(smallFontImage.getWidth() / 8) + 1];

        for (int i = 0; i < smallGlyphs.length - 1; i++) {
            if (i < 60 || i > 70)
                smallGlyphs[i] = Image.createImage(1, 1);
            smallGlyphs[i] = Image.createImage(smallFontImage, 0 + (i << 3), 0, 8, 12, Sprite.TRANS_NONE);
        }

        smallGlyphs[smallGlyphs.length - 1] = Image.createImage(smallFontImage, 1128, 0, 5, 12, Sprite.TRANS_NONE);

        for (int i = 0; i < smallGlyphs.length; i++) {
            int left = 0;
            int right = 0;

            int[] pixels = new int[smallGlyphs[i].getWidth() * smallGlyphs[i].getHeight()];

            smallGlyphs[i].getRGB(pixels, 0, smallGlyphs[i].getWidth(), 0, 0, smallGlyphs[i].getWidth(), smallGlyphs[i].getHeight());

            for (int k = 0; k < smallGlyphs[i].getWidth(); k++) {
                int n = 0;
                for (int j = 0; j < smallGlyphs[i].getHeight(); j++) {
                    n += pixels[j * smallGlyphs[i].getWidth() + k] & 0xFF000000;
                }
                if (n == 0) {
                    if (k < 2) {
                        left++;
                    } else {
                        right++;
                    }
                } else {
                    right = 0;
                }
            }
            if (left > 0) { left--;}

            int width = smallGlyphs[i].getWidth() - left - right;
            smallGlyphs[i] = Image.createImage(smallGlyphs[i], left, 0, width, 12, Sprite.TRANS_NONE);
        }
    }

    /**
     * Maps a Unicode character code to a glyphs[] array index.
     *
     * The sprite sheet's column ordering is:
     * <pre>
     *   Cyrillic А–И        → slots 0–8
     *   Cyrillic К–Щ        → slots 9–24   (skipping Й)
     *   Cyrillic Э–Я        → slots 26–28  (skipping Ъ, Ы, Ь)
     *   Cyrillic а–я        → slots 29–60
     *   Digits 0–9          → slots 61–70
     *   Symbols - + = , . ( ) ! ? % \ &gt; : @ $ &amp; " → slots 71–89
     *   Latin A–Z           → slots 90–115
     *   Latin a–z           → slots 116–141
     * </pre>
     *
     * @param charCode Unicode code point of the target character
     * @return glyph array index, or -1 if not found
     */
    private static int charIndex(int charCode)
    {
        // The ranges and codes below never overlap, so at most one branch assigns. Any other code
        // stays -1, and callers skip it.
        int result = -1;

        if (charCode >= 1040 && charCode <= 1048) {   // А–И  (А=0 … И=8)
            result = 0 + (charCode - 1040);
        }
        // Example: К (1050) gives 9 and Щ (1065) gives 24. Slot 25 is never returned.
        if (charCode >= 1050 && charCode <= 1065) {   // К–Щ  (skipping Й=1049)
            result = 0 + (charCode - 1040 - 1);
        }
        // Example: Я (1071) gives 1071 - 1043 = 28.
        if (charCode >= 1069 && charCode <= 1071) {   // Э, Ю, Я  (skipping Ъ, Ы, Ь)
            result = 0 + (charCode - 1040 - 3);
        }
        // Example: я (1103) gives 29 + 31 = 60.
        if (charCode >= 1072 && charCode <= 1103) {   // а–я
            result = 29 + (charCode - 1072);
        }
        if (charCode >= 48 && charCode <= 57) {       // 0–9
            result = 61 + (charCode - 48);
        }
        if (charCode == 45) { result = 71; } // -
        if (charCode == 43) { result = 72; } // +
        if (charCode == 61) { result = 73; } // =
        if (charCode == 44) { result = 74; } // ,
        if (charCode == 46) { result = 75; } // .
        if (charCode == 40) { result = 76; } // (
        if (charCode == 41) { result = 77; } // )
        if (charCode == 33) { result = 78; } // !
        if (charCode == 63) { result = 79; } // ?
        if (charCode == 37) { result = 80; } // %
        if (charCode == 92) { result = 81; } // \  (backslash)
        // Slots 82 and 88 are never returned.
        if (charCode == 62) { result = 83; } // >
        if (charCode == 58) { result = 84; } // :
        if (charCode == 64) { result = 85; } // @
        if (charCode == 36) { result = 86; } // $
        if (charCode == 38) { result = 87; } // &
        if (charCode == 34) { result = 89; } // "
        if (charCode >= 65 && charCode <= 90) {       // A–Z
            result = 90 + (charCode - 65);
        }
        // Example: z (122) gives 116 + 25 = 141, the last slot.
        if (charCode >= 97 && charCode <= 122) {      // a–z
            result = 116 + (charCode - 97);
        }
        return result;
    }

    // ── Width measurement ──────────────────────────────────────────────────

    /**
     * Computes the pixel width of {@code text} by summing glyph widths + 1 px gap.
     * Space characters contribute a fixed 5 px.
     */
    final int measureWidth(String text) {
        StringBuffer s = new StringBuffer(text);
        int totalWidth = 0;

        // Each glyph adds its width plus a 1 px gap after it, so the total includes a trailing
        // gap. Unmapped characters add nothing. Only full-size glyphs are measured.
        for (int i = 0; i < text.length(); ++i) {
            int index = charIndex(s.charAt(i));

            // Space (32) has no glyph slot, so it is tested before the index.
            if (s.charAt(i) == ' ') {   // Space
                totalWidth += 5;
            }
            else if (index != -1) {
                totalWidth += 1 + glyphs[index].getWidth();
            }
        }
        return totalWidth;
    }

    // ── Drawing ────────────────────────────────────────────────────────────

    /**
     * Draws {@code text} left-aligned at (x, y) using the full-size font.
     * Advances by glyph width + 1 px per character; space = 5 px.
     * Glyphs are drawn with a bottom-left anchor at y + 2.
     */
    final void drawText(String text, Graphics g, int x, int y) {
        StringBuffer s = new StringBuffer(text);
        int offset = 0;

        for (int i = 0; i < text.length(); ++i) {
            int index = charIndex(s.charAt(i));

            if (s.charAt(i) == ' ') {   // Space
                offset += 5;
            }
            else if (index != -1) {
                // The bottom edge sits at y + 2, so a 12 px glyph covers rows y - 10 to y + 1.
                g.drawImage(glyphs[index], x + offset, y + 2, Graphics.BOTTOM | Graphics.LEFT);
                offset += 1 + glyphs[index].getWidth();
            }
        }
    }

    /** Draws at (x, y) using the small font — see drawText for details. */
    final void drawSmallText(String text, Graphics g, int x, int y) {
        StringBuffer s = new StringBuffer(text);
        int offset = 0;
        for (int i = 0; i < text.length(); ++i) {
            int index = charIndex(s.charAt(i));

            if (s.charAt(i) == ' ') {
                offset += 5;
            }
            else if (index != -1) {
                g.drawImage(smallGlyphs[index], x + offset, y + 2, Graphics.BOTTOM | Graphics.LEFT);
                offset += 1 + smallGlyphs[index].getWidth();
            }
        }
    }

    /**
     * Draws {@code text} with the full-size font so that it ends at x.
     * Measures total width first, then draws with origin at (x - totalWidth, y).
     */
    final void drawTextRightAligned(String text, Graphics g, int x, int y) {
        StringBuffer s = new StringBuffer(text);
        int totalWidth = 0;

        // Pre-measure
        for (int i = 0; i < text.length(); ++i) {
            int index = charIndex(s.charAt(i));
            if (s.charAt(i) == ' ') {
                totalWidth += 5;
            }
            else if (index != -1) {
                totalWidth += 1 + glyphs[index].getWidth();
            }
        }

        // Because totalWidth includes the trailing 1 px gap, the last glyph ends at x - 1. A
        // trailing space ends the ink 5 px before x.
        int originX = totalWidth;   // text ends at x
        int offset = 0;

        for (int i = 0; i < text.length(); ++i) {
            int index = charIndex(s.charAt(i));
            if (s.charAt(i) == ' ') {
                offset += 5;
            }
            else if (index != -1) {
                g.drawImage(glyphs[index], (x - originX) + offset, y + 2, Graphics.BOTTOM | Graphics.LEFT);
                offset += 1 + glyphs[index].getWidth();
            }
        }
    }

    /** Small-font variant of drawTextRightAligned — see there for details. */
    final void drawSmallTextRightAligned(String text, Graphics g, int x, int y) {
        StringBuffer s = new StringBuffer(text);
        int totalWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            int index = charIndex(s.charAt(i));
            if (s.charAt(i) == ' ') {
                totalWidth += 5;
            }
            else if (index != -1) {
                totalWidth += 1 + smallGlyphs[index].getWidth();
            }
        }

        int originX = totalWidth;
        int offset = 0;
        for (int i = 0; i < text.length(); ++i) {
            int index = charIndex(s.charAt(i));
            if (s.charAt(i) == ' ') {
                offset += 5;
            }
            else if (index != -1) {
                g.drawImage(smallGlyphs[index], (x - originX) + offset, y + 2, Graphics.BOTTOM | Graphics.LEFT);
                offset += 1 + smallGlyphs[index].getWidth();
            }
        }
    }
}
