import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A graphics sheet (.gfx): one PNG and a list of frames, each a region of it. The current frame,
 * set through frame, is the one drawn and measured.
 */
public class BitmapFont {

    public int frame;

    // x, y, width, height of each frame, four entries per frame
    private final short[] regions;
    private final Image sheet;

    /** Reads short frameCount, frameCount x {x, y, w, h} as shorts, then int pngLength and the PNG. */
    public BitmapFont(DataInputStream in) throws IOException {
        int n = in.readShort();
        regions = new short[4 * n];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = in.readShort();
        }
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        sheet = Image.createImage(png, 0, png.length);
    }

    /** Draws the current frame with its top-left corner at x, y. */
    public void draw(int x, int y, Graphics g) {
        int i = 4 * frame;
        if (regions[i + 2] > 0 && regions[i + 3] > 0) {
            g.drawRegion(sheet, regions[i], regions[i + 1], regions[i + 2], regions[i + 3],
                    Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public int getWidth() {
        return regions[4 * frame + 2];
    }

    public int getHeight() {
        return regions[4 * frame + 3];
    }
}
