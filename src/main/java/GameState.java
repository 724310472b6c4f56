import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The table's state: seats, stacks, the hand's cards, bets and pots, and whose turn it is. The
 * canvas changes it only while it handles the dealer's events, so what the views draw is always
 * what the events have shown so far. Amounts are in cents; bets are what a seat puts in now, not
 * the total it raises to.
 */
public final class GameState {

    public int mySeat;
    /** Seat to act, -1 when nobody can. */
    public int turnSeat = -1;
    /** Seat of the dealer button, -1 before the first hand. */
    public int dealerSeat = -1;
    public int bigBlind;
    public int communityCount;
    /** The player's own two cards; -2 is a card not dealt. */
    public int[] holeCards;
    public int[] boardCards = { -2, -2, -2, -2, -2 };
    public int lastAction = -1;
    /** A free seat may be taken up to this hand number. */
    public int dealLimit;
    /** Hands dealt so far, which is also the number of the current hand. */
    public int dealtCount;
    public int playerCount;
    /** The free seat offered to a player who has none. */
    public int pendingSeat = -1;
    /** What the player must put in to call, set when the player's turn starts. */
    public int callAmount;
    /** The most a raise may reach, -1 for no cap (no-limit). */
    public int raiseCap = -1;
    /** What a raise may add beyond the call; 0 leaves only the minimum raise. */
    public int raiseLimit;
    /** The chip unit: amounts in the raise editor are multiples of it. */
    public int raiseStep;
    /** Chips in side pots, beyond what an all-in player can win. */
    public int sidePot;

    private final int seats;
    private final StringBuffer[] names;
    private final boolean[] seated;
    private final boolean[] out;
    private final boolean[] inHand;
    private final boolean[] active;
    private final boolean[] acted;
    private final int[] stacks;
    private final int[] bets;
    private final int[] totals;
    private final int[] payouts;
    private final int[][] cards;
    private int pot;
    private int currentBet;
    private int lastRaise;
    private int blindsDue;
    private boolean showdown;
    private boolean handRunning;

    public GameState(StringBuffer myName, int mySeat, int dealLimit, int seatCount, int bigBlind) {
        this.seats = seatCount;
        this.mySeat = mySeat;
        this.dealLimit = dealLimit;
        this.bigBlind = bigBlind;
        this.raiseStep = bigBlind / 2;
        names = new StringBuffer[seatCount];
        seated = new boolean[seatCount];
        out = new boolean[seatCount];
        inHand = new boolean[seatCount];
        active = new boolean[seatCount];
        acted = new boolean[seatCount];
        stacks = new int[seatCount];
        bets = new int[seatCount];
        totals = new int[seatCount];
        payouts = new int[seatCount];
        cards = new int[seatCount][2];
        for (int i = 0; i < seatCount; i++) {
            cards[i][0] = cards[i][1] = -2;
        }
        names[mySeat] = myName;
        holeCards = cards[mySeat];
    }

    // ── Seats ──

    public final void setPlayerName(int seat, StringBuffer name) {
        names[seat] = name;
    }

    public final StringBuffer playerName(int seat) {
        return names[seat];
    }

    /** Seats a player with the given stack. */
    public final void setSeatValue(int seat, int chips) {
        seated[seat] = true;
        stacks[seat] = chips;
        countPlayers();
    }

    public final void removePlayer(int seat) {
        seated[seat] = false;
        active[seat] = false;
        stacks[seat] = 0;
        countPlayers();
    }

    public final void sitOut(int seat) {
        out[seat] = true;
    }

    public final void dealIn(int seat) {
        out[seat] = false;
    }

    public final void setActive(int seat, boolean a) {
        active[seat] = a;
    }

    public final boolean isSeated(int seat) {
        return seated[seat];
    }

    public final boolean isActive(int seat) {
        return active[seat];
    }

    /** A seat can play when it has chips. */
    public final boolean isEnabled(int seat) {
        return seated[seat] && stacks[seat] > 0;
    }

