/**
 * Keeps a stack of up to 50 reusable objects carrying game fields. initPool must run first to fill
 * it; obtain pops the top object and sets its id, and release pushes an object back. poolTop
 * indexes the top filled slot and is -1 when the stack is empty.
 */
public final class PooledObject {

    private static int poolTop;
    private static PooledObject[] pool;
    public int id;
    public byte status;
    public byte rank;
    public byte handRank;
    public byte position;
    public int x;
    public int handNumber;
    public int toCall;
    public int minRaise;
    public String label;
    public String text;

    public PooledObject(int id) {
        this.id = id;
    }

    public static final void initPool() {
        pool = null;
        PokerGameScreen.collectGarbage();
        pool = new PooledObject[50];
        for (int i = 0; i < 50; i++) {
            pool[i] = new PooledObject(-1);
        }
        poolTop = 49;
    }

    /**
     * Returns null when the pool is empty.
     */
    public static final PooledObject obtain(int id) {
        PooledObject ret = null;
        if (poolTop >= 0) {
            ret = pool[poolTop];
            pool[poolTop--] = null;
            ret.id = id;
        }
        return ret;
    }

    /**
     * An object released while the pool is full is not stored.
     */
    public static final void release(PooledObject obj) {
        if (poolTop < 49) {
            pool[++poolTop] = obj;
        }
    }
}
