import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font: one type of a .fnt file, whose glyphs are frames of the BitmapFont handed in.
 * Text is drawn line by line, split at '\n', with the MIDP anchors (VCENTER included). The
 * boolean that drawText, charWidth and getTextWidth take has no effect on the result.
 */
public class TextFormatter {

    public int spacing;
    public int ascent;

    private final BitmapFont glyphs;
    private final int firstFrame;
    private final int lineHeight;
    private final int height;
    // the listed characters; the i-th is frame firstFrame + i of glyphs
    private final String chars;

    /**
     * Reads byte typeCount, typeCount x {short firstFrame; byte spacing; byte lineHeight;
     * byte ascent}, then short charCount and the chars; only the given type is kept.
     */
    public TextFormatter(InputStream fnt, BitmapFont glyphs, int type) throws IOException {
        DataInputStream in = new DataInputStream(fnt);
        int types = in.readByte();
        int first = 0;
        int line = 0;
        for (int t = 0; t < types; t++) {
            int f = in.readShort();
            int s = in.readByte();
            int l = in.readByte();
            int a = in.readByte();
            if (t == type) {
                first = f;
                spacing = s;
                line = l;
                ascent = a;
            }
        }
        StringBuffer list = new StringBuffer();
        for (int n = in.readShort(); n > 0; n--) {
            list.append(in.readChar());
        }
        this.glyphs = glyphs;
        this.firstFrame = first;
        this.lineHeight = line;
        this.chars = list.toString();
        glyphs.frame = first;
        this.height = glyphs.getHeight();
    }

    /** Height of the glyphs. */
    public int getHeight() {
        return height;
    }

    /** Distance from one line's top to the next. */
    public int getLineHeight() {
        return lineHeight;
    }

    /** Draws c with its top-left corner at x, y and returns its glyph width; 0 for an unlisted char. */
    public int drawChar(char c, int x, int y, Graphics g) {
        int i = chars.indexOf(c);
        if (i < 0) {
            return 0;
        }
        glyphs.frame = firstFrame + i;
        glyphs.draw(x, y, g);
        return glyphs.getWidth();
    }

    /** The glyph width plus the spacing after it; 0 for an unlisted char such as '\n'. */
    public int charWidth(char c, boolean b) {
        int i = chars.indexOf(c);
        if (i < 0) {
            return 0;
        }
        glyphs.frame = firstFrame + i;
        return glyphs.getWidth() + spacing;
    }

    private int lineWidth(StringBuffer s, int from, int to) {
        int w = 0;
        for (int i = from; i < to; i++) {
            w += charWidth(s.charAt(i), false);
        }
        return w > 0 ? w - spacing : 0;
    }

    private static int lineEnd(StringBuffer s, int from) {
        while (from < s.length() && s.charAt(from) != '\n') {
            from++;
        }
        return from;
    }

    /** Width of the widest line. */
    public int getTextWidth(StringBuffer s, boolean b) {
        int widest = 0;
        for (int from = 0; from <= s.length(); from = lineEnd(s, from) + 1) {
            widest = Math.max(widest, lineWidth(s, from, lineEnd(s, from)));
        }
        return widest;
    }

    /**
     * Draws the lines of s; anchor places the whole block: HCENTER or RIGHT align each line on x,
     * VCENTER or BOTTOM put the block's middle or bottom on y.
     */
    public void drawText(StringBuffer s, boolean b, int x, int y, int anchor, Graphics g) {
        int lines = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n') {
                lines++;
            }
        }
        int blockHeight = (lines - 1) * lineHeight + height;
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= blockHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= blockHeight;
        }
        for (int from = 0; from <= s.length(); from = lineEnd(s, from) + 1) {
            int to = lineEnd(s, from);
            int cx = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                cx -= lineWidth(s, from, to) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                cx -= lineWidth(s, from, to);
            }
            for (int i = from; i < to; i++) {
                int w = drawChar(s.charAt(i), cx, y, g);
                if (w > 0) {
                    cx += w + spacing;
                }
            }
            y += lineHeight;
        }
    }

    /**
     * Breaks s in place so that no line is wider than width: at the last space that fits, or
     * inside a word that has none. Existing breaks stay, so wrapping twice changes nothing.
     */
    public void wrapText(StringBuffer s, int width) {
        int start = 0;
        int space = -1;
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                start = i + 1;
                space = -1;
                w = 0;
                continue;
            }
            if (c == ' ') {
                space = i;
            }
            w += charWidth(c, false);
            if (w - spacing > width && i > start) {
                int brk = i;
                if (space > start) {
                    brk = space;
                    s.setCharAt(space, '\n');
                } else {
                    s.insert(i, '\n');
                }
                // the next turn reads the new break and starts measuring the line after it
                i = brk - 1;
            }
        }
    }

    /** Wraps s in place as wrapText does and returns its number of lines. */
    public int countLines(StringBuffer s, int width) {
        wrapText(s, width);
        int lines = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    /** A copy of pattern with each {n} replaced by args[n]. */
    public static StringBuffer format(StringBuffer pattern, StringBuffer[] args) {
        StringBuffer out = new StringBuffer(pattern.length() + 16);
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int end = i + 1;
            int n = 0;
            while (c == '{' && end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                n = 10 * n + pattern.charAt(end++) - '0';
            }
            if (end > i + 1 && end < pattern.length() && pattern.charAt(end) == '}' && n < args.length) {
                out.append(args[n]);
                i = end;
            } else {
                out.append(c);
            }
        }
        return out;
    }
}