    /** Fewer than two players with chips are left, so no hand can be dealt. */
    public final boolean isBankrupt() {
        return playerCount < 2;
    }

    public final int chipsOf(int seat) {
        return stacks[seat];
    }

    private void countPlayers() {
        playerCount = 0;
        for (int i = 0; i < seats; i++) {
            if (isEnabled(i)) {
                playerCount++;
            }
        }
    }

    private int nextSeat(int from, boolean canBet) {
        for (int k = 1; k <= seats; k++) {
            int s = (from + k + seats) % seats;
            if (canBet ? active[s] && stacks[s] > 0 : isEnabled(s) && !out[s]) {
                return s;
            }
        }
        return -1;
    }

    // ── The hand ──

    /** Clears the hand: cards, bets, pots and payouts. */
    public final void reset() {
        for (int i = 0; i < seats; i++) {
            cards[i][0] = cards[i][1] = -2;
            bets[i] = totals[i] = payouts[i] = 0;
            inHand[i] = active[i] = acted[i] = false;
        }
        for (int i = 0; i < 5; i++) {
            boardCards[i] = -2;
        }
        communityCount = 0;
        pot = sidePot = currentBet = 0;
        showdown = handRunning = false;
        turnSeat = -1;
    }

    /** Moves the dealer button on to the next player who takes part. */
    public final void nextHand() {
        dealerSeat = nextSeat(dealerSeat, false);
    }

    /**
     * Starts hand handNo: the button moves on, every player with chips who is not sitting out is
     * dealt in, and the turn goes to the small blind (the button itself when two play).
     */
    public final void startHand(int handNo) {
        dealtCount = handNo;
        reset();
        nextHand();
        countPlayers();
        int players = 0;
        for (int i = 0; i < seats; i++) {
            if (isEnabled(i) && !out[i]) {
                inHand[i] = active[i] = true;
                players++;
            }
        }
        handRunning = true;
        lastRaise = bigBlind;
        blindsDue = 2;
        turnSeat = players == 2 ? dealerSeat : nextSeat(dealerSeat, true);
    }

    /**
     * A seat puts chips in (a blind, call, bet or raise); a stack too short goes all in. The two
     * blinds do not count as acting, so the big blind may still raise.
     */
    public final void settle(int seat, int amount) {
        if (amount > stacks[seat]) {
            amount = stacks[seat];
        }
        stacks[seat] -= amount;
        bets[seat] += amount;
        totals[seat] += amount;
        if (bets[seat] > currentBet) {
            if (blindsDue == 0) {
                lastRaise = Math.max(lastRaise, bets[seat] - currentBet);
                for (int i = 0; i < seats; i++) {
                    acted[i] = false;
                }
            }
            currentBet = bets[seat];
        }
        if (blindsDue > 0) {
            blindsDue--;
        } else {
            acted[seat] = true;
        }
        turnSeat = nextSeat(seat, true);
    }

    /** The seat to act puts amount in. */
    public final void raise(int amount) {
        settle(turnSeat, amount);
    }

    /** A seat checks: it has acted and the turn passes on. */
    public final void setMessage(int seat, StringBuffer msg) {
        acted[seat] = true;
        turnSeat = nextSeat(seat, true);
    }

    public final void fold(int seat) {
        active[seat] = false;
        cards[seat][0] = cards[seat][1] = -2;
        if (turnSeat == seat) {
            turnSeat = nextSeat(seat, true);
        }
    }

    public final void startTurn(int seat) {
        turnSeat = seat;
        if (seat == mySeat) {
            callAmount = toCall(seat);
            raiseLimit = Math.max(0, stacks[seat] - callAmount);
        }
    }

    public final void advanceTurn() {
        turnSeat = nextSeat(turnSeat, true);
    }

    public final boolean mustCall() {
        return turnSeat >= 0 && toCall(turnSeat) > 0;
    }

    public final int toCall(int seat) {
        return Math.min(currentBet - bets[seat], stacks[seat]);
    }

