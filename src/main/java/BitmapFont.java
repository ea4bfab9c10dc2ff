import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image image;
    private int imageHeight;

    private int spacing;

    private short[] charCodes;
    private short[] charOffsets;
    private byte[] charWidths;

    private int digitWidth;
    private int letterWidth;

    /**
     * Sorts the given array ascending in place.
     * @param values the array to sort
     * @param ascending not consulted, the order is always ascending
     * @return for each sorted position, the original index of its element
     */
    private static short[] sortIndices(short[] values, boolean ascending)
    {
        int j;

        short indices[] = new short[j = values.length];
        for(; j --!= 0;)
            indices[j] = (short)j;

        for(int l = 0; l < values.length - 1; l++)
        {
            int i = l;
            for(int k = l + 1; k < values.length; k++)
                if(values[k] < values[i])
                    i = k;

            // Values and indices are swapped together so indices[p] stays the original position of
            // the value now at p.
            short tmp = values[i];
            values[i] = values[l];
            values[l] = tmp;
            tmp = indices[i];
            indices[i] = indices[l];
            indices[l] = tmp;
        }

        return indices;
    }

    /**
     * Creates a new BitmapFont instance.
     * @param image the image containing the glyphs
     * @param glyphCodes the char codes of the glyphs
     * @param glyphWidths the widths of the glyphs
     * @param charSpacing the space between two chars
     */
    public BitmapFont(Image image, short[] glyphCodes, byte[] glyphWidths, int charSpacing) {
        // Glyphs sit side by side in the image, so each offset is the running sum of the widths
        // before it, e.g. widths 3,5,4 give offsets 0,3,8.
        short[] offsets = new short[glyphWidths.length];
        int offset = 0;

        for (int i = 0; i < glyphWidths.length; i++) {
            offsets[i] = (short) offset;
            offset += glyphWidths[i];
        }

        this.image = image;
        this.imageHeight = image.getHeight();

        this.spacing = charSpacing;

        this.charCodes = glyphCodes;
        this.charOffsets = offsets;
        this.charWidths = glyphWidths;

        letterWidth = digitWidth = 0;

        // Sort the char codes so they can be binary searched, reordering offsets and widths alike
        short sortOrder[] = sortIndices(glyphCodes, true);

        int j;
        short offsetsCopy[] = new short[j = sortOrder.length];
        byte widthsCopy[] = new byte[j];

        // Copies are needed because charOffsets and charWidths are overwritten in place while
        // still being read through sortOrder.
        System.arraycopy(offsets, 0, offsetsCopy, 0, j);
        System.arraycopy(glyphWidths, 0, widthsCopy, 0, j);

        while(j --!= 0)
        {
            charOffsets[j] = offsetsCopy[sortOrder[j]];
            charWidths[j] = widthsCopy[sortOrder[j]];
        }

        // Tracks the widest digit (codes 48 to 57) and widest other glyph separately.
        int i = charCodes.length;
        while(i --!= 0) {
            byte b = charWidths[i];
            short c = charCodes[i];

            // only digits
            if(c >= 48 && c <= 57)
            {
                if(b > digitWidth)
                    digitWidth = b;
            } else

            if(b > letterWidth)
                letterWidth = b;
        }
    }

    /**
     * Requires array sorted ascending; returns the index of key or the negative insertion point,
     * so any negative result means absent.
     */
    private static final int binarySearch(short[] array, short key)
    {
        int low = 0;
        int high = array.length - 1;
        int mid = 0;

        while (low <= high) {
            mid = (low + high) >>> 1;
            final short midVal = array[mid];
            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else  {
                return mid;            // key found
            }
        }

        return ~low;                   // key not found
    }

    /**
     * Measures the width of the given string.
     * @param text the string
     * @return the width
     */
    public final int measureWidth(final String text) {
        int length = text.length();
        int index = 0;
        int width = 0;

        while (length-- > 0) {
            final short c = (short) text.charAt(index++);
            // Code 92 is a backslash; the char after it is skipped and neither adds width.
            if (c == 92) {
                // a backslash skips itself and the following char
                index++;
                length--;
            } else {
                final int found = binarySearch(charCodes, c);
                if (found >= 0) {
                    width += charWidths[found] + spacing;
                }
            }
        }

        // Spacing is added after every glyph, so the trailing one is removed; a string with no
        // known glyphs yields minus spacing.
        return width - spacing;
    }

    /**
     * Draws the given string.
     * @param g the graphics object
     * @param x
     * @param y
     * @param s the string
     * @return the x coordinate after drawing the string
     */
    public final int drawString(Graphics g, int x, int y, String s) {
        return drawChars(g, x, y, s, 0, s.length());
    }
    /**
     * Draws the given string centered.
     * @param g the graphics object
     * @param w
     * @param y
     * @param str
     * @return the x coordinate after drawing the string
     */
    public final int drawStringCentered(Graphics g, int w, int y, String str) {
        // w is the full width to center in; the left edge is (w - text width) / 2.
        return drawChars(g, w - measureWidth(str) >> 1, y, str, 0, str.length());
    }

    /**
     * Returns how many pixels is the height of this font.
     * @return the height, in pixels
     */
    public final int getHeight() {
        return imageHeight;
    }


    private int drawX;

    private int drawChars(final Graphics graphics, final int x, final int y, final String text, final int fromIndex, int length){
        int i = 0;
        drawX = x;

        while (length-- > 0) {
            currentChar = (short) text.charAt(fromIndex + (i++));
            // Skipping here must match measureWidth so centered text lines up with its measured
            // width.
            if (currentChar == 92) {
                i++; length--;

            } else {
                idx = binarySearch(charCodes, currentChar);
                if (idx >= 0) {
                    charWidth = charWidths[idx];

                    // draws char
                    if(currentChar != 32)
                        graphics.drawRegion(image, charOffsets[idx], 0, charWidth, imageHeight, 0, drawX, y, 0);
                    drawX += charWidth + spacing;
                }
            }
        }

        return drawX;
    }

    private short currentChar;
    private int idx;
    private int charWidth;
}
