/*
 * Breaks text into lines of limited width and draws them with the bitmap font, honouring inline
 * tags that begin with '~'. wrap walks the text word by word and measures each candidate line with
 * the width of its tag text subtracted. It appends finished lines to the shared lines vector,
 * followed by two strings of per-line space counts and tag widths. draw takes that vector, skips
 * its last two entries and renders as many lines as fit, changing colour at ~c and ~d tags. The
 * buffers and vectors are instance state reused between calls; reset clears the lines, the buffers
 * and the colour stack that carries a colour from one line to the next.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
    /**
     * Holds the words of the line being built; the line is measured again after each word is
     * added.
     */
    private StringBuffer lineBuilder = new StringBuffer();
    /**
     * One space-prefixed count per emitted line; becomes the second-to-last element of the wrap
     * result.
     */
    private StringBuffer spaceCountBuffer = new StringBuffer();
    /**
     * Same layout as spaceCountBuffer, holding the width of the tag text on each line; becomes the
     * last element of the wrap result.
     */
    private StringBuffer markupWidthBuffer = new StringBuffer();
    /**
     * Scratch buffer used to rebuild a line with its ~p tags removed.
     */
    private StringBuffer tagBuffer = new StringBuffer();
    private static StringBuffer backupBuilder;

    /**
     * Result of wrap, returned by reference; each call adds to it until reset empties it.
     */
    private Vector lines;
    private Vector breakPoints;
    private Vector lineWidths = null;
    private Vector lineFlags = null;
    private int visibleLines;
    /**
     * Colour in effect after the last drawn segment; it seeds the next line's entry in colorStack.
     */
    private int lastColor;
    /**
     * In wrap, the last candidate line that fit and has not been emitted yet; in draw, the line
     * being parsed.
     */
    private String currentLine;
    /**
     * Start colour of each drawn line as a decimal string, indexed by line number; it is kept
     * across draw calls until reset.
     */
    private Vector colorStack;
    private boolean markupEnabled = true;
    /**
     * Must be assigned before wrap, which calls getHeight on it; draw also puts it back on the
     * Graphics when it finishes.
     */
    public Font defaultFont = null;
    private Font tagFont;
    private boolean pendingBreak = false;

    public TextLayout(){
        defaultFont = null;
        markupEnabled = true;
        lines = new Vector();
        breakPoints = new Vector();
        colorStack = new Vector();
        lineWidths = new Vector();
        lineFlags = new Vector();
        // backupBuilder is static, so each new TextLayout replaces the one buffer that all
        // instances share.
        backupBuilder = new StringBuffer();
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Call before wrapping a new text, because wrap appends to lines and to the count buffers
     * without clearing them.
     */
    public final void reset(){
        backupBuilder.setLength(0);
        colorStack.setSize(0);
        lines.setSize(0);
        breakPoints.setSize(0);
        lineBuilder.setLength(0);
        spaceCountBuffer.setLength(0);
        markupWidthBuffer.setLength(0);
        tagBuffer.setLength(0);
    }

    /**
     * Glyphs come from the shared bitmap font image, so the Graphics font set in draw does not
     * change how the text looks.
     */
    private static void drawPlain(String s, int x, int y, Graphics g){
        Fonts.bitmapFont.drawString(g, x, y, s);
    }

    /**
     * Splits the text into lines no wider than maxWidth. The returned vector holds the lines,
     * followed by the per-line space counts and the per-line markup widths.
     */
    public final Vector wrap(String line, int maxWidth){
        // Dereferences defaultFont, which therefore has to be set before wrap is called.
        defaultFont.getHeight();
        final int totalChars = line.length();

        int start = 0, end = 0;
        int searchPosition = 0;
        boolean forceBreak = false;
        int spaceCount = 0;
        int lastEnd = 0;
        int prevSpaceCount = 0;
        int prevMarkupWidth = 0;
        int markupWidth = 0;
        // Widths of the two-char tag prefixes as the bitmap font measures them; they are
        // subtracted from a line's width because draw never renders tag text.
        final int bTagWidth = Fonts.bitmapFont.measureWidth("~b");
        final int uTagWidth = Fonts.bitmapFont.measureWidth("~u");
        final int dTagWidth = Fonts.bitmapFont.measureWidth("~d");
        final int lTagWidth = Fonts.bitmapFont.measureWidth("~l");
        final int cTagWidth = Fonts.bitmapFont.measureWidth("~c");
        lineBuilder.setLength(0);

            // An empty text returns lines as it is, without the two count strings appended at the
            // end.
            if(totalChars == 0) return lines;

            // Each pass adds the next word and its delimiter to lineBuilder. The line is then kept
            // if it still fits, or the previous fitting line is emitted and the word retried from
            // lastEnd + 1, or an overlong single word is emitted alone.
            while(searchPosition < totalChars){
                final int nextBreakPos = line.indexOf('\n', searchPosition);
                final int nextSpacePos = line.indexOf(' ', searchPosition);

                // end becomes the nearer delimiter: a newline ahead of any space sets forceBreak,
                // a space ahead of any newline adds to spaceCount, and with neither left the word
                // runs to the end of the text. The delimiter is appended too, except at the end of
                // the text. E.g. in "ab cd\nef", from 0 the space at 2 wins, and from 3 the
                // newline at 5 wins.
                if(nextBreakPos == -1 && nextSpacePos == -1)
                    end = totalChars;
                else
                if((nextBreakPos != -1 && nextSpacePos != -1) && nextBreakPos < nextSpacePos){
                    end = nextBreakPos;
                    forceBreak = true;
                } if((nextBreakPos != -1 && nextSpacePos != -1) && nextBreakPos > nextSpacePos){
                    end = nextSpacePos;
                    spaceCount++;
                }if(nextBreakPos != -1 && nextSpacePos == -1){
                    end = nextBreakPos;
                    forceBreak = true;
                } if(nextBreakPos == -1 && nextSpacePos != -1){
                    end = nextSpacePos;
                    spaceCount++;
                }if(nextBreakPos == -1 && nextSpacePos == -1)
                    lineBuilder.append(line.substring(start, end));
                else
                    lineBuilder.append(line.substring(start, end + 1));

                // Width taken by the markup tags of the current line
                markupWidth = 0;
                int scanFrom = 0;
                // Each ~ is visited once: scanFrom moves one past it, except after a ~p strip,
                // where the following text has shifted left onto tagPos. A ~ must be followed by
                // another char, or charAt throws.
                while(lineBuilder.toString().indexOf("~", scanFrom) != -1){
                    final int tagPos = lineBuilder.toString().indexOf("~", scanFrom);
                    final char nextChar = lineBuilder.toString().charAt(tagPos + 1);

                    if(tagPos != -1)
                        switch(nextChar)
                        {
                            case 'b':
                                markupWidth += bTagWidth;
                                scanFrom = tagPos + 1;
                                break;

                            case 'c':
                            {
                                // A ~c tag is followed by eight chars whose width is also
                                // excluded, matching the offset tagPos + 10 used when drawing.
                                String colorCode = lineBuilder.toString().substring(tagPos + 2, tagPos + 10);
                                markupWidth += cTagWidth + Fonts.bitmapFont.measureWidth(colorCode);
                                scanFrom = tagPos + 1;
                                break;
                            }

                            case 'd':
                                markupWidth += dTagWidth;
                                scanFrom = tagPos + 1;
                                break;

                            case 'l':
                                markupWidth += lTagWidth;
                                scanFrom = tagPos + 1;
                                break;

                            case 'p':
                            {
                                // A ~p tag cancels a newline break already pending for this line.
                                forceBreak = false;
                                pendingBreak = false;
                                // The three chars at tagPos + 3 to tagPos + 5 must be digits;
                                // otherwise parseInt throws NumberFormatException out of wrap.
                                Integer.parseInt(lineBuilder.toString().substring(tagPos + 3, tagPos + 6));

                                // Strip every ~p tag (7 chars) from the line
                                final String lineText = lineBuilder.toString();
                                int searchFrom = 0;
                                int copyFrom = 0;
                                tagBuffer.setLength(0);
                                // Copies the text between ~p tags and skips 7 chars at each one.
                                // E.g. in a 12-char line with a ~p at index 3, indices 0–2 and
                                // 10–11 are kept.
                                while(lineText.indexOf('~', searchFrom) != -1){
                                    final int tagStart = lineText.indexOf('~', searchFrom);
                                    final char tagChar = lineText.charAt(tagStart + 1);
                                    searchFrom = tagStart + 1;
                                    if(tagChar == 'p'){
                                        tagBuffer.append(lineText.substring(copyFrom, tagStart));
                                        copyFrom = tagStart + 7;
                                    }
                                }
                                // Appends the tail after the last ~p; when the line ends with that
                                // tag, nothing is left to copy.
                                if(copyFrom < lineText.length())
                                    tagBuffer.append(lineText.substring(copyFrom, lineText.length()));
                                final String stripped = tagBuffer.toString();

                                lineBuilder.setLength(0);
                                lineBuilder.append(stripped);
                                // the tag is gone, so the next one now starts at tagPos
                                scanFrom = tagPos;
                                break;
                            }

                            case 'u':
                                markupWidth += uTagWidth;
                                scanFrom = tagPos + 1;
                                break;

                            default:
                                scanFrom = tagPos + 1;
                                break;
                        }
                }
                String lineStr = lineBuilder.toString();

                // An overflowing line with at most one space holds a single word plus its trailing
                // delimiter. Once that space is uncounted, spaceCount 0 means the word alone is
                // too wide, so it is emitted as its own line with the counts kept from the last
                // line that fit.
                if(Fonts.bitmapFont.measureWidth(lineStr) - markupWidth > maxWidth && (spaceCount == 0 || spaceCount == 1)){
                    if(lineBuilder.toString().charAt(lineBuilder.toString().length() - 1) == ' ')
                        spaceCount--;
                    if(spaceCount == 0){
                        // the word is emitted here, so a newline after it adds no line of its own
                        forceBreak = false;
                        lines.addElement(lineBuilder.toString());
                        spaceCountBuffer.append(" ").append(Integer.toString(prevSpaceCount));
                        markupWidthBuffer.append(" ").append(Integer.toString(prevMarkupWidth));
                        lineFlags.addElement(Integer.toString(0));
                        lineWidths.addElement(Integer.toString(0));
                        pendingBreak = false;
                        lineBuilder.setLength(0);
                        spaceCount = 0;
                    }
                }
                // Measured again because the branch above may have emptied lineBuilder; an emptied
                // builder passes, so the scan still moves past an overlong word once it has been
                // emitted.
                if(Fonts.bitmapFont.measureWidth(lineBuilder.toString()) - markupWidth <= maxWidth){
                    currentLine = lineBuilder.toString();
                    prevSpaceCount = spaceCount;
                    prevMarkupWidth = markupWidth;
                    // A leading space is dropped from the stored line and from its count, and a
                    // trailing space stays in the text but is not counted. E.g. "ab cd " with
                    // spaceCount 2 stores a count of 1, the one gap between the words.
                    if(currentLine.length() > 1 && currentLine.charAt(0) == ' '){
                        currentLine = currentLine.substring(1, currentLine.length());
                        prevSpaceCount--;
                    }
                    if(currentLine.length() != 0 && currentLine.charAt(currentLine.length() - 1) == ' ')
                        prevSpaceCount--;
                    // A newline ended this word, so the newline is cut off and the line is emitted
                    // at once with zero counts. A lone newline gives an empty line: the one-char
                    // string is first turned into " " and then cut to "".
                    if(forceBreak) {
                        if(currentLine.length() - 1 == 0)
                            currentLine = " ";
                        currentLine = currentLine.substring(0, currentLine.length() - 1);

                        lines.addElement(currentLine);
                        // emitted: the flush after the loop must not add it again
                        currentLine = "";
                        lineFlags.addElement(Integer.toString(0));
                        lineWidths.addElement(Integer.toString(0));
                        pendingBreak = false;
                        spaceCountBuffer.append(" ").append(Integer.toString(0));
                        markupWidthBuffer.append(" ").append(Integer.toString(0));
                        forceBreak = false;
                        lineBuilder.setLength(0);
                        spaceCount = 0;
                    }
                    // lastEnd marks the delimiter of the last word that fit, which is where a
                    // retry resumes.
                    lastEnd = end;
                    start = end + 1;
                    searchPosition = end + 1;
                }else{
                    // The added word overflowed, so the last fitting line is emitted and the scan
                    // is rewound to just after lastEnd; the same word then begins the next line.
                    // E.g. with room for "aa bb " but not "aa bb cc", "aa bb " is emitted and the
                    // scan restarts at "cc".
                    lines.addElement(currentLine);
                    spaceCountBuffer.append(" ").append(Integer.toString(prevSpaceCount));
                    markupWidthBuffer.append(" ").append(Integer.toString(prevMarkupWidth));
                    lineFlags.addElement(Integer.toString(0));
                    lineWidths.addElement(Integer.toString(0));
                    pendingBreak = false;
                    lineBuilder.setLength(0);
                    spaceCount = 0;
                    start = lastEnd + 1;
                    searchPosition = lastEnd + 1;
                }
            }

            // Emits the last line that fit but was not yet emitted, taking its counts from the
            // final pass; a trailing space is not counted, as above.
            if(currentLine.length() > 0){
                lines.addElement(currentLine);
                lineFlags.addElement(Integer.toString(0));
                lineWidths.addElement(Integer.toString(0));
                pendingBreak = false;
                if(currentLine.length() != 0 && currentLine.charAt(currentLine.length() - 1) == ' ')
                    spaceCount--;
                spaceCountBuffer.append(" ").append(Integer.toString(spaceCount));
                markupWidthBuffer.append(" ").append(Integer.toString(markupWidth));
                lineBuilder.setLength(0);
            }
            // For non-empty text, the two count strings always come last, so a caller takes size()
            // - 2 lines; each string holds one space-prefixed number per emitted line, e.g. " 1 0
            // 2".
            lines.addElement(spaceCountBuffer.toString());
            lines.addElement(markupWidthBuffer.toString());

        return lines;
    }


    public final void draw(Vector vector, int maxWidth, int x, int y, int maxHeight, int currentHeight, Graphics g){
        final int lineHeight = Fonts.bitmapFont.getHeight();
        // E.g. a currentHeight of 50 with a 12-pixel font gives 4 lines; the remainder is dropped.
        visibleLines = currentHeight / lineHeight;
        // The last two entries are the count strings from wrap, not text.
        final int lineCount = vector.size() - 2;

        vector.elementAt(vector.size() - 1).toString();

        // The else branch runs only when markup is off and every line fits; otherwise at most
        // visibleLines lines are drawn.
        if(lineCount >= visibleLines || markupEnabled){
            for(int i = 0; i < visibleLines && i < lineCount; i++){
                if(markupEnabled){
                    final String nextLine = vector.elementAt(i).toString();
                    int newCol = 0;
                    char tag = ' ';

                    final int startColor = g.getColor();

                    currentLine = nextLine;

                    if(nextLine.length() != 0){
                        int tagPos = currentLine.indexOf("~");
                        int nextTagPos = currentLine.indexOf("~", tagPos + 1);
                        // The first line seeds the stack with the colour the Graphics had on
                        // entry.
                        if(colorStack.size() == 0){
                            colorStack.addElement(Integer.toString(startColor));
                            lastColor = startColor;
                        }

                        // A line reached for the first time starts in the colour the previous line
                        // ended with, so a ~c colour carries across line breaks until a ~d tag.
                        if(colorStack.size() == i)
                            colorStack.addElement(Integer.toString(lastColor));

                        // Sets the line's start colour from its entry in the stack.
                        if(colorStack.size() >= i)
                            g.setColor(Integer.parseInt(colorStack.elementAt(i).toString()));

                        String tmpString;

                        // With no tag, the whole line is drawn; tagPos is set to 0 so the loop
                        // below makes one pass through the default case and then stops.
                        if(tagPos == -1){
                            // no markup
                            tagPos = 0;
                            drawPlain(nextLine, x, y, g);
                        }
                        else{
                            if(nextTagPos == -1)
                                nextTagPos = currentLine.length();

                            // The text before the first tag is drawn plainly, and its measured
                            // width, newCol, becomes the x offset for the tagged segments.
                            tmpString = currentLine.substring(0, tagPos);
                            tag = currentLine.charAt(tagPos + 1);
                            newCol = Fonts.bitmapFont.measureWidth(tmpString);
                            drawPlain(tmpString, x, y, g);
                        }

                        // Each pass draws the text between this tag and the next tag, or the line
                        // end, at x + newCol and adds its width to newCol; the tag letters and
                        // their extra chars are never drawn.
                        while(tagPos != -1)
                        {
                            switch(tag){

                                case 'b':
                                    tmpString = currentLine.substring(tagPos + 2, nextTagPos);
                                    tagFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                                    g.setFont(tagFont);
                                    drawPlain(tmpString, x + newCol, y, g);
                                    newCol += Fonts.bitmapFont.measureWidth(tmpString);
                                    break;

                                case 'c':
                                {
                                    // A colour tag is ~c, one char, six hex digits, one more char,
                                    // then the text from tagPos + 10; e.g. at tagPos 0 the digits
                                    // sit at 3–8. The new colour also becomes lastColor, so later
                                    // lines start in it.
                                    final int color = Integer.parseInt(currentLine.substring(tagPos + 2, nextTagPos).substring(1, 7), 16);
                                    tmpString = currentLine.substring(tagPos + 10, nextTagPos);
                                    g.setColor(color);
                                    drawPlain(tmpString, x + newCol, y, g);
                                    newCol += Fonts.bitmapFont.measureWidth(tmpString);
                                    lastColor = color;
                                    break;
                                }

                                case 'd':
                                    tmpString = currentLine.substring(tagPos + 2, nextTagPos);
                                    // ~d returns to the line's start colour and the default font,
                                    // and makes that colour the one carried to the next line.
                                    g.setColor(startColor);
                                    g.setFont(defaultFont);
                                    drawPlain(tmpString, x + newCol, y, g);
                                    newCol += Fonts.bitmapFont.measureWidth(tmpString);
                                    lastColor = startColor;
                                    break;

                                case 'u':
                                case 'l':
                                    tmpString = currentLine.substring(tagPos + 2, nextTagPos);
                                    drawPlain(tmpString, x + newCol, y, g);
                                    newCol += Fonts.bitmapFont.measureWidth(tmpString);
                                    break;

                                case 'p':
                                    Integer.parseInt(currentLine.substring(tagPos + 3, tagPos + 6));
                                    break;

                                default:
                                    break;
                            }
                            // Finds the next tag; when none is left, tagPos becomes -1, charAt
                            // reads index 0 and the loop ends.
                            tagPos = currentLine.indexOf("~", tagPos + 1);
                            tag = currentLine.charAt(tagPos + 1);
                            nextTagPos = currentLine.indexOf("~", tagPos + 1);
                            if(nextTagPos == -1)
                                nextTagPos = currentLine.length();
                        }
                        // Restores the entry colour for the next line and for the caller; the
                        // colour carried forward is kept in lastColor.
                        g.setColor(startColor);
                    }

                    // Records lastColor for an empty line too, so stack index i stays matched to
                    // line i.
                    if(colorStack.size() == i)
                        colorStack.addElement(Integer.toString(lastColor));

                }else if(!markupEnabled){
                    drawPlain(vector.elementAt(i).toString(), x, y, g);
                }
                y += lineHeight;
            }

        }else{
            // Every line fits here, so all of them are drawn plainly.
            for(int i = 0; i < lineCount; i++)
            {
                drawPlain(vector.elementAt(i).toString(), x, y, g);
                y += lineHeight;
            }

        }
        // Leaves the Graphics with defaultFont after any ~b tag changed its font.
        g.setFont(defaultFont);
    }
}
