import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * The offline table: the dealer and the computer players of a tournament that goes on until one
 * player holds all the chips. The dealer reads the GameState once the events it sent have been
 * handled, decides the next step and feeds it to enqueueEvent, paced so the table's animations can
 * show each one. Table types 0 to 3 seat 2, 4, 6 or 10 players; the buy-in level sets the stacks
 * and blinds. OfflineTableTexts: 0..8 the computer players' names, 9 "out of chips", 10 "won the
 * tournament", 11 the new blinds.
 */
public final class OptionsHost extends PokerCanvas {

    private static final int[][] SEATS = { { 0, 5 }, { 0, 2, 5, 7 }, { 0, 1, 3, 5, 6, 8 },
            { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 } };
    private static final int[] STACKS = { 1000, 5000 };
    private static final int[] BLINDS = { 20, 100 };
    /** The blinds double every this many hands. */
    private static final int BLIND_HANDS = 10;

    private static final int SETUP = 0;
    private static final int NEW_HAND = 1;
    private static final int BLINDS_DUE = 2;
    private static final int DEAL = 3;
    private static final int BET = 4;
    private static final int COLLECT = 5;
    private static final int STREET = 6;
    private static final int SHOWDOWN = 7;
    private static final int PAYOUT = 8;
    private static final int AFTER = 9;
    private static final int END = 10;
    private static final int LEFT = 11;

    private int tableType;
    private int stakeLevel;
    private final StringBuffer[] texts;
    private final Random random = new Random();
    private int step = SETUP;
    private int seatIndex;
    private long nextTime;
    /** Events sent and not yet handled by tick. */
    private int queued;
    private final int[] deck = new int[52];
    private int deckPos;
    private final int[][] hands = new int[10][2];
    private boolean turnStarted;
    private long turnStart;
    private PooledObject lastSent;
    private int humanAction;
    private int humanAmount;
    private boolean autoPlay;
    private long startTime = System.currentTimeMillis();
    private int secondsBefore;

    public OptionsHost(int tableType, int stakeLevel, StringBuffer[] texts) {
        this.tableType = tableType;
        this.stakeLevel = stakeLevel;
        this.texts = texts;
    }

    /** Goes on with the saved game: the table type, buy-in and time played come from its record. */
    public final void start() {
        step = NEW_HAND;
        pause(1500);
        byte[] data = PokerGameScreen.loadRecord("OFFLINEPOKERGAME");
        if (data != null) {
            try {
                DataInputStream r = new DataInputStream(new ByteArrayInputStream(data));
                tableType = r.readByte();
                stakeLevel = r.readByte();
                secondsBefore = r.readInt();
            } catch (IOException e) {
            }
        }
    }

    public final boolean isHumanTurn() {
        return false;
    }

    /** The time the player has to act while the action timer is on. */
    public final long getTurnTime() {
        return 20000L;
    }

    /** True once the timer has acted for the player in this hand. */
    public final boolean isAutoPlay() {
        return autoPlay;
    }

    /** The seat picker never shows offline: the player is seated from the start. */
    public final void submitSeat(int seat) {
    }

    /** A bet or raise putting amount in. */
    public final void submitRaise(int amount) {
        humanAction = 3;
        humanAmount = amount;
    }

    /** 1 folds, 2 checks or calls. */
    public final void submitAction(int action) {
        humanAction = action;
    }

    /** Asks whether to leave the table. */
    public final void confirmLeave() {
        controlPanel.setMode(13);
    }

    /** Leaves the table: the player's seat leaves through the event that ends the game here. */
    public final void leaveTable() {
        send(13, gameState.mySeat, 0);
    }

    /** The player's seat leaves: a game still going is saved, one that has ended is deleted. */
    public final void onLeave() {
        if (step == END) {
            deleteSaved();
        } else {
            save();
        }
        step = LEFT;
    }

    /** Seconds played in this game, over every sitting. */
    private int seconds() {
        return secondsBefore + (int) ((System.currentTimeMillis() - startTime) / 1000L);
    }

    private void save() {
        try {
            ByteArrayOutputStream state = new ByteArrayOutputStream();
            gameState.write(new DataOutputStream(state));
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            DataOutputStream w = new DataOutputStream(info);
            w.writeByte(tableType);
            w.writeByte(stakeLevel);
            w.writeInt(seconds());
            PokerGameScreen.saveRecord("GAMESTATE", state.toByteArray());
            PokerGameScreen.saveRecord("OFFLINEPOKERGAME", info.toByteArray());
        } catch (IOException e) {
        }
    }

    private static void deleteSaved() {
        try {
            RecordStore.deleteRecordStore("OFFLINEPOKERGAME");
        } catch (Exception e) {
        }
        try {
            RecordStore.deleteRecordStore("GAMESTATE");
        } catch (Exception e) {
        }
    }

