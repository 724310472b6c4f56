// ──────────────────────────────────────────────────────────
// PokerCanvas — abstract game canvas with event loop
// ──────────────────────────────────────────────────────────

public abstract class PokerCanvas extends DelegatingScreen implements KeyHandler {

    /**
     * Ring buffer of events waiting to be processed. queueHead indexes the oldest entry, queueTail
     * the next free slot and queueCount how many are held, so head equals tail both when empty and
     * when full and only the count tells the two apart.
     */
    private PooledObject[] eventQueue;
    private int queueCount;
    private int queueHead;
    private int queueTail;

    /**
     * Builds an empty ring of 30 slots; the constructor calls it before anything can enqueue.
     */
    private void initQueue() {
        this.eventQueue = new PooledObject[30];
        this.queueCount = 0;
        this.queueHead = 0;
        this.queueTail = 0;
    }

    /**
     * Appends at the tail and advances it modulo the array length. Both this and dequeueEvent are
     * synchronized on this canvas, so calls from different threads can't interleave.
     */
    public final synchronized void enqueueEvent(PooledObject e) {
        this.eventQueue[this.queueTail] = e;
        // With 30 slots, a tail of 29 becomes (29 + 1) % 30 = 0, wrapping to the start.
        this.queueTail = (this.queueTail + 1) % this.eventQueue.length;
        this.queueCount++;
    }

    /**
     * Returns null when nothing is queued, which is how tick and drainEvents detect an empty
     * queue; otherwise hands out the oldest event, first in, first out.
     */
    public final synchronized PooledObject dequeueEvent() {
        if (this.queueCount == 0) return null;
        PooledObject e = this.eventQueue[this.queueHead];
        // The slot is cleared so the ring keeps no reference to an event after it has been handed
        // out and later released to the pool.
        this.eventQueue[this.queueHead] = null;
        this.queueHead = (this.queueHead + 1) % this.eventQueue.length;
        this.queueCount--;
        return e;
    }

    /**
     * Installs the static message table shared by every canvas. processEvent indexes it at fixed
     * positions without a null check: entry 28 stands in for the local player's name and entries
     * 24 to 56 serve as formats or fragments. It has to be set before events that log text are
     * processed.
     */
    public static final void setMessageTexts(StringBuffer[] t) {
        messageTexts = t;
    }

    /**
     * Once cleared, any event whose case reads messageTexts throws a NullPointerException until a
     * new table is set.
     */
    public static final void clearMessageTexts() {
        messageTexts = null;
    }

    // ── Instance fields ──

    public MenuListener tableView;       // MenuListener instance
    /**
     * Its numeric mode is read and switched by processEvent and the key handlers, and fixed lists
     * of modes there decide when messages are shown or the menu advances.
     */
    public ControlPanel controlPanel;    // ControlPanel instance
    /**
     * Built last in the constructor because it takes both the table view and the control panel.
     */
    private MenuView menuView;   // MenuView instance
    public GameState gameState;             // GameState instance
    /**
     * Scratch text for the event being processed: processEvent empties it first, each case appends
     * to it, and the check after the switch decides whether it goes to the table log.
     */
    public StringBuffer logBuffer = new StringBuffer(100);
    /**
     * When 1, the text is logged even if settings[3] is false. Only the hand-start and payout
     * cases set it, and every event resets it to 0.
     */
    public int logPending;
    /**
     * Makes submitResult run at most once per hand, whether it is first triggered by the local
     * player's fold or by the final payout; reset when a hand starts.
     */
    public boolean handLogged = false;
    /**
     * Sum of payout amounts received in the current hand. The payout case treats the pot as fully
     * paid when this equals gameState.totalBets().
     */
    private long amountPaidOut = 0L;
    /**
     * Local player's chip count, taken when a game state is attached (if seated and not on the
     * human turn) and again at each hand start; the payout case compares it with the chips after
     * the hand.
     */
    private long playerChips = 0L;
    public SoundPlayer soundPlayer;       // SoundPlayer instance
    /**
     * Community card count at the moment the local player folded, or -1 when they have not folded
     * this hand; passed to saveHighScores.
     */
    private int lastRoundStage = -1;
    /**
     * Set when the payout case's baseline check passes, reset at each hand start, and passed to
     * saveHighScores.
     */
    private boolean handWon = false;

    private static StringBuffer[] messageTexts;

    /**
     * tick returns to the lobby as soon as this is 3, or once it is 2 and more than 3000 ms have
     * passed since phaseStartTime. markStarted sets 1, and the hand-start event moves 2 to 3.
     */
    private int phase;              // game phase (0..3)
    private long phaseStartTime;
    /**
     * Copied from the event's toCall value before it is handed to controlPanel.startRange.
     */
    private int pendingAmount;      // last amount passed to the control panel

    /**
     * Order matters here. The object pool and the queue are ready before any view is built, and
     * the inherited listener field is pointed at this canvas, whose KeyHandler methods route keys
     * to the views.
     */
    public PokerCanvas() {
        super(Display2.getInstance().getGraphics());
        PooledObject.initPool();
        initQueue();
        this.listener = this;
        this.phase = 0;

        this.tableView = new MenuListener(this, Display2.getInstance().getGraphics());
        this.controlPanel = new ControlPanel(this, Display2.getInstance().getGraphics());
        this.menuView = new MenuView(this, this.tableView, this.controlPanel, Display2.getInstance().getGraphics());
    }

