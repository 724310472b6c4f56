import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one named file out of a resource archive. The archive is a run of entries, each
 * {writeUTF name; writeInt length; length bytes}; the stream ends where the entry ends.
 */
public class PakInputStream extends InputStream {

    private final DataInputStream in;
    private int left;

    /** Throws IOException when the archive is missing or holds no entry of that name. */
    public PakInputStream(InputStream pak, String name) throws IOException {
        if (pak == null) {
            throw new IOException("no archive for " + name);
        }
        in = new DataInputStream(pak);
        // Reading past the last entry throws EOFException, which tells the caller it is not there.
        while (true) {
            String entry = in.readUTF();
            int length = in.readInt();
            if (entry.equals(name)) {
                left = length;
                return;
            }
            while (length > 0) {
                int skipped = in.skipBytes(length);
                if (skipped <= 0) {
                    throw new EOFException(name);
                }
                length -= skipped;
            }
        }
    }

    public int read() throws IOException {
        if (left <= 0) {
            return -1;
        }
        left--;
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (left <= 0) {
            return -1;
        }
        int n = in.read(b, off, Math.min(len, left));
        if (n > 0) {
            left -= n;
        }
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
