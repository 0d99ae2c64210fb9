import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font drawn from a glyph sheet: one row of equal cells for the characters 32 to 126. The
 * cells of < = > { | hold the fractions 1/2 1/4 3/4 1/3 2/3.
 */
public class GameFont {
    private static final int FIRST_CHAR = 32;
    private static final int CHAR_COUNT = 95;
    
    private Image sheet;
    private int cellWidth;
    private int cellHeight;
    
    public GameFont(String name) {
        sheet = ResourceUtil.loadImage(name + ".png");
        // Integer division, so pixels left over at the right edge of the sheet are never drawn; a
        // 665-pixel sheet gives 7-pixel cells.
        cellWidth = sheet.getWidth() / CHAR_COUNT;
        cellHeight = sheet.getHeight();
    }
    
    public int getHeight() {
        return cellHeight;
    }
    
    public int stringWidth(String text) {
        // Every character counts one cell, including those drawn as blanks, so this matches the x
        // positions drawString uses.
        return text.length() * cellWidth;
    }
    
    /**
     * Draws the text with its top-left corner at x, y. Characters outside the sheet are drawn as
     * blanks.
     */
    public void drawString(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            // 'A' (65) maps to cell 33; a newline or any code above 126 falls outside 0 to 94 and
            // only leaves a gap.
            int cell = text.charAt(i) - FIRST_CHAR;
            
            if (cell >= 0 && cell < CHAR_COUNT) {
                g.drawRegion(sheet, cell * cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE,
                        x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Returns the text with a newline wherever a line would grow wider than width. Breaks fall
     * between words; a word wider than a line is broken between characters. Existing newlines are
     * kept.
     */
    public String wrapText(String text, int width) {
        // At least one character per line, so the splitting loop below always shortens the word;
        // 63 pixels of 7-pixel cells give 9.
        int perLine = Math.max(1, width / cellWidth);
        StringBuffer result = new StringBuffer();
        int lineLength = 0;
        int start = 0;
        
        // Runs once more at start == length so the text after the last separator is written, even
        // when it is empty.
        while (start <= text.length()) {
            int end = start;
            
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(start, end);
            
            // A word after another on the same line is joined by a space, or moves to a new line.
            if (lineLength > 0) {
                // The 1 is the joining space: "one two" (7) plus "three" needs 13 of 9 and goes to
                // a new line.
                if (lineLength + 1 + word.length() > perLine) {
                    result.append('\n');
                    lineLength = 0;
                } else {
                    result.append(' ');
                    lineLength++;
                }
            }
            // The last piece, shorter than a line, stays on its line and its length is counted
            // below.
            while (word.length() > perLine) {
                result.append(word.substring(0, perLine)).append('\n');
                word = word.substring(perLine);
            }
            result.append(word);
            lineLength += word.length();
            
            // A newline in the text starts the next word on a fresh line with no leading space.
            if (end < text.length() && text.charAt(end) == '\n') {
                result.append('\n');
                lineLength = 0;
            }
            start = end + 1;
        }
        return result.toString();
    }
    
    /**
     * The lines of wrapText, as an array.
     */
    public String[] wrapLines(String text, int width) {
        Vector lines = ResourceUtil.split("\n", wrapText(text, width));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