    private static final String[] alertSoundFiles = {"alert.mid"};
    private static final String[] alertSoundTypes = {"audio/midi"};

    /**
     * Wires a game state into both views, then starts a new sound player. On the human turn the
     * menu's fourth entry is disabled (the join event re-enables it); otherwise the local chip
     * baseline is captured if a seat is held.
     */
    public void attachGameState(GameState gs) {
        this.gameState = gs;
        this.controlPanel.setState(gs);
        this.tableView.setState(gs);
        // The sound player is created per attached game state; release closes it, and the enabled
        // flag is copied from settings[0].
        this.soundPlayer = new SoundPlayer(alertSoundFiles, alertSoundTypes, 100);
        this.soundPlayer.start();
        this.soundPlayer.enabled = PokerGameScreen.settings[0];
        if (this.isHumanTurn()) {
            this.menuView.setFourthEnabled(false);
        } else if (this.gameState.mySeat != -1) {
            // A mySeat of -1 means no seat, so chipsOf is never called with -1.
            this.playerChips = this.gameState.chipsOf(this.gameState.mySeat);
        }
    }

    /**
     * Only usable between attachGameState and release, because soundPlayer is null outside that
     * span.
     */
    public final void setSoundEnabled(boolean enabled) {
        this.soundPlayer.enabled = enabled;
    }

    /**
     * Processes every queued event in one call, unlike tick, which takes at most one per frame.
     * Events enqueued while draining are picked up too, because the loop runs until dequeueEvent
     * returns null.
     */
    public final void drainEvents() {
        PooledObject e = this.dequeueEvent();
        while (e != null) {
            this.processEvent(e);
            // Each event goes back to the pool only after processEvent has read its fields.
            PooledObject.release(e);
            e = this.dequeueEvent();
        }
        // Both view clocks are reset once the whole backlog has been applied.
        this.tableView.resetClock();
        this.controlPanel.resetClock();
    }

    // ── Tick (game loop) ──

    public void tick() {
        // Phase 3 leaves at once, while phase 2 waits: with phaseStartTime at 10000 ms, the first
        // return happens on a tick at 13001 ms or later. The rest of this frame still runs after
        // returnToLobby.
        if (this.phase == 3 || (this.phase == 2 && System.currentTimeMillis() - this.phaseStartTime > 3000L)) {
            this.returnToLobby();
        }
        PooledObject e = null;
        // Events are held back while the table view reports movement, so each tick applies at most
        // one event and only between animations. The view is invalidated so the change is drawn.
        if (!this.tableView.isMoving()) {
            e = this.dequeueEvent();
            if (e != null) {
                this.processEvent(e);
                PooledObject.release(e);
                this.tableView.invalidate();
            }
        }
        // All three parts update before any of them paints, in the same order each time: table,
        // control panel, menu.
        this.tableView.update();
        this.controlPanel.update();
        this.menuView.tick();
        this.tableView.paint();
        this.controlPanel.paint();
        this.menuView.paint();
    }

    // ── Lifecycle hooks and abstract methods ──

    public void onLeave() {}

    /**
     * Implemented by subclasses; consulted when a game state is attached, at turn start, on join,
     * on a local bust-out and when results are saved.
     */
    public abstract boolean isHumanTurn();

    public abstract long getTurnTime();

    public abstract boolean isAutoPlay();

    /**
     * Phase 1 triggers neither lobby-return condition in tick.
     */
    public void markStarted() {
        this.phase = 1;
    }

    public abstract void submitSeat(int seat);

    public abstract void submitRaise(int amount);

    public abstract void submitAction(int action);

    // ── Release ──

    public final void release() {
        // Drops the views and closes the sound player, which can be null here when no game state
        // was ever attached. tick, key handling and setPanelMode all dereference the views, so
        // none of them may run after release.
        this.tableView = null;
        this.controlPanel = null;
        this.menuView = null;
        if (this.soundPlayer != null) {
            this.soundPlayer.close();
        }
        this.soundPlayer = null;
    }

    public final void setPanelMode(int mode) {
        this.controlPanel.setMode(mode);
    }

    /**
     * Runs the subclass hook before asking the screen to start the intro; the local player's leave
     * event does the same two steps inline.
     */
    private void returnToLobby() {
        this.onLeave();
        PokerGameScreen.getInstance().startIntro();
    }

    // ── Process event ──

