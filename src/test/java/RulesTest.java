/*
 * Checks formats and text rules directly, without key presses. FormItem must write a menu back
 * exactly as it read it. loadTexts turns the two characters backslash and n into a newline.
 * TextFormatter wraps a buffer in place. PakInputStream positions its stream at a named entry.
 * Phone.start runs first wherever the menu, texts or font of the running program are used; the
 * archive test needs none of them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The formats and text rules the screens rest on: menus, texts, wrapping, the archive. */
public class RulesTest {

    /**
     * The stream is written field by field, in the order FormItem.read consumes it. Each writeUTF
     * adds a two-byte length before the text. The test only needs read followed by write to return
     * the same bytes, so a change to either method's order must be mirrored here.
     */
    static byte[] menuOfEveryType() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(b);
        w.writeByte(4);
        w.writeInt(0);
        w.writeUTF("Root");
        w.writeUTF("Back");
        w.writeUTF("");
        w.writeInt(-1);
        w.writeByte(5);
        w.writeByte(0);
        w.writeInt(-1);
        w.writeUTF("Play");
        w.writeInt(0);
        w.writeByte(1);
        w.writeInt(2);
        w.writeUTF("Sound");
        w.writeByte(2);
        w.writeByte(1);
        w.writeUTF("On");
        w.writeInt(2);
        w.writeUTF("Off");
        w.writeInt(3);
        w.writeByte(2);
        w.writeInt(-1);
        w.writeUTF("Name");
        w.writeByte(1);
        w.writeBoolean(false);
        w.writeByte(3);
        w.writeInt(-1);
        w.writeUTF("About");
        w.writeUTF("Back");
        w.writeUTF("Menu");
        w.writeInt(14);
        w.writeUTF("A text");
        w.writeByte(4);
        w.writeInt(8);
        w.writeUTF("Sub");
        w.writeUTF("Back");
        w.writeUTF("");
        w.writeInt(-1);
        w.writeByte(0);
        return b.toByteArray();
    }

    @Test
    public void aMenuOfEveryItemTypeWritesBackAsItWasRead() throws Exception {
        Phone.start();
        byte[] data = menuOfEveryType();
        FormItem root = new FormItem(null);
        // The root gets the live menu as its view before reading.
        root.setView(Phone.menu());
        root.read(new DataInputStream(new ByteArrayInputStream(data)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        root.write(new DataOutputStream(out));
        assertArrayEquals(data, out.toByteArray());
        // Child 1's selected value must come out as 3 after the read.
        assertEquals(3, ((FormItem[]) Phone.get(root, "children"))[1].getSelectedValue());
        // The first byte becomes 9, a type FormItem.read must reject with IOException. Reaching
        // the empty catch is the passing path.
        data[0] = 9;
        try {
            new FormItem(null).read(new DataInputStream(new ByteArrayInputStream(data)));
            fail("an unknown type is a parse error");
        } catch (IOException e) {
        }
    }

    @Test
    public void textsTurnBackslashNIntoALineBreak() throws Exception {
        Phone.start();
        // The file must hold 102 texts. Entries 99 and 27 check the line break and that
        // placeholders pass through unchanged.
        StringBuffer[] t = PokerGameScreen.loadTexts("TableTexts.dat");
        assertEquals(102, t.length);
        assertEquals("You are out of chips.\nBuy in again?", t[99].toString());
        assertEquals("{0} wins ${1} with {2}.", t[27].toString());
    }

    @Test
    public void wrappingBreaksAtSpacesOrInsideLongWordsAndCountsLines() throws Exception {
        Phone.start();
        TextFormatter f = PokerGameScreen.smallFont;
        StringBuffer s = new StringBuffer("one two three four five six seven");
        // The width is exactly that of "one two three". countLines returns 3 and also rewrites s
        // with newlines, as the next assertion shows.
        int width = f.getTextWidth(new StringBuffer("one two three"), false);
        assertEquals(3, f.countLines(s, width));
        assertEquals("one two three\nfour five six\nseven", s.toString());
        // Wrapping text that is already wrapped must leave it unchanged.
        f.wrapText(s, width);
        assertEquals("wrapping twice changes nothing", "one two three\nfour five six\nseven", s.toString());
        StringBuffer word = new StringBuffer("abcdefghij");
        // A word wider than the width is broken inside it, after the longest part that fits:
        // "abcde" and then "fghij".
        f.wrapText(word, f.getTextWidth(new StringBuffer("abcde"), false));
        assertEquals("abcde\nfghij", word.toString());
        // Each {n} is replaced by argument n; the "$" before {1} stays as it is.
        assertEquals("Bob wins $5 with Pair.", TextFormatter.format(new StringBuffer("{0} wins ${1} with {2}."),
                new StringBuffer[] { new StringBuffer("Bob"), new StringBuffer("5"), new StringBuffer("Pair") }).toString());
    }

    @Test
    public void theArchiveFindsAnEntryAndRefusesAMissingOne() throws Exception {
        // Each entry is a UTF name, an int length, then that many bytes. b.dat is last, so its -1
        // is also the end of the underlying stream.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(b);
        w.writeUTF("a.dat");
        w.writeInt(3);
        w.write(new byte[] { 1, 2, 3 });
        w.writeUTF("b.dat");
        w.writeInt(2);
        w.write(new byte[] { 7, 8 });
        PakInputStream in = new PakInputStream(new ByteArrayInputStream(b.toByteArray()), "b.dat");
        assertEquals(7, in.read());
        assertEquals(8, in.read());
        assertEquals(-1, in.read());
        try {
            // A name that isn't in the archive makes the constructor throw IOException.
            new PakInputStream(new ByteArrayInputStream(b.toByteArray()), "c.dat");
            fail("no such entry");
        } catch (IOException e) {
            // refused
        }
    }
}