    /** The least a raise puts in: the call plus the last raise, or all the seat's chips. */
    public final int minRaise(int seat) {
        return Math.min(currentBet - bets[seat] + lastRaise, stacks[seat]);
    }

    /**
     * The betting round is over when at most one player is left, or every player who can still
     * bet has acted and matched the highest bet.
     */
    public final boolean isRoundOver() {
        int left = 0;
        int canBet = 0;
        boolean open = false;
        for (int i = 0; i < seats; i++) {
            if (!active[i]) {
                continue;
            }
            left++;
            if (stacks[i] > 0) {
                canBet++;
                if (!acted[i] || bets[i] < currentBet) {
                    open = true;
                }
            }
        }
        if (left < 2 || canBet == 0) {
            return true;
        }
        if (canBet == 1) {
            int s = nextSeat(-1, true);
            return bets[s] >= currentBet && blindsDue == 0;
        }
        return !open && blindsDue == 0;
    }

    /** Players still in the hand, and of those how many can still bet. */
    public final int countInHand(boolean canBet) {
        int n = 0;
        for (int i = 0; i < seats; i++) {
            if (active[i] && (!canBet || stacks[i] > 0)) {
                n++;
            }
        }
        return n;
    }

    /** The next betting round: the turn goes to the first player after the button. */
    public final void endRound() {
        onDealFinished();
        currentBet = 0;
        lastRaise = bigBlind;
        for (int i = 0; i < seats; i++) {
            acted[i] = false;
        }
        turnSeat = nextSeat(dealerSeat, true);
    }

    /** Position 0..19 is card position % 2 of seat position / 2; 20..24 the board. */
    public final void dealCard(int position, int card) {
        if (position >= 20) {
            if (boardCards[position - 20] < 0 && card >= 0) {
                communityCount++;
            }
            boardCards[position - 20] = card;
        } else {
            cards[position / 2][position % 2] = card;
            if (position / 2 != mySeat && card >= 0) {
                showdown = true;
            }
        }
    }

    public final int getHoleCard(int seat, int i) {
        return cards[seat][i];
    }

    public final int getCommunityCard(int i) {
        return boardCards[i];
    }

    public final int foldedCount() {
        int n = 0;
        for (int i = 0; i < seats; i++) {
            if (inHand[i] && !active[i]) {
                n++;
            }
        }
        return n;
    }

    public final boolean isAllIn(int seat) {
        return active[seat] && stacks[seat] == 0 && totals[seat] > 0;
    }

    public final boolean canAct() {
        return active[mySeat] && stacks[mySeat] > 0;
    }

    public final boolean canFold() {
        return turnSeat == mySeat && canAct();
    }

    public final boolean canCheck() {
        return canFold() && toCall(mySeat) == 0;
    }

    public final boolean canCall() {
        return canFold() && toCall(mySeat) > 0;
    }

    public final boolean canRaise() {
        return canFold() && stacks[mySeat] > toCall(mySeat);
    }

    public final boolean isBusy() {
        return handRunning;
    }

    public final boolean isShowdown() {
        return showdown;
    }

    // ── Chips on the table ──

    /** Chips a seat has put in during this betting round. */
    public final int getChipCount(int seat) {
        return bets[seat];
    }

    /** What a seat wins in this hand's payout. */
    public final int payoutOf(int seat) {
        return payouts[seat];
    }

    public final void addPayout(int seat, int amount) {
        payouts[seat] += amount;
    }

    /** All that was put in during the hand. */
    public final int totalBets() {
        int sum = 0;
        for (int i = 0; i < seats; i++) {
            sum += totals[i];
        }
        return sum;
    }

    public final int getPot() {
        return pot;
    }

    /** Pot 0 is the main pot, any other the side pots. */
    public final void setPot(int index, int amount) {
        if (index == 0) {
            pot = amount;
        } else {
            sidePot = amount;
        }
    }