    private void processEvent(PooledObject evt) {
        // Each event starts with empty log text and no forced logging; the check after the switch
        // uses whatever the case left behind.
        this.logBuffer.setLength(0);
        this.logPending = 0;
        // The event id selects the case. rank mostly carries a seat index and x an amount, and ids
        // with no case, such as 3, reach the log check with empty text.
        switch (evt.id) {
            case 1: {
                // Status 0 starts the turn of turnSeat and resets the table phase. Any other
                // status asks for a call (mode 11) when one is owed, or else moves the turn on and
                // sets mode 2.
                if (evt.status == 0) {
                    this.gameState.startTurn(this.gameState.turnSeat);
                    if (this.isHumanTurn()) {
                        this.controlPanel.setMode(3);
                    }
                    this.tableView.phase = 0;
                } else {
                    if (this.gameState.mustCall()) {
                        this.controlPanel.setMode(11);
                    } else {
                        this.gameState.advanceTurn();
                        this.controlPanel.setMode(2);
                        this.tableView.phase = 1;
                    }
                }
                break;
            }
            case 2: {
                // Status 0 applies a raise of evt.x; any other status returns the panel to mode 3.
                if (evt.status == 0) {
                    int amount = evt.x;
                    this.gameState.raise(amount);
                } else {
                    this.controlPanel.setMode(3);
                }
                break;
            }
            case 4: {
                // A seat becoming active. For the local seat, format 31 is logged with entry 28 as
                // the name and, on the human turn, the menu entry disabled by attachGameState is
                // enabled again.
                if (evt.rank == this.gameState.mySeat) {
                    this.logBuffer.append(TextFormatter.format(messageTexts[31], new StringBuffer[]{messageTexts[28]}));
                    if (this.isHumanTurn()) {
                        this.menuView.setFourthEnabled(true);
                    }
                } else {
                    this.logBuffer.append(TextFormatter.format(messageTexts[30], new StringBuffer[]{this.gameState.playerName(evt.rank)}));
                }
                this.gameState.setActive(evt.rank, true);
                break;
            }
            case 5: {
                this.gameState.lastAction = evt.rank;
                break;
            }
            case 6: {
                // A hand starting while phase is 2 moves it to 3, so the next tick returns to the
                // lobby without waiting out the 3000 ms.
                if (this.phase == 2) {
                    this.phase = 3;
                }
                // Per-hand bookkeeping is reset here: the hand-won flag, the stage, the
                // logged flag, the chip baseline taken before the hand starts, and the payout
                // total used by case 14.
                this.handWon = false;
                this.lastRoundStage = -1;
                this.handLogged = false;
                this.playerChips = this.gameState.chipsOf(this.gameState.mySeat);
                this.amountPaidOut = 0L;
                int handNo = evt.handNumber;
                this.gameState.startHand(handNo);
                // Produces "---", entry 34, a space and the hand number; for hand 12 that is
                // "---", then entry 34, then " 12". logPending forces the line into the log.
                this.logBuffer.append("---");
                this.logBuffer.append(messageTexts[34]);
                this.logBuffer.append(' ');
                this.logBuffer.append(evt.handNumber);
                this.logPending = 1;
                break;
            }
            case 7: {
                int mode = this.controlPanel.mode;
                // At round end the panel falls back to mode 0 unless it is in mode 2, 3, 6, 8, 9,
                // 11, 12 or 13.
                if (mode != 3 && mode != 11 && mode != 2 && mode != 6 && mode != 8 && mode != 9 && mode != 12 && mode != 13) {
                    this.controlPanel.setMode(0);
                }
                this.gameState.endRound();
                int cc = this.gameState.communityCount;
                // Fewer than three community cards means there is no street to announce. Three,
                // four and five cards log and post entries 35, 36 and 37 respectively, and a
                // larger count logs only "---".
                if (cc < 3) break;
                this.logBuffer.append("---");
                switch (cc) {
                    case 3: {
                        this.logBuffer.append(messageTexts[35]);
                        this.tableView.postMessage(messageTexts[35]);
                        break;
                    }
                    case 4: {
                        this.logBuffer.append(messageTexts[36]);
                        this.tableView.postMessage(messageTexts[36]);
                        break;
                    }
                    case 5: {
                        this.logBuffer.append(messageTexts[37]);
                        this.tableView.postMessage(messageTexts[37]);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 8: {
                byte seat = evt.rank;
                int amount = evt.x;
                this.tableView.markFlash(seat);
                // With fewer than two community cards, only a log line is built from entries 53 to
                // 56, chosen by whether anyone has folded and whether the seat is local. The seat
                // is then settled and the case ends with no popup or sound.
                if (this.gameState.communityCount < 2) {
                    if (this.gameState.foldedCount() == 0) {
                        if (seat == this.gameState.mySeat) {
                            this.logBuffer.append(TextFormatter.format(messageTexts[53], new StringBuffer[]{messageTexts[28]}));
                        } else {
                            this.logBuffer.append(TextFormatter.format(messageTexts[54], new StringBuffer[]{this.gameState.playerName(seat)}));
                        }
                    } else if (seat == this.gameState.mySeat) {
                        this.logBuffer.append(TextFormatter.format(messageTexts[55], new StringBuffer[]{messageTexts[28]}));
                    } else {
                        this.logBuffer.append(TextFormatter.format(messageTexts[56], new StringBuffer[]{this.gameState.playerName(seat)}));
                    }
                    this.gameState.settle(seat, amount);
                    break;
                }
                StringBuffer text = null;
                // Later in the hand, the text and popup depend on whether anyone has folded:
                // entries 45/46 with popup 5 if nobody has, entries 47/48 with popup 3 otherwise.
                if (this.gameState.foldedCount() == 0) {
                    if (seat == this.gameState.mySeat) {
                        text = messageTexts[45];
                    } else {
                        text = messageTexts[46];
                    }
                    this.tableView.showPopup(seat, 5);
                } else {
                    if (seat == this.gameState.mySeat) {
                        text = messageTexts[47];
                    } else {
                        text = messageTexts[48];
                    }
                    this.tableView.showPopup(seat, 3);
                }
                this.gameState.settle(seat, amount);
                // playSound filters out type 5, so this request plays nothing.
                this.playSound(5);
                // Checked after settle, so a seat left with no chips gets entries 51/52 in place
                // of the text chosen above, plus an extra popup of type 2.
                if (this.gameState.chipsOf(seat) == 0) {
                    if (seat == this.gameState.mySeat) {
                        text = messageTexts[51];
                    } else {
                        text = messageTexts[52];
                    }
                    this.tableView.showPopup(seat, 2);
                }
                StringBuffer[] args;
                // Every text in this path takes two arguments: the name (entry 28 for the local
                // seat) and the amount formatted by PokerGameScreen.formatValue.
                if (seat == this.gameState.mySeat) {
                    args = new StringBuffer[]{messageTexts[28], PokerGameScreen.formatValue(amount)};
                } else {
                    args = new StringBuffer[]{this.gameState.playerName(seat), PokerGameScreen.formatValue(amount)};
                }
                this.logBuffer.append(TextFormatter.format(text, args));
                this.tableView.invalidate();
                break;
            }
            case 9: {
                this.playSound(6);
                // Deals the card in rank into the given position; sound 6 is filtered out by
                // playSound.
                this.gameState.dealCard(evt.position, evt.rank);
                this.controlPanel.requestPaint();
                break;
            }
            case 10: {
                this.logBuffer.append(evt.label);
                break;
            }
            case 11: {
                // Before the prompt, screen 3 of the table is closed and the menu reset. The
                // panel's range is then opened from the amount to call and the minimum raise.
                if (this.tableView.screen == 3) {
                    this.menuView.reset();
                    this.tableView.restoreScreen();
                }
                this.playSound(0);
                this.pendingAmount = evt.toCall;
                this.controlPanel.startRange(this.pendingAmount, evt.minRaise);
                this.tableView.invalidate();
                break;
            }
            case 12: {
                // tick takes no further events for as long as tableView.isMoving() returns true.
                this.tableView.startMove();
                break;
            }
            case 13: {
                byte seat = evt.rank;
                // If the local seat leaves, the canvas returns to the lobby as returnToLobby does.
                // Any other seat is logged as its name, a space and entry 38, then removed.
                if (seat == this.gameState.mySeat) {
                    this.onLeave();
                    PokerGameScreen.getInstance().startIntro();
                } else {
                    this.logBuffer.append(this.gameState.playerName(seat));
                    this.logBuffer.append(' ');
                    this.logBuffer.append(messageTexts[38]);
                    this.gameState.removePlayer(seat);
                    this.controlPanel.requestPaint();
                    // After a removal, a bankrupt state is reset and then moved to the next hand;
                    // the sit-out case with no chips calls nextHand before reset.
                    if (this.gameState.isBankrupt()) {
                        this.gameState.reset();
                        this.gameState.nextHand();
                    }
                }
                break;
            }
            case 14: {
                byte seat = evt.rank;
                byte handRank = evt.handRank;
                int amount = evt.x;
                // Payouts accumulate event by event. With totalBets at 300, payouts of 200 and
                // then 100 reach 300 on the second event, and only that event runs the settlement
                // block.
                this.gameState.addPayout(seat, amount);
                this.amountPaidOut += amount;
                if (this.amountPaidOut == this.gameState.totalBets()) {
                    if (this.gameState.isAllIn(this.gameState.mySeat)) {
                        // Chips after the hand are the current chips plus this hand's payout. If
                        // the stored baseline is below that plus one big blind, handWon is
                        // set and sound 3 is requested.
                        long chipsAfterHand = this.gameState.chipsOf(this.gameState.mySeat) + (long) this.gameState.payoutOf(this.gameState.mySeat);
                        if (this.playerChips < chipsAfterHand + this.gameState.bigBlind) {
                            this.handWon = true;
                            this.playSound(3);
                        }
                    }
                    // Skipped when the local player's fold has already submitted this hand.
                    if (!this.handLogged) {
                        this.submitResult();
                        this.handLogged = true;
                    }
                    // Seats 0 to 9 are scanned. Each seat with a positive payout gets the reverse
                    // animation, the winner mark and its payout on the table.
                    for (int i = 0; i < 10; ++i) {
                        if (this.gameState.payoutOf(i) > 0) {
                            this.tableView.startReverse(i);
                            this.tableView.markWinner(i);
                            this.tableView.setPayout(i, this.gameState.payoutOf(i));
                        }
                    }
                }
                // A handRank of -1 logs only the amount (entries 24/25); any other value also adds
                // the hand name from ControlPanel.getHandName (entries 26/27).
                if (handRank == -1) {
                    if (seat == this.gameState.mySeat) {
                        this.logBuffer.append(TextFormatter.format(messageTexts[24], new StringBuffer[]{messageTexts[28], PokerGameScreen.formatValue(amount)}));
                    } else {
                        this.logBuffer.append(TextFormatter.format(messageTexts[25], new StringBuffer[]{this.gameState.playerName(seat), PokerGameScreen.formatValue(amount)}));
                    }
                } else if (seat == this.gameState.mySeat) {
                    this.logBuffer.append(TextFormatter.format(messageTexts[26], new StringBuffer[]{messageTexts[28], PokerGameScreen.formatValue(amount), ControlPanel.getHandName(handRank)}));
                } else {
                    this.logBuffer.append(TextFormatter.format(messageTexts[27], new StringBuffer[]{this.gameState.playerName(seat), PokerGameScreen.formatValue(amount), ControlPanel.getHandName(handRank)}));
                }
                this.logPending = 1;
                int mode = this.controlPanel.mode;
                // The result is also posted to the table and the panel unless the panel is in mode
                // 2, 3, 6, 8, 9, 11 or 12.
                if (mode != 2 && mode != 3 && mode != 6 && mode != 8 && mode != 11 && mode != 9 && mode != 12) {
                    this.tableView.postMessage(this.logBuffer);
                    this.controlPanel.showMessage(this.logBuffer);
                }
                this.tableView.invalidate();
                break;
            }
            case 15: {
                byte seat = evt.rank;
                int amount = evt.x;
                this.tableView.markFlash(seat);
                // Only an amount of -1 deals the seat in, requests sound 1 (filtered out by
                // playSound) and logs; any other amount just flashes and repaints.
                if (amount == -1) {
                    this.gameState.dealIn(seat);
                    this.playSound(1);
                    StringBuffer msg = null;
                    StringBuffer[] args;
                    if (seat == this.gameState.mySeat) {
                        args = new StringBuffer[]{messageTexts[28]};
                    } else {
                        args = new StringBuffer[]{this.gameState.playerName(seat)};
                    }
                    // Checked after dealIn: a seat with no chips gets entries 49/50 and popup 2,
                    // any other seat entries 43/44 and popup 4.
                    if (this.gameState.chipsOf(seat) == 0) {
                        if (seat == this.gameState.mySeat) {
                            msg = messageTexts[49];
                        } else {
                            msg = messageTexts[50];
                        }
                        this.tableView.showPopup(seat, 2);
                    } else {
                        if (seat == this.gameState.mySeat) {
                            msg = messageTexts[43];
                        } else {
                            msg = messageTexts[44];
                        }
                        this.tableView.showPopup(seat, 4);
                    }
                    this.logBuffer.append(TextFormatter.format(msg, args));
                }
                this.tableView.invalidate();
                break;
            }
            case 16: {
                byte seat = evt.rank;
                this.tableView.markFlash(seat);
                // Sits the seat out with popup type 1 and entries 39/40; sound 4 is filtered out
                // by playSound.
                this.gameState.sitOut(seat);
                this.playSound(4);
                if (seat == this.gameState.mySeat) {
                    this.logBuffer.append(TextFormatter.format(messageTexts[39], new StringBuffer[]{messageTexts[28]}));
                } else {
                    this.logBuffer.append(TextFormatter.format(messageTexts[40], new StringBuffer[]{this.gameState.playerName(seat)}));
                }
                this.tableView.showPopup(seat, 1);
                this.tableView.invalidate();
                break;
            }
            case 17: {
                byte seat = evt.rank;
                // For the local seat, the stage and result are recorded before gameState.fold, so
                // submitResult reads the cards as they were before the fold. handLogged then stops
                // the payout case from submitting a second time.
                if (seat == this.gameState.mySeat) {
                    this.lastRoundStage = this.gameState.communityCount;
                    this.submitResult();
                    this.handLogged = true;
                }
                this.tableView.markFlash(seat);
                this.gameState.fold(seat);
                this.playSound(2);
                if (seat == this.gameState.mySeat) {
                    this.logBuffer.append(TextFormatter.format(messageTexts[41], new StringBuffer[]{messageTexts[28]}));
                } else {
                    this.logBuffer.append(TextFormatter.format(messageTexts[42], new StringBuffer[]{this.gameState.playerName(seat)}));
                }
                this.tableView.showPopup(seat, 0);
                this.tableView.invalidate();
                break;
            }
            case 18: {
                // Builds "name: label" for the credit display; a player name P with the label hi
                // gives "P: hi".
                StringBuffer s = new StringBuffer();
                s.append(this.gameState.playerName(evt.rank));
                s.append(':');
                s.append(' ');
                s.append(evt.label);
                this.tableView.addCredit(s);
                break;
            }
            case 19: {
                // A choice is started on the panel, with evt.x as its argument, only when the
                // event names the local seat.
                if (this.gameState.mySeat == evt.rank) {
                    this.controlPanel.startChoice(evt.x);
                }
                break;
            }
            case 20: {
                byte seat = evt.rank;
                StringBuffer msg = new StringBuffer(evt.text);
                // A text from a seat while the panel is in mode 2 asks for a call (mode 11) if one
                // is owed, or else passes the turn on when that seat holds it.
                if (this.controlPanel.mode == 2) {
                    if (this.gameState.mustCall()) {
                        this.controlPanel.setMode(11);
                    } else if (this.gameState.turnSeat == seat) {
                        this.gameState.advanceTurn();
                    }
                }
                this.gameState.setMessage(seat, msg);
                this.logBuffer.append(msg);
                this.logBuffer.append(' ');
                // The log line is the text, a space, then entry 29.
                this.logBuffer.append(messageTexts[29]);
                this.controlPanel.requestPaint();
                break;
            }
            case 21: {
                // The stored big blind is the margin the payout case adds when it compares the
                // chip baseline.
                this.gameState.bigBlind = evt.x;
                break;
            }
            case 22: {
                this.controlPanel.setMode(6);
                break;
            }
            case 23: {
                byte seat = evt.rank;
                // For the local seat, unless the menu reports confirmation, the seat is folded and
                // screen 3 closed. With no chips left, the human turn moves to the next hand and
                // mode 3 and any other turn to mode 0; with chips remaining, only the wait state
                // is shown.
                if (!this.menuView.isConfirmed() && seat == this.gameState.mySeat) {
                    this.gameState.fold(seat);
                    if (this.tableView.screen == 3) {
                        this.tableView.restoreScreen();
                        this.menuView.reset();
                    }
                    if (this.gameState.chipsOf(seat) == 0) {
                        if (this.isHumanTurn()) {
                            this.gameState.nextHand();
                            this.gameState.reset();
                            this.controlPanel.setMode(3);
                        } else {
                            this.controlPanel.setMode(0);
                        }
                    } else {
                        this.controlPanel.showWait();
                    }
                }
                // In every branch the seat is marked inactive and logged with entries 32/33.
                this.gameState.setActive(seat, false);
                if (seat == this.gameState.mySeat) {
                    this.logBuffer.append(TextFormatter.format(messageTexts[32], new StringBuffer[]{messageTexts[28]}));
                } else {
                    this.logBuffer.append(TextFormatter.format(messageTexts[33], new StringBuffer[]{this.gameState.playerName(seat)}));
                }
                break;
            }
            case 24: {
                // Folds the seat with no log, sound or popup, unlike event 17.
                this.gameState.fold(evt.rank);
                break;
            }
            case 25: {
                this.gameState.setSeatValue(evt.rank, evt.x);
                break;
            }
            case 26: {
                this.playSound(0);
                break;
            }
            case 27: {
                int amount = evt.x;
                byte seat = evt.rank;
                this.gameState.setPot(seat, amount);
                break;
            }
            case 28: {
                this.controlPanel.setMode(12);
                break;
            }
            case 29: {
                // Wraps the label in a new buffer and posts it to the table without logging it.
                this.tableView.postMessage(new StringBuffer(evt.label));
                break;
            }
            default:
                break;
        }
        // Text reaches the table log only if something was appended and either settings[3] is true
        // or the case set logPending.
        if (this.logBuffer.length() > 0 && (PokerGameScreen.settings[3] || this.logPending == 1)) {
            this.tableView.addLog(this.logBuffer);
        }
    }

    // ── Key handling ──

    public void handleKeyPressed(BaseCanvas canvas, int keyCode) {
        // Key code -4 advances the menu unless the panel is in mode 7 or 9. This happens before
        // the routing check, so the advance can change what isShown returns.
        if (keyCode == -4 && this.controlPanel.mode != 7 && this.controlPanel.mode != 9) {
            this.menuView.advance();
        }
        // A shown menu takes every key. Otherwise the panel tries first, and the table receives
        // only keys for which the panel returns false.
        if (this.menuView.isShown()) {
            this.menuView.handleKey(keyCode);
        } else if (!this.controlPanel.handleKey(keyCode)) {
            this.tableView.handleKey(keyCode);
        }
    }

    public final void handleKeyReleased(BaseCanvas canvas, int keyCode) {
        // Key releases follow the same routing as presses.
        if (this.menuView.isShown()) {
            this.menuView.handleKeyRelease(keyCode);
        } else if (!this.controlPanel.handleKeyRelease(keyCode)) {
            this.tableView.keyReleased(keyCode);
        }
    }

    public final void playSound(int soundType) {
        // Types 1 to 6 return early, so only 0 and values outside 1 to 6 reach the sound player,
        // which must exist at that point.
        if (soundType == 4 || soundType == 6 || soundType == 3 || soundType == 1 || soundType == 5 || soundType == 2) {
            return;
        }
        this.soundPlayer.play(soundType);
    }

    /**
     * Passes the local player's result to saveHighScores. With both hole cards known and at least
     * three board cards, it evaluates the hand and saves the best five. Otherwise it saves an
     * empty result only when isAllIn is true for the local seat, and in any other case saves
     * nothing.
     */
    private void submitResult() {
        int[] hand = this.gameState.holeCards;
        boolean haveHand = true;
        // A value of -2 marks an empty card slot, in the hole cards and on the board alike.
        for (int i = 0; i < 2; ++i) {
            if (hand[i] != -2) continue;
            haveHand = false;
        }
        int[] board = this.gameState.boardCards;
        int boardCount = 0;
        for (int i = 0; i < 5; ++i) {
            if (board[i] == -2) continue;
            ++boardCount;
        }
        if (boardCount < 3) {
            haveHand = false;
        }
        if (haveHand) {
            // The score decides which five cards pickBestFive returns.
            int score = PokerCanvas.evaluateHand(hand, board, this.gameState.communityCount);
            byte[] best = PokerCanvas.pickBestFive(hand, board, score);
            PokerGameScreen.getInstance().saveHighScores(true, score, best, this.isHumanTurn(), this.handWon, this.lastRoundStage);
        } else if (this.gameState.isAllIn(this.gameState.mySeat)) {
            PokerGameScreen.getInstance().saveHighScores(false, 0, null, this.isHumanTurn(), this.handWon, this.lastRoundStage);
        }
    }

    // ── Static hand evaluator ──

    // The score keeps the hand category from bit 20 upward and card ranks in 4-bit groups below it.
    public static final int evaluateHand(int[] hole, int[] board, int communityCount) {
        int i;
        // Slots 0 to 4 hold the board and slots 5 and 6 the hole cards. A card's suit is card / 13
        // and its rank card % 13, with 12 the highest rank.
        int[] cards = new int[7];
        int[] rankCounts = new int[13];
        int[] countOfCount = new int[5];
        int[] suitCounts = new int[5];
        int[] straightRuns = new int[13];
        for (i = 0; i < 5; ++i) {
            cards[i] = board[i];
        }
        // Board slots from communityCount on become 54 + i, so with three community cards slots 3
        // and 4 hold 57 and 58. These divide to suit 4, which is why suitCounts has five entries,
        // and being at least 52 they are skipped when ranks are counted.
        for (i = communityCount; i < 5; ++i) {
            cards[i] = 54 + i;
        }
        cards[5] = hole[0];
        cards[6] = hole[1];
        for (i = 0; i < 13; ++i) {
            rankCounts[i] = 0;
        }
        for (i = 0; i < 5; ++i) {
            countOfCount[i] = 0;
        }
        for (i = 0; i < 4; ++i) {
            suitCounts[i] = 0;
        }
        for (i = 0; i < 7; ++i) {
            int n = cards[i] / 13;
            suitCounts[n] = suitCounts[n] + 1;
        }
        // A flush needs five cards of one real suit, so if no suit 0 to 3 holds more than four,
        // the flush branch is skipped and the hand is scored from rank counts.
        if (suitCounts[0] <= 4 && suitCounts[1] <= 4 && suitCounts[2] <= 4 && suitCounts[3] <= 4) {
            for (i = 0; i < 7; ++i) {
                if (cards[i] >= 52) continue;
                int n = cards[i] % 13;
                rankCounts[n] = rankCounts[n] + 1;
            }
            // countOfCount[n] is how many ranks appear exactly n times; a pair of 9s with five
            // single ranks gives countOfCount[2] = 1 and countOfCount[1] = 5.
            for (i = 0; i < 13; ++i) {
                int n = rankCounts[i];
                countOfCount[n] = countOfCount[n] + 1;
            }
            if (countOfCount[4] > 0) {
                for (i = 0; i < 13 && rankCounts[i] < 4; ++i) {
                }
                // 7340032 is category 7 shifted left by 20, and 69904 is 0x11110, which writes the
                // quad rank into the four nibbles from bit 16 down to bit 4. The highest other
                // rank fills the last nibble: four cards of rank 5 with a 12 score 7340032 +
                // 349520 + 12.
                int result = 7340032 + i * 69904;
                rankCounts[i] = 0;
                for (i = 12; i >= 0 && rankCounts[i] == 0; --i) {
                }
                return result + i;
            }
            int straightLength = 0;
            int maxStraight = 0;
            for (i = 0; i < 13; ++i) {
                // straightRuns[i] counts consecutive rank steps ending at i, so a value of 4 means
                // five ranks in a row. The (i + 12) % 13 lookup makes rank 12 the neighbour below
                // rank 0, so ranks 12, 0, 1, 2, 3 reach 4 at rank 3.
                straightLength = rankCounts[i] > 0 && rankCounts[(i + 12) % 13] > 0 ? ++straightLength : 0;
                straightRuns[i] = straightLength;
                if (straightLength <= maxStraight) continue;
                maxStraight = straightLength;
            }
            if (maxStraight > 3) {
                for (i = 12; i >= 0 && straightRuns[i] < 4; --i) {
                }
                // Category 4 plus the top rank of the highest run; ranks 4 to 8 give 4194304 + (8
                // << 16).
                return 4194304 + (i << 16);
            }
            if (countOfCount[3] > 0) {
                int result;
                // Picks the highest rank with three cards. 3145728 is category 3, and 69888
                // (0x11100) writes that rank into the nibbles at bits 16, 12 and 8.
                for (i = 12; i >= 0 && rankCounts[i] < 3; --i) {
                }
                result = 3145728 + i * 69888;
                int kickerCount = 4;
                rankCounts[i] = 0;
                // A second rank with two or more cards makes a full house. Adding 3145728 again
                // lifts the category to 6, i * 17 writes the pair rank into the two low nibbles,
                // and kickerCount drops to -4 so no kicker loop runs. Three 9s and two 2s give (6
                // << 20) + 0x99922.
                for (i = 12; i >= 0 && kickerCount >= 0; --i) {
                    if (rankCounts[i] <= 1) continue;
                    result += 3145728 + i * 17;
                    kickerCount -= 8;
                    rankCounts[i] = 0;
                }
                i = 12;
                // Without a pair, the two highest other ranks fill the nibbles at bits 4 and 0;
                // three 9s with 12 and 7 give 3145728 + 0x99900 + (12 << 4) + 7.
                while (i >= 0 && kickerCount >= 0) {
                    if (rankCounts[i] > 0) {
                        result += i << kickerCount;
                        kickerCount -= 4;
                    }
                    --i;
                }
                return result;
            }
            if (countOfCount[2] > 0) {
                int result = 0;
                int shift = 16;
                // Takes up to two pairs from the top, each adding 1 << 20 and its rank in two
                // nibbles. The loop stops once shift reaches 0, so a third pair stays in
                // rankCounts and can serve as the kicker.
                for (i = 12; i >= 0 && shift > 0; --i) {
                    if (rankCounts[i] != 2) continue;
                    result += 1048576 + (i << shift);
                    shift -= 4;
                    result += i << shift;
                    shift -= 4;
                    rankCounts[i] = 0;
                }
                // The remaining nibbles take the highest unused ranks: three kickers after one
                // pair, one after two pairs. A pair of 10s with 12, 6 and 3 scores (1 << 20) +
                // 0xAAC63.
                for (i = 12; i >= 0 && shift >= 0; --i) {
                    if (rankCounts[i] <= 0) continue;
                    result += i << shift;
                    shift -= 4;
                }
                return result;
            }
            int result = 0;
            int shift = 16;
            // High card: category 0, with the five highest ranks in descending nibbles.
            for (i = 12; i >= 0 && shift >= 0; --i) {
                if (rankCounts[i] <= 0) continue;
                result += i << shift;
                shift -= 4;
            }
            return result;
        }
        // Only suits 0 to 3 are compared, so the suit chosen is the one holding five or more
        // cards.
        int maxSuit = 0;
        int maxSuitCount = 0;
        for (i = 0; i < 4; ++i) {
            if (suitCounts[i] <= maxSuitCount) continue;
            maxSuitCount = suitCounts[i];
            maxSuit = i;
        }
        // rankCounts is still all zero here, because the rank-count branch did not run; it now
        // marks only the ranks present in the flush suit.
        for (i = 0; i < 7; ++i) {
            if (cards[i] / 13 != maxSuit) continue;
            rankCounts[cards[i] % 13] = 1;
        }
        int straightLength = 0;
        int maxStraight = 0;
        for (i = 0; i < 13; ++i) {
            straightLength = rankCounts[i] > 0 && rankCounts[(i + 12) % 13] > 0 ? ++straightLength : 0;
            straightRuns[i] = straightLength;
            if (straightLength <= maxStraight) continue;
            maxStraight = straightLength;
        }
        // Five suited ranks in a row make a straight flush. A top rank of 12 returns category 9
        // with no rank bits; any other top rank returns category 8 plus that rank at bit 16.
        if (maxStraight > 3) {
            for (i = 12; i >= 0 && straightRuns[i] < 4; --i) {
            }
            if (i == 12) {
                return 9437184;
            }
            return 8388608 + (i << 16);
        }
        // Otherwise the hand is a flush: category 5 with the five highest suited ranks in
        // descending nibbles.
        int result = 5242880;
        int shift = 16;
        for (i = 12; i >= 0 && shift >= 0; --i) {
            if (rankCounts[i] <= 0) continue;
            result += i << shift;
            shift -= 4;
        }
        return result;
    }

    /**
     * Rebuilds the five cards behind an evaluateHand score. The seven cards are sorted by
     * descending rank and the most common suit is found. Bits 20 and up then select how cards are
     * collected, and bits 16 to 19 give the first rank to look for. Cards are returned as card
     * values in the order they were picked.
     */
    public static final byte[] pickBestFive(int[] hole, int[] board, int score) {
        int i;
        byte[] result = new byte[5];
        int[] all7 = new int[7];
        int[] suitCounts = new int[4];
        int dominantSuit = 0;
        for (i = 0; i < 5; ++i) {
            all7[i] = board[i];
        }
        all7[5] = hole[0];
        all7[6] = hole[1];
        i = 0;
        // Exchange sort on rank alone, high to low; the order of suits within a rank is not
        // controlled.
        while (i < 6) {
            int j = i + 1;
            while (j < 7) {
                if (all7[i] % 13 < all7[j] % 13) {
                    int tmp = all7[i];
                    all7[i] = all7[j];
                    all7[j] = tmp;
                }
                ++j;
            }
            ++i;
        }
        for (i = 0; i < 7; ++i) {
            suitCounts[all7[i] / 13] = suitCounts[all7[i] / 13] + 1;
        }
        int maxSuitCount = 0;
        for (i = 0; i < 4; ++i) {
            if (suitCounts[i] <= maxSuitCount) continue;
            maxSuitCount = suitCounts[i];
            dominantSuit = i;
        }
        // A score of 4194304 + (8 << 16) gives category 4 and a topRank of 8.
        int topRank = score >> 16 & 0xF;
        switch (score >> 20) {
            case 4: {
                int rankIdx = topRank;
                int count = 0;
                // Straight: each match takes one card of the wanted rank and steps the wanted rank
                // down with wraparound, so after rank 0 it looks for 12. Repeated passes let the
                // run 3, 2, 1, 0, 12 finish, since 12 sorts ahead of 3.
                while (count < 5) {
                    for (i = 0; i < 7; ++i) {
                        if (all7[i] % 13 != rankIdx || count >= 5) continue;
                        result[count++] = (byte)all7[i];
                        rankIdx = (rankIdx + 12) % 13;
                    }
                }
                break;
            }
            case 5:
            // Flush and category 9 both take the first five cards of the dominant suit, which
            // after sorting are that suit's five highest ranks.
            case 9: {
                int count = 0;
                for (i = 0; i < 7; ++i) {
                    if (all7[i] / 13 != dominantSuit || count >= 5) continue;
                    result[count++] = (byte)all7[i];
                }
                break;
            }
            case 8: {
                // Straight flush with a top rank below 12: same walk as the straight, but only
                // cards of the dominant suit match.
                int rankIdx = topRank;
                int count = 0;
                while (count < 5) {
                    for (i = 0; i < 7; ++i) {
                        if (all7[i] / 13 != dominantSuit || all7[i] % 13 != rankIdx || count >= 5) continue;
                        result[count++] = (byte)all7[i];
                        rankIdx = (rankIdx + 12) % 13;
                    }
                }
                break;
            }
            default: {
                // Other categories follow the score's nibbles: after each match, the wanted rank
                // becomes the next nibble down, starting at bit 12. Nibbles 10, 10, 12, 6, 3 over
                // sorted ranks 12, 10, 10, 7, 6, 3, 1 pick both 10s on the first pass and 12, 6
                // and 3 on the second, giving 10, 10, 12, 6, 3.
                int rankIdx = topRank;
                int count = 0;
                int shift = 12;
                while (count < 5) {
                    for (i = 0; i < 7; ++i) {
                        if (all7[i] % 13 != rankIdx || count >= 5) continue;
                        result[count++] = (byte)all7[i];
                        rankIdx = score >> shift & 0xF;
                        shift -= 4;
                    }
                }
            }
        }
        return result;
    }
}
