import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
    private StringBuffer lineBuilder = new StringBuffer();
    private StringBuffer widthBuffer = new StringBuffer();
    private StringBuffer colorBuffer = new StringBuffer();
    private StringBuffer tagBuffer = new StringBuffer();
    private static StringBuffer backupBuilder;

    private Vector lines;
    private Vector breakPoints;
    private Vector lineWidths = null;
    private Vector lineFlags = null;
    private int visibleLines;
    private int lastColor;
    private String currentLine;
    private Vector colorStack;
    private boolean markupEnabled = true;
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
        backupBuilder = new StringBuffer();
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public final void reset(){
        backupBuilder.setLength(0);
        colorStack.setSize(0);
        lines.setSize(0);
        breakPoints.setSize(0);
        lineBuilder.setLength(0);
        widthBuffer.setLength(0);
        colorBuffer.setLength(0);
        tagBuffer.setLength(0);
    }

    private static void drawPlain(String s, int x, int y, Graphics g){
        Fonts.bitmapFont.drawString(g, x, y, s);
    }

    /**
     * Splits the text into lines no wider than maxWidth. The returned vector holds the lines,
     * followed by the per-line space counts and the per-line markup widths.
     */
    public final Vector wrap(String line, int maxWidth){
        defaultFont.getHeight();
        final int totalChars = line.length();

        int start = 0, end = 0;
        int searchPosition = 0;
        boolean forceBreak = false;
        int separator = 0;
        int lastEnd = 0;
        int prevSeparator = 0;
        int wide = 0;
        int markupWidth = 0;
        final int BW_cols = Fonts.bitmapFont.measureWidth("~b");
        final int BW_vFonts = Fonts.bitmapFont.measureWidth("~u");
        final int BW_unFonts = Fonts.bitmapFont.measureWidth("~d");
        final int BW_codes = Fonts.bitmapFont.measureWidth("~l");
        final int BW_hexColor = Fonts.bitmapFont.measureWidth("~c");
        Fonts.bitmapFont.measureWidth("~p");
        lineBuilder.setLength(0);

            // Even with empty text, lines keeps whatever a previous call left unless reset was
            // called.
            if(totalChars == 0) return lines;

            // Each pass appends text up to the next newline or space, then either keeps growing
            // the line or emits the last line that fit.
            while(searchPosition < totalChars){
                final int lastBreakPos = line.indexOf('\n', searchPosition);
                final int lastSpacePos = line.indexOf(' ', searchPosition);

                if(lastBreakPos == -1 && lastSpacePos == -1)
                    end = totalChars;
                else
                if((lastBreakPos != -1 && lastSpacePos != -1) && lastBreakPos < lastSpacePos){
                    end = lastBreakPos;
                    forceBreak = true;
                } if((lastBreakPos != -1 && lastSpacePos != -1) && lastBreakPos > lastSpacePos){
                    end = lastSpacePos;
                    separator++;
                }if(lastBreakPos != -1 && lastSpacePos == -1){
                    end = lastBreakPos;
                    forceBreak = true;
                } if(lastBreakPos == -1 && lastSpacePos != -1){
                    end = lastSpacePos;
                    separator++;
                }if(lastBreakPos == -1 && lastSpacePos == -1)
                    lineBuilder.append(line.substring(start, end));
                else
                    lineBuilder.append(line.substring(start, end + 1));

                // Width taken by the markup tags of the current line
                markupWidth = 0;
                int cont = 0;
                // Each recognised tag adds its own measured width to markupWidth so it can be
                // subtracted from the line width.
                while(lineBuilder.toString().indexOf("~", cont) != -1){
                    final int tagPos = lineBuilder.toString().indexOf("~", cont);
                    final char nextChar = lineBuilder.toString().charAt(tagPos + 1);

                    if(tagPos != -1)
                        switch(nextChar)
                        {
                            case 'b':
                                markupWidth += BW_cols;
                                cont = tagPos + 1;
                                break;

                            case 'c':
                            {
                                // A ~c tag is followed by eight chars whose width is also
                                // excluded, matching the offset k + 10 used when drawing.
                                String color1 = lineBuilder.toString().substring(tagPos + 2, tagPos + 10);
                                markupWidth += BW_hexColor + Fonts.bitmapFont.measureWidth(color1);
                                cont = tagPos + 1;
                                break;
                            }

                            case 'd':
                                markupWidth += BW_unFonts;
                                cont = tagPos + 1;
                                break;

                            case 'l':
                                markupWidth += BW_codes;
                                cont = tagPos + 1;
                                break;

                            case 'p':
                            {
                                forceBreak = false;
                                pendingBreak = false;
                                Integer.parseInt(lineBuilder.toString().substring(tagPos + 3, tagPos + 6));

                                // Strip every ~p tag (7 chars) from the line
                                final String br = lineBuilder.toString();
                                int searchFrom = 0;
                                int copyFrom = 0;
                                tagBuffer.setLength(0);
                                while(br.indexOf('~', searchFrom) != -1){
                                    final int tagStart = br.indexOf('~', searchFrom);
                                    final char c3 = br.charAt(tagStart + 1);
                                    searchFrom = tagStart + 1;
                                    if(c3 == 'p'){
                                        tagBuffer.append(br.substring(copyFrom, tagStart));
                                        copyFrom = tagStart + 7;
                                    }
                                }
                                if(copyFrom < br.length())
                                    tagBuffer.append(br.substring(copyFrom, br.length()));
                                final String stripped = tagBuffer.toString();

                                lineBuilder.setLength(0);
                                lineBuilder.append(stripped);
                                // the tag is gone, so the next one now starts at tagPos
                                cont = tagPos;
                                break;
                            }

                            case 'u':
                                markupWidth += BW_vFonts;
                                cont = tagPos + 1;
                                break;

                            default:
                                cont = tagPos + 1;
                                break;
                        }
                }
                String lineStr = lineBuilder.toString();

                // Overflow with at most one word pending means a single word is too wide and is
                // emitted on its own line.
                if(Fonts.bitmapFont.measureWidth(lineStr) - markupWidth > maxWidth && (separator == 0 || separator == 1)){
                    if(lineBuilder.toString().charAt(lineBuilder.toString().length() - 1) == ' ')
                        separator--;
                    if(separator == 0){
                        // the word is emitted here, so a newline after it adds no line of its own
                        forceBreak = false;
                        lines.addElement(lineBuilder.toString());
                        widthBuffer.append(" ").append(Integer.toString(prevSeparator));
                        colorBuffer.append(" ").append(Integer.toString(wide));
                        lineFlags.addElement(Integer.toString(0));
                        lineWidths.addElement(Integer.toString(0));
                        pendingBreak = false;
                        lineBuilder.setLength(0);
                        separator = 0;
                    }
                }
                // If the line still fits, the text is accepted and the scan advances past the
                // separator; otherwise the previous fitting line is emitted and scanning restarts
                // after lastEnd.
                if(Fonts.bitmapFont.measureWidth(lineBuilder.toString()) - markupWidth <= maxWidth){
                    currentLine = lineBuilder.toString();
                    prevSeparator = separator;
                    wide = markupWidth;
                    if(currentLine.length() > 1 && currentLine.charAt(0) == ' '){
                        currentLine = currentLine.substring(1, currentLine.length());
                        prevSeparator--;
                    }
                    if(currentLine.length() != 0 && currentLine.charAt(currentLine.length() - 1) == ' ')
                        prevSeparator--;
                    // On a newline the trailing break char is dropped and the line is emitted at
                    // once with zero counts.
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
                        widthBuffer.append(" ").append(Integer.toString(0));
                        colorBuffer.append(" ").append(Integer.toString(0));
                        forceBreak = false;
                        lineBuilder.setLength(0);
                        separator = 0;
                    }
                    lastEnd = end;
                    start = end + 1;
                    searchPosition = end + 1;
                }else{
                    lines.addElement(currentLine);
                    widthBuffer.append(" ").append(Integer.toString(prevSeparator));
                    colorBuffer.append(" ").append(Integer.toString(wide));
                    lineFlags.addElement(Integer.toString(0));
                    lineWidths.addElement(Integer.toString(0));
                    pendingBreak = false;
                    lineBuilder.setLength(0);
                    separator = 0;
                    start = lastEnd + 1;
                    searchPosition = lastEnd + 1;
                }
            }

            // The final partial line is flushed, then the two summary strings are appended, so
            // callers treat the last two elements as metadata.
            if(currentLine.length() > 0){
                lines.addElement(currentLine);
                lineFlags.addElement(Integer.toString(0));
                lineWidths.addElement(Integer.toString(0));
                pendingBreak = false;
                if(currentLine.length() != 0 && currentLine.charAt(currentLine.length() - 1) == ' ')
                    separator--;
                widthBuffer.append(" ").append(Integer.toString(separator));
                colorBuffer.append(" ").append(Integer.toString(markupWidth));
                lineBuilder.setLength(0);
            }
            // Each summary is a string of space-prefixed numbers, one per line, e.g. " 2 0 3".
            lines.addElement(widthBuffer.toString());
            lines.addElement(colorBuffer.toString());

        return lines;
    }


    public final void draw(Vector vector, int maxWidth, int x, int y, int maxHeight, int currentHeight, Graphics g){
        final int BW_height = Fonts.bitmapFont.getHeight();
        // Only as many lines as fit in currentHeight are drawn, using the bitmap font height per
        // line.
        visibleLines = currentHeight / BW_height;
        // The last two elements of vector are the summary strings from wrap, not drawable lines.
        final int contador3 = vector.size() - 2;

        vector.elementAt(vector.size() - 1).toString();

        if(contador3 >= visibleLines || markupEnabled){
            for(int i = 0; i < visibleLines && i < contador3; i++){
                if(markupEnabled == true){
                    final int counter = i;
                    final String nextLine = vector.elementAt(i).toString();
                    int newCol = 0;
                    char c = ' ';

                    final int k1 = g.getColor();
                    g.getFont();

                    currentLine = nextLine;

                    if(nextLine.length() != 0){
                        int k = currentLine.indexOf("~");
                        int k2 = currentLine.indexOf("~", k + 1);
                        // colorStack holds the starting color per line index, so a color set by ~c
                        // carries into following lines.
                        if(colorStack.size() == 0){
                            colorStack.addElement(Integer.toString(k1));
                            lastColor = k1;
                        }

                        if(colorStack.size() == counter)
                            colorStack.addElement(Integer.toString(lastColor));

                        if(colorStack.size() >= counter)
                            g.setColor(Integer.parseInt(colorStack.elementAt(counter).toString()));

                        String tmpString;

                        // Text before the first tilde is drawn plainly and its width starts the
                        // pen offset newCol.
                        if(k == -1){
                            // no markup
                            k = 0;
                            drawPlain(nextLine, x, y, g);
                        }
                        else{
                            if(k2 == -1)
                                k2 = currentLine.length();

                            tmpString = currentLine.substring(0, k);
                            c = currentLine.charAt(k + 1);
                            newCol = Fonts.bitmapFont.measureWidth(tmpString);
                            drawPlain(tmpString, x, y, g);
                        }

                        // Each segment runs from one tilde to the next, or to the end of the line.
                        while(k != -1)
                        {
                            switch(c){

                                case 'b':
                                    tmpString = currentLine.substring(k + 2, k2);
                                    tagFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                                    g.setFont(tagFont);
                                    drawPlain(tmpString, x + newCol, y, g);
                                    newCol += Fonts.bitmapFont.measureWidth(tmpString);
                                    break;

                                case 'c':
                                {
                                    // A ~c segment is a # followed by six hex digits and one more
                                    // char; visible text starts ten chars after the tilde.
                                    final int color = Integer.parseInt(currentLine.substring(k + 2, k2).substring(1, 7), 16);
                                    tmpString = currentLine.substring(k + 10, k2);
                                    g.setColor(color);
                                    drawPlain(tmpString, x + newCol, y, g);
                                    newCol += Fonts.bitmapFont.measureWidth(tmpString);
                                    lastColor = color;
                                    break;
                                }

                                // ~d restores the color and font the line started with.
                                case 'd':
                                    tmpString = currentLine.substring(k + 2, k2);
                                    g.setColor(k1);
                                    g.setFont(defaultFont);
                                    drawPlain(tmpString, x + newCol, y, g);
                                    newCol += Fonts.bitmapFont.measureWidth(tmpString);
                                    lastColor = k1;
                                    break;

                                case 'u':
                                case 'l':
                                    tmpString = currentLine.substring(k + 2, k2);
                                    drawPlain(tmpString, x + newCol, y, g);
                                    newCol += Fonts.bitmapFont.measureWidth(tmpString);
                                    break;

                                case 'p':
                                    Integer.parseInt(currentLine.substring(k + 3, k + 6));
                                    break;

                                default:
                                    break;
                            }
                            k = currentLine.indexOf("~", k + 1);
                            c = currentLine.charAt(k + 1);
                            k2 = currentLine.indexOf("~", k + 1);
                            if(k2 == -1)
                                k2 = currentLine.length();
                        }
                        // Graphics color is restored after each line so later drawing is
                        // unaffected.
                        g.setColor(k1);
                    }

                    if(colorStack.size() == counter)
                        colorStack.addElement(Integer.toString(lastColor));

                }else if(markupEnabled == false){
                    drawPlain(vector.elementAt(i).toString(), x, y, g);
                }
                y += BW_height;
            }

        }else{
            for(int i = 0; i < contador3; i++)
            {
                drawPlain(vector.elementAt(i).toString(), x, y, g);
                y += BW_height;
            }

        }
        // The font is always reset to defaultFont on exit.
        g.setFont(defaultFont);
    }
}