    private void send(int id, int seat, int x) {
        PooledObject e = PooledObject.obtain(id);
        e.status = 0;
        e.rank = (byte) seat;
        e.handRank = -1;
        e.position = 0;
        e.x = x;
        e.handNumber = e.toCall = e.minRaise = 0;
        e.label = e.text = null;
        enqueueEvent(e);
        lastSent = e;
        queued++;
    }

    private void sendText(int id, int seat, String text) {
        send(id, seat, 0);
        lastSent.label = lastSent.text = text;
    }

    /** Runs the table, then the dealer once everything it sent has been shown. */
    public final void tick() {
        if (queued > 0 && !tableView.isMoving()) {
            queued--;
        }
        super.tick();
        if (queued == 0 && step != LEFT && !tableView.isMoving() && System.currentTimeMillis() >= nextTime) {
            deal();
        }
    }

    private void pause(long ms) {
        nextTime = System.currentTimeMillis() + ms;
    }

    private void deal() {
        GameState gs = gameState;
        switch (step) {
            case SETUP: {
                int[] seats = SEATS[tableType];
                if (seatIndex < seats.length) {
                    int s = seats[seatIndex];
                    if (s != gs.mySeat) {
                        gs.setPlayerName(s, texts[seatIndex - 1]);
                    }
                    send(25, s, STACKS[stakeLevel]);
                    send(4, s, 0);
                    seatIndex++;
                    pause(250);
                } else {
                    gs.raiseStep = BLINDS[stakeLevel] / 2;
                    send(21, 0, BLINDS[stakeLevel]);
                    step = NEW_HAND;
                    pause(800);
                }
                break;
            }
            case NEW_HAND: {
                int hand = gs.dealtCount + 1;
                if (hand > 1 && (hand - 1) % BLIND_HANDS == 0) {
                    int bb = gs.bigBlind * 2;
                    send(21, 0, bb);
                    sendText(10, 0, TextFormatter.format(texts[11], new StringBuffer[] {
                        PokerGameScreen.formatValue(bb / 2), PokerGameScreen.formatValue(bb) }).toString());
                }
                shuffle();
                autoPlay = false;
                send(6, 0, 0);
                lastSent.handNumber = hand;
                step = BLINDS_DUE;
                seatIndex = 0;
                pause(600);
                break;
            }
            case BLINDS_DUE: {
                send(8, gs.turnSeat, seatIndex == 0 ? gs.bigBlind / 2 : gs.bigBlind);
                if (++seatIndex == 2) {
                    step = DEAL;
                }
                pause(400);
                break;
            }
            case DEAL: {
                for (int i = 0; i < 2; i++) {
                    for (int k = 1; k <= 10; k++) {
                        int s = (gs.dealerSeat + k) % 10;
                        if (gs.isActive(s)) {
                            hands[s][i] = deck[deckPos++];
                            send(9, 0, 0);
                            lastSent.position = (byte) (s * 2 + i);
                            lastSent.rank = (byte) (s == gs.mySeat ? hands[s][i] : -1);
                        }
                    }
                }
                step = BET;
                turnStarted = false;
                pause(300);
                break;
            }
            case BET:
                bet(gs);
                break;
            case COLLECT: {
                send(12, 0, 0);
                if (gs.countInHand(false) < 2) {
                    step = PAYOUT;
                } else if (gs.communityCount == 5) {
                    step = SHOWDOWN;
                } else {
                    step = STREET;
                }
                pause(300);
                break;
            }
            case STREET: {
                int n = gs.communityCount == 0 ? 3 : 1;
                for (int i = 0; i < n; i++) {
                    send(9, 0, 0);
                    lastSent.position = (byte) (20 + gs.communityCount + i);
                    lastSent.rank = (byte) deck[deckPos++];
                }
                send(7, 0, 0);
                step = BET;
                turnStarted = false;
                pause(gs.countInHand(true) < 2 ? 1200 : 500);
                break;
            }
            case SHOWDOWN: {
                for (int s = 0; s < 10; s++) {
                    if (gs.isActive(s) && s != gs.mySeat) {
                        for (int i = 0; i < 2; i++) {
                            send(9, 0, 0);
                            lastSent.position = (byte) (s * 2 + i);
                            lastSent.rank = (byte) hands[s][i];
                        }
                    }
                }
                step = PAYOUT;
                pause(1500);
                break;
            }
            case PAYOUT: {
                payout(gs);
                step = AFTER;
                pause(2500);
                break;
            }
            case AFTER: {
                int left = 0;
                for (int s = 0; s < 10; s++) {
                    if (gs.isSeated(s) && gs.chipsOf(s) == 0 && s != gs.mySeat) {
                        send(13, s, 0);
                    } else if (gs.isEnabled(s)) {
                        left++;
                    }
                }
                if (gs.chipsOf(gs.mySeat) == 0) {
                    sendText(10, 0, texts[9].toString());
                    step = END;
                } else if (left == 1) {
                    // A started minute counts, so a win in under a minute is not taken for no time at all.
                    PokerGameScreen.recordTournamentStat((seconds() + 59) / 60, tableType);
                    sendText(10, 0, texts[10].toString());
                    step = END;
                } else {
                    step = NEW_HAND;
                }
                pause(step == END ? 4000 : 1500);
                break;
            }
            case END:
                send(13, gs.mySeat, 0);
                break;
        }
    }