    /**
     * The round's bets have reached the pot. The side pot is what lies beyond the smallest
     * all-in: the all-in player cannot win it.
     */
    public final void onDealFinished() {
        int level = Integer.MAX_VALUE;
        for (int i = 0; i < seats; i++) {
            pot += bets[i];
            bets[i] = 0;
            if (isAllIn(i) && totals[i] < level) {
                level = totals[i];
            }
        }
        int main = 0;
        for (int i = 0; i < seats; i++) {
            main += Math.min(totals[i], level);
        }
        sidePot = level == Integer.MAX_VALUE ? 0 : pot - main;
    }

    /** The payouts have reached the winners' stacks; the hand is over. */
    public final void onCollectFinished() {
        for (int i = 0; i < seats; i++) {
            stacks[i] += payouts[i];
            payouts[i] = 0;
        }
        pot = sidePot = 0;
        handRunning = false;
        countPlayers();
    }

    /**
     * Splits everything put in among the players still in the hand by their scores (higher wins):
     * each pot goes to the best hand among those who paid up to it, shared in whole chip units,
     * an odd unit to the first winner after the button. Returns each seat's winnings.
     */
    public final int[] splitPots(int[] scores) {
        int[] left = new int[seats];
        int[] won = new int[seats];
        for (int i = 0; i < seats; i++) {
            left[i] = totals[i];
        }
        boolean[] in = new boolean[seats];
        int lastWinner = -1;
        while (true) {
            int level = Integer.MAX_VALUE;
            for (int i = 0; i < seats; i++) {
                in[i] = active[i] && left[i] > 0;
                if (in[i] && left[i] < level) {
                    level = left[i];
                }
            }
            int slice = 0;
            for (int i = 0; i < seats; i++) {
                int t = Math.min(left[i], level);
                slice += t;
                left[i] -= t;
            }
            if (level == Integer.MAX_VALUE) {
                if (slice > 0 && lastWinner >= 0) {
                    won[lastWinner] += slice;
                }
                return won;
            }
            int best = Integer.MIN_VALUE;
            int winners = 0;
            for (int i = 0; i < seats; i++) {
                if (in[i] && scores[i] > best) {
                    best = scores[i];
                    winners = 0;
                }
                if (in[i] && scores[i] == best) {
                    winners++;
                }
            }
            int unit = Math.max(1, raiseStep);
            int share = slice / unit / winners * unit;
            int odd = slice - share * winners;
            for (int k = 1; k <= seats; k++) {
                int s = (dealerSeat + k + seats) % seats;
                if (in[s] && scores[s] == best) {
                    int extra = Math.min(odd, unit);
                    won[s] += share + extra;
                    odd -= extra;
                    lastWinner = s;
                }
            }
        }
    }

    // ── Saving ──

    /** Stacks are written as they stand once the hand in play is undone or paid out. */
    public final void write(DataOutputStream w) throws IOException {
        int paid = 0;
        for (int i = 0; i < seats; i++) {
            paid += payouts[i];
        }
        w.writeByte(mySeat);
        w.writeInt(bigBlind);
        w.writeInt(raiseStep);
        w.writeInt(dealtCount);
        w.writeByte(dealerSeat);
        for (int i = 0; i < seats; i++) {
            w.writeBoolean(seated[i]);
            if (seated[i]) {
                w.writeUTF(names[i].toString());
                w.writeInt(stacks[i] + payouts[i] + (handRunning && paid == 0 ? totals[i] : 0));
                w.writeBoolean(out[i]);
            }
        }
    }

    public final void read(DataInputStream r) throws IOException {
        reset();
        mySeat = r.readByte();
        holeCards = cards[mySeat];
        bigBlind = r.readInt();
        raiseStep = r.readInt();
        dealtCount = r.readInt();
        dealerSeat = r.readByte();
        for (int i = 0; i < seats; i++) {
            seated[i] = r.readBoolean();
            stacks[i] = 0;
            if (seated[i]) {
                names[i] = new StringBuffer(r.readUTF());
                stacks[i] = r.readInt();
                out[i] = r.readBoolean();
            }
        }
        countPlayers();
    }
}