    /** One turn of the betting round: start it, then act for a computer player or the player. */
    private void bet(GameState gs) {
        if (gs.isRoundOver()) {
            step = COLLECT;
            return;
        }
        int s = gs.turnSeat;
        if (s < 0) {
            step = COLLECT;
            return;
        }
        if (!turnStarted) {
            turnStarted = true;
            send(1, s, 0);
            if (s == gs.mySeat) {
                int raise = gs.chipsOf(s) > gs.toCall(s) ? gs.minRaise(s) : 0;
                send(11, s, 0);
                lastSent.toCall = gs.toCall(s);
                lastSent.minRaise = raise;
                humanAction = 0;
                turnStart = System.currentTimeMillis();
            } else {
                pause(700);
            }
            return;
        }
        if (s == gs.mySeat) {
            if (humanAction == 0) {
                if (!PokerGameScreen.settings[4] || System.currentTimeMillis() - turnStart < getTurnTime()) {
                    return;
                }
                autoPlay = true;
                humanAction = gs.toCall(s) == 0 ? 2 : 1;
            }
            act(gs, s, humanAction, humanAction == 3 ? humanAmount : gs.toCall(s));
            humanAction = 0;
        } else {
            decide(gs, s);
        }
        turnStarted = false;
        pause(400);
    }

    /** kind 1 folds, 2 checks or calls, 3 bets or raises amount. */
    private void act(GameState gs, int s, int kind, int amount) {
        if (kind == 1) {
            send(17, s, 0);
        } else if (kind == 3 || gs.toCall(s) > 0) {
            send(8, s, kind == 3 ? amount : gs.toCall(s));
        } else {
            StringBuffer m = new StringBuffer(gs.playerName(s).toString());
            m.append(':');
            sendText(20, s, m.toString());
        }
    }

    /** A computer player decides from its own cards and what it costs to go on. */
    private void decide(GameState gs, int s) {
        int strength = strength(gs, s) + random.nextInt(25);
        int toCall = gs.toCall(s);
        int stack = gs.chipsOf(s);
        int unit = Math.max(1, gs.raiseStep);
        if (strength > 80 && stack > toCall) {
            int amount = Math.max(gs.minRaise(s), toCall + gs.getPot() / 2);
            amount = Math.min(stack, amount - amount % unit);
            act(gs, s, 3, Math.max(amount, gs.minRaise(s)));
        } else if (toCall == 0 || strength > 45 || (toCall <= gs.bigBlind && strength > 25)) {
            act(gs, s, 2, 0);
        } else {
            act(gs, s, 1, 0);
        }
    }

    /** About 0..100: a pair or better and high cards count before the flop, the hand after it. */
    private int strength(GameState gs, int s) {
        int score = PokerCanvas.evaluateHand(hands[s], gs.boardCards, gs.communityCount);
        int category = score >> 20;
        int top = score >> 16 & 0xF;
        if (gs.communityCount == 0) {
            if (category > 0) {
                return 50 + top * 3;
            }
            return top * 3 + (score >> 12 & 0xF) * 2 + (hands[s][0] / 13 == hands[s][1] / 13 ? 8 : 0);
        }
        return category * 20 + top * 2;
    }

    /** The pot goes to the last player left, or is split by the hands shown. */
    private void payout(GameState gs) {
        int[] scores = new int[10];
        for (int s = 0; s < 10; s++) {
            if (gs.isActive(s) && gs.countInHand(false) == 1) {
                send(14, s, gs.totalBets());
                return;
            }
            scores[s] = gs.isActive(s) ? PokerCanvas.evaluateHand(hands[s], gs.boardCards, 5) : -1;
        }
        int[] won = gs.splitPots(scores);
        for (int s = 0; s < 10; s++) {
            if (won[s] > 0) {
                send(14, s, won[s]);
                lastSent.handRank = (byte) (scores[s] >> 20);
            }
        }
    }

    private void shuffle() {
        for (int i = 0; i < 52; i++) {
            deck[i] = i;
        }
        for (int i = 51; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
        }
        deckPos = 0;
    }
}
