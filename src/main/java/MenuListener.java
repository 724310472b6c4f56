/*
 * Draws a ten-seat card table into a 132×134 viewport and drives its animations and key handling.
 * The static init supplies the shared images and fonts, and buildSlotGrid precomputes the chip
 * paths; each instance then needs setState before update or paint. Each frame, update advances the
 * camera, dealer button, chip moves, ticker, popups and list scrolling from elapsed time, and paint then
 * draws. Paint rebuilds the static back buffer only when dirty is set and overlays the moving
 * parts on top. Screen 0 is a wide table scrolled by cameraX, screen 1 a compact layout, and
 * screens 2 and 3 are scrollable text lists fed by addLog and addCredit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuListener {

	/**
	 * Back buffer as wide as the background and 134 px tall. renderBackBuffer draws the static
	 * parts here and paint copies it each frame, shifted by -cameraX on screen 0.
	 */
	private static Image bufferImage;
	private static Image backgroundImage;
	private static BitmapFont iconSet;
	private static StringBuffer[] labels;
	private static Sprite cardSprite;
	private static BitmapFont avatarSet;
	private static BitmapFont markerSet;
	private static TextFormatter normalFont;
	private static TextFormatter activeFont;
	private static TextFormatter highlightFont;
	private Graphics g;
	private PokerCanvas controller;
	/**
	 * Input phase: setState sets it to 0 or 1 and handleKey sets 2. In phase 1 the pending seat's
	 * pointer blinks and keys pick actions; in phase 2 the pointer stays lit.
	 */
	public int phase;
	private GameState state;
	/**
	 * Set whenever back-buffer content changes; paint clears it and rebuilds the buffer once.
	 */
	private boolean dirty;
	private boolean repaintNeeded;
	public int screen;
	private int previousScreen;
	private long lastFrameTime;
	private boolean pointerVisible;
	private long blinkTime;
	/**
	 * Time of the last markFlash per seat; paint shows that seat's chip count for 2000 ms
	 * afterwards.
	 */
	private long[] flashTimes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Time of the last markWinner per seat; for 6000 ms afterwards drawLabels alternates a
	 * notice with payouts[seat].
	 */
	private long[] markTimes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private int[] payouts = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Counter denominations, smallest first. Index d draws icon frame d + 16; index 8, one past
	 * the end, is the single counter of the compact layout.
	 */
	private static final int[] chipValues = { 1, 5, 25, 100, 500, 2500, 10000,
			50000 };
	private long elapsedMs = 0;
	private boolean blinkPhase = true;
	/**
	 * Per-seat positions indexed 0..9: seats 0-4 run left to right along the top and seats 5-9
	 * right to left along the bottom.
	 */
	public static final int[] iconXs = { 0, 25, 54, 83, 108, 108, 83, 54, 25, 0 };
	public static final int[] iconYs = { 33, 26, 26, 26, 33, 63, 71, 71, 71, 63 };
	/**
	 * Manual camera speed in px per frame (+10, -10 or 0). While it is nonzero, setTarget and
	 * setCameraFollow are ignored.
	 */
	private int scrollSpeed;
	/**
	 * Horizontal scroll of the back buffer on screen 0, kept within 0..background width - 132.
	 */
	private int cameraX;
	private int targetX;
	/**
	 * When true, setTarget jumps cameraX straight to the target instead of easing toward it 10 px
	 * per frame.
	 */
	private boolean snapCamera;
	private boolean cameraFollow;
	/**
	 * Dealer button waypoints indexed by state.dealerSeat; the alt arrays hold the screen 1 equivalents.
	 */
	private static final int[] pathXs = { 29, 43, 96, 122, 137, 129, 101, 71, 46,
			29 };
	private static final int[] pathYs = { 63, 54, 46, 52, 62, 77, 83, 83, 78, 72 };
	private static final int[] altPathXs = { 23, 27, 56, 85, 105, 105, 82,
			56, 27, 23 };
	private static final int[] altPathYs = { 49, 41, 41, 41, 55, 63, 74, 74,
			74, 66 };

	/**
	 * -1 means not yet placed; updateRoute then snaps to the waypoint instead of easing.
	 */
	private int smoothX = -1;
	private int smoothY = -1;
	private int smoothAltX = -1;
	private int smoothAltY = -1;

	/**
	 * Ticker text; messageX is its left edge, and 132 places it just past the right side of the
	 * viewport.
	 */
	private StringBuffer message = new StringBuffer();
	private int messageX = 132;

	// Layout coordinates
	private static final int[] startXs = { 21, 44, 89, 122, 145, 135, 109, 79,
			50, 22 };
	private static final int[] startYs = { 61, 47, 46, 46, 61, 84, 85, 85, 85,
			75 };
	private static final int[] altStartXs = { 10, 41, 70, 99, 111, 111, 96, 70,
			41, 10 };
	private static final int[] altStartYs = { 53, 40, 40, 41, 54, 63, 73, 72,
			72, 62 };
	/**
	 * Chip positions [seat][step] built by buildSlotGrid. Step 0 lies at the seat and step 6
	 * closest to the pot.
	 */
	private static int[][] slotXs;
	private static int[][] slotYs;
	private static int[][] altSlotXs;
	private static int[][] altSlotYs;
	/**
	 * Chip animation step 0..6; moveDir is 1 toward the pot, -1 back out to the seats, and 0 when
	 * idle.
	 */
	private int stepIndex;
	private int moveDir;
	private int[] slotMoves = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final int[] avatarXs = { 1, 36, 74, 105, 144, 138, 103, 74,
			44, 1 };
	public static final int[] avatarYs = { 30, 22, 21, 22, 31, 78, 95, 97, 92,
			79 };
	public static final int[] markerXs = { 1, 36, 74, 105, 144, 138, 103, 74,
			44, 1 };
	public static final int[] markerYs = { 30, 22, 21, 22, 31, 78, 95, 97, 92,
			79 };
	private static final int[] labelXs = { 1, 37, 72, 105, 142, 138, 107, 74,
			44, 1 };
	private static final int[] labelYs = { 14, 10, 10, 10, 16, 106, 111, 111,
			111, 106 };
	public static final int[] dotXs = { 4, 32, 61, 90, 118, 118, 90, 61, 32,
			4 };
	public static final int[] dotYs = { 36, 28, 28, 28, 36, 73, 83, 83, 83, 73 };
	private static final int[] altLabelXs = { 1, 19, 51, 82, 103, 103, 82, 51,
			19, 1 };
	private static final int[] altLabelYs = { 20, 13, 13, 13, 20, 91, 100, 100,
			100, 91 };
	private static final int[] hintXs = { 27, 51, 76, 109, 133, 137, 116, 86,
			57, 29 };
	private static final int[] hintYs = { 51, 46, 46, 46, 50, 72, 81, 81, 82,
			79 };
	private static final int[] cardFaceXs = { 1, 40, 75, 107, 145, 145, 107, 75,
			45, 3 };
	private static final int[] cardFaceYs = { 25, 17, 17, 17, 25, 76, 91, 91, 91,
			75 };
	private static final int[] altCardBackXs = { 16, 34, 63, 92, 109, 106, 89, 63, 34,
			17 };
	private static final int[] altCardBackYs = { 46, 41, 41, 41, 47, 70, 74, 74, 74,
			70 };
	private static final int[] altCardFaceXs = { 0, 26, 53, 80, 106, 106, 80,
			53, 26, 0 };
	private static final int[] altCardFaceYs = { 28, 20, 20, 20, 27, 74, 84, 84,
			84, 74 };
	private static final int[] scoreBoxXs = { 1, 39, 75, 107, 146, 147, 111,
			75, 45, 0 };
	private static final int[] scoreBoxYs = { 20, 11, 11, 11, 20, 65, 90, 92,
			92, 63 };
	/**
	 * A value of -1 means no popup; otherwise icon frame 10 + value is shown for the seat, and
	 * popupAges counts its milliseconds.
	 */
	private int[] popupValues;
	private long[] popupAges;
	/**
	 * At most 32 lines, oldest first; logTop is the first visible line and logMaxTop the largest
	 * allowed logTop.
	 */
	private StringBuffer[] logLines;
	private int logCount;
	private int logPageSize;
	private long logScrollTimer;
	private int logScrollDir;
	private int logTop;
	private int logMaxTop;
	private boolean logScrollNow;
	private StringBuffer[] creditLines;
	private int creditCount;
	private int creditPageSize;
	private long creditScrollTimer;
	private int creditScrollDir;
	private int creditTop;
	private int creditMaxTop;
	private boolean creditScrollNow;

	/**
	 * drawNumber divides by these from the top down to extract decimal digits.
	 */
	private static final int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000,
			1000000, 10000000, 100000000, 1000000000 };

	/**
	 * Must run before paint, because bufferImage and every font and icon set used by the draw
	 * methods come from here.
	 */
	public static final void init(Image bgImage, BitmapFont icons,
			StringBuffer[] labelText, Sprite cards, BitmapFont avatars,
			BitmapFont markers, TextFormatter normal, TextFormatter active,
			TextFormatter highlight) {
		bufferImage = Image.createImage(bgImage.getWidth(), 134);
		backgroundImage = bgImage;
		iconSet = icons;
		labels = labelText;
		avatarSet = avatars;
		markerSet = markers;
		cardSprite = cards;
		normalFont = normal;
		activeFont = active;
		highlightFont = highlight;
	}

	/**
	 * Drops the shared images and fonts; init must run again before any further paint.
	 */
	public static final void release() {
		bufferImage = null;
		backgroundImage = null;
		iconSet = null;
		labels = null;
		avatarSet = null;
		markerSet = null;
		cardSprite = null;
		normalFont = null;
		activeFont = null;
		highlightFont = null;
	}

	/**
	 * PokerGameScreen.smallFont must already exist, because initLog and initCredits divide 134 by
	 * its height to get lines per page.
	 */
	public MenuListener(PokerCanvas controller, Graphics g) {
		this.controller = controller;
		screen = 0;
		previousScreen = screen;
		this.g = g;
		initArrays();
		initLog();
		initCredits();
	}

	/**
	 * Chooses the starting phase: 0 when mySeat is set or dealtCount exceeds dealLimit,
	 * otherwise 1. It also re-enables camera following.
	 */
	public final void setState(GameState state) {
		this.state = state;

		if (this.state.mySeat != -1)
			phase = 0;
		else if ((this.state.dealtCount <= this.state.dealLimit))
			phase = 1;
		else
			phase = 0;

		snapCamera = !PokerGameScreen.settings[5];
		cameraFollow = true;
	}

	/**
	 * Ignoring an unchanged screen keeps previousScreen intact, so restoreScreen still returns to
	 * the earlier screen.
	 */
	public final void setScreen(int newScreen) {
		if (newScreen == screen)
			return;

		previousScreen = screen;
		screen = newScreen;
		dirty = true;
		repaintNeeded = true;
	}

	public final void restoreScreen() {
		screen = previousScreen;
		dirty = true;
	}

	/**
	 * lastFrameTime starts at 0, so calling this first stops the next update from seeing the whole
	 * epoch as one frame's delta.
	 */
	public final void resetClock() {
		dirty = true;
		lastFrameTime = System.currentTimeMillis();
	}

	/**
	 * Time-based parts scale with the real frame delta; the camera, dealer button and chip steps instead
	 * move a fixed amount per call.
	 */
	public final void update() {
		long currentTime = System.currentTimeMillis();
		// Clamped to at least 1 ms so a repeated timestamp still counts as a frame.
		long deltaMs = Math.max(1, currentTime - lastFrameTime);
		lastFrameTime = currentTime;

		updateCamera();
		updateRoute();
		advanceMove();

		if (PokerGameScreen.settings[2])
			updateMessage(deltaMs);

		updatePopups(deltaMs);
		updateLogScroll(deltaMs);
		updateCreditScroll(deltaMs);

		// Every 2000 ms the labels switch between names and balances. Those labels live in the
		// back buffer, so dirty forces a rebuild.
		elapsedMs += deltaMs;
		if (elapsedMs > 2000) {
			blinkPhase = !blinkPhase;
			elapsedMs = 0;
			dirty = true;
		}
	}

	public final void markFlash(int seat) {
		flashTimes[seat] = System.currentTimeMillis();
	}

	public final void markWinner(int seat) {
		markTimes[seat] = System.currentTimeMillis();
	}

	public final void setPayout(int seat, int amount) {
		payouts[seat] = amount;
	}

	public final void invalidate() {
		dirty = true;
	}

	/**
	 * Call after update. Everything is drawn through the clip limited to the 132×134 viewport, and
	 * the caller's clip is restored at the end.
	 */
	public final void paint() {
		Graphics graphics = g;

		// The rebuild happens before the copy, so static changes appear in this same frame.
		if (dirty) {
			dirty = false;
			renderBackBuffer();
		}

		int savedClipX = graphics.getClipX();
		int savedClipY = graphics.getClipY();
		int savedClipW = graphics.getClipWidth();
		int savedClipH = graphics.getClipHeight();
		graphics.clipRect(0, 0, 132, 134);

		switch (screen) {
		case 0:
			graphics.setColor(23073);
			graphics.fillRect(0, 0, 132, 134);
			// Anchor 20 is TOP|LEFT. A negative x shows the part of the wide buffer selected by
			// the camera.
			graphics.drawImage(bufferImage, -cameraX, 0, 20);
			drawDealerButton(graphics);

			// While chips move back out, each bet is drawn at its current animation step;
			// otherwise a single stack is drawn at the pot.
			if (moveDir == -1) {
				for (int i = 0; i < 10; i++)
					if (state.payoutOf(i) > 0)
						drawStack(state.payoutOf(i), slotXs[i][stepIndex]
								- cameraX, slotYs[i][stepIndex], false, g);
			} else if (state.getPot() > 0) {
				drawStack(state.getPot(), 44 - cameraX, 62, true, g);
			}

			for (int i = 0; i < 10; i++) {
				if (state.isShowdown())
					drawCounters(slotXs[i][stepIndex] - cameraX,
							slotYs[i][stepIndex], 4, state.getChipCount(i), g);
				else
					drawTiles(slotXs[i][stepIndex] - cameraX,
							slotYs[i][stepIndex], 4, i, g);
			}

			drawPopups(g);

			// Seat chip counts appear as highlighted numbers only within 2000 ms of markFlash and
			// only when the count is positive.
			for (int i = 0; i < 10; i++) {
				if (flashTimes[i] + 2000 <= System.currentTimeMillis()
						|| state.getChipCount(i) <= 0)
					continue;
				drawNumber(state.getChipCount(i), true, hintXs[i] - cameraX,
						hintYs[i], highlightFont, g);
			}

			if (phase == 1 || phase == 2)
				drawPointer(0, g);
			break;

		case 1:
			graphics.setColor(23073);
			graphics.fillRect(0, 0, 132, 134);
			graphics.drawImage(bufferImage, 0, 0, 20);
			drawDealerButton(graphics);

			if (moveDir == -1) {
				for (int i = 0; i < 10; i++)
					if (state.payoutOf(i) > 0)
						drawStack(state.payoutOf(i), altSlotXs[i][stepIndex],
								altSlotYs[i][stepIndex], false, g);
			} else if (state.getPot() > 0) {
				drawStack(state.getPot(), 23, 56, true, g);
			}

			for (int i = 0; i < 10; i++) {
				if (state.isShowdown())
					drawCounters(altSlotXs[i][stepIndex],
							altSlotYs[i][stepIndex], 5, state.getChipCount(i), g);
				else
					drawTiles(altSlotXs[i][stepIndex],
							altSlotYs[i][stepIndex], 5, i, g);
			}

			drawPopups(g);

			for (int i = 0; i < 10; i++) {
				if (flashTimes[i] + 2000 <= System.currentTimeMillis()
						|| state.getChipCount(i) <= 0)
					continue;
				// Seats above 5 get their number 13 px lower, so it sits below their compact slot.
				int yOffset = i > 5 ? 13 : 0;
				drawNumber(state.getChipCount(i), true, altSlotXs[i][0],
						altSlotYs[i][0] + yOffset, highlightFont, g);
			}

			if (phase == 1 || phase == 2)
				drawPointer(1, g);
			break;

		case 2:
			drawLog(g);
			break;

		case 3:
			drawCredits(g);
			break;
		}

		// The ticker is drawn over both table screens but never over the text lists.
		if (PokerGameScreen.settings[2] && repaintNeeded && screen != 2
				&& screen != 3) {
			drawMessage(g);
		}

		graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	/**
	 * Outside phase 1, on screens 2 and 3, while the state is busy, or when a seat is active, keys
	 * go to the per-screen handlers. Screen 1 then consumes nothing.
	 */
	public final boolean handleKey(int keyCode) {
		if (phase != 1 || screen == 2 || screen == 3 || state.isBusy()
				|| state.mySeat >= 0) {
			switch (screen) {
			case 0:
				return handleScrollKey(keyCode);
			case 2:
				return handleLogKey(keyCode);
			case 3:
				return handleCreditKey(keyCode);
			}
			return false;
		}

		int seat;

		switch (keyCode) {
		// Both codes confirm the pending seat: the phase moves to 2, the pointer stops blinking,
		// and the controller is told which seat was chosen.
		case -1:
		case -26:
			seat = state.pendingSeat;
			phase = 2;
			controller.setPanelMode(0);
			controller.submitSeat(seat);
			return true;
		// The four action codes only force the blinking pointer visible when the state allows that
		// action; they are always reported as consumed.
		case -59:
			if (state.canFold())
				pointerVisible = true;
			return true;
		case -60:
			if (state.canRaise())
				pointerVisible = true;
			return true;
		case -61:
			if (state.canCall())
				pointerVisible = true;
			return true;
		case -62:
			if (state.canCheck())
				pointerVisible = true;
			return true;
		default:
			return false;
		}
	}

	/**
	 * Ignored during manual scrolling, so a held scroll key is not overridden.
	 */
	public final void setCameraFollow(boolean follow) {
		if (scrollSpeed == 0)
			cameraFollow = follow;
	}

	/**
	 * Holding either key scrolls 10 px per frame and stops auto-follow. Following resumes only
	 * through setCameraFollow, setState or startReverse.
	 */
	private boolean handleScrollKey(int keyCode) {
		switch (keyCode) {
		case -62:
			scrollSpeed = 10;
			cameraFollow = false;
			return true;
		case -61:
			scrollSpeed = -10;
			cameraFollow = false;
			return true;
		default:
			return false;
		}
	}

	/**
	 * On the table screens, any release stops manual scrolling; the camera stays where it was
	 * left.
	 */
	public final void keyReleased(int keyCode) {
		switch (screen) {
		case 2:
			releaseLogKey(keyCode);
			return;
		case 3:
			releaseCreditKey(keyCode);
			return;
		default:
			if (scrollSpeed != 0)
				scrollSpeed = 0;
		}
	}

	/**
	 * Only screens 0 and 1 use the buffer; the list screens draw straight to the viewport.
	 */
	private void renderBackBuffer() {
		Graphics graphics = bufferImage.getGraphics();
		graphics.setClip(graphics.getClipX(), graphics.getClipY(),
				graphics.getClipWidth(), graphics.getClipHeight());

		switch (screen) {
		case 0:
			graphics.setColor(2360581);
			graphics.fillRect(0, 0, backgroundImage.getWidth(), 134);
			graphics.drawImage(backgroundImage, 0, 0, 20);
			drawAvatars(graphics);
			drawHoleCards(graphics);
			drawLabels(graphics);
			drawCommunityCards(graphics);
			break;

		case 1:
			drawStatusBar(graphics);
			drawDots(graphics);
			drawHoleCards(graphics);
			drawLabels(graphics);
			drawCommunityCards(graphics);
			break;
		}
	}

	/**
	 * The bar is built from a left cap (frame 29), a 75 px filled middle edged with white lines on
	 * top and bottom, and a right cap (frame 30).
	 */
	private void drawStatusBar(Graphics graphics) {
		graphics.setColor(23073);
		graphics.fillRect(0, 0, 132, 134);
		iconSet.frame = 31;

		int i;
		for (i = 0; i < 10; i++)
			iconSet.draw(iconXs[i], iconYs[i], graphics);

		iconSet.frame = 29;
		iconSet.draw(5, 39, graphics);
		int startX = 5 + iconSet.getWidth();
		int endX = startX + 75;
		int endY = 39 + iconSet.getHeight();
		graphics.fillRect(startX, 39, 75, iconSet.getHeight());
		graphics.setColor(16777215);
		graphics.drawLine(startX, 39, endX - 1, 39);
		graphics.drawLine(startX, endY - 1, endX - 1, endY - 1);
		iconSet.frame = 30;
		iconSet.draw(endX, 39, graphics);
	}

	/**
	 * Ignored during manual scrolling so the user's position is kept.
	 */
	private void setTarget(int targetX) {
		if (scrollSpeed == 0) {
			this.targetX = targetX;
			if (snapCamera)
				cameraX = targetX;
		}
	}

	/**
	 * The target is either driven by scrollSpeed or chosen from the seat of interest; cameraX then
	 * eases toward it 10 px per frame and is clamped to the buffer width.
	 */
	private void updateCamera() {
		int maxCameraX = backgroundImage.getWidth() - 132;

		if (scrollSpeed != 0) {
			targetX += scrollSpeed;
			targetX = Math.max(0, targetX);
			targetX = Math.min(maxCameraX, targetX);
		} else if (cameraFollow) {
			int seat = 0;
			if (phase == 0)
				seat = state.turnSeat;
			else if (phase == 1)
				seat = state.pendingSeat;
			if (seat < 0)
				seat = state.mySeat;
			if (moveDir == -1)
				seat = 0;
			// Seats 4-6 pan fully right and seats 0, 1 and 9 pan fully left. Seats 2, 3, 7 and 8
			// keep the previous target, which avoids panning for seats seen from either end.
			if (seat >= 4 && seat <= 6)
				setTarget(maxCameraX);
			else if (seat < 2 || seat > 8)
				setTarget(0);
		}

		// A gap under 10 px snaps exactly. For example, target 40 from 25 moves to 35 and then
		// snaps to 40.
		int dx = targetX - cameraX;

		if (Math.abs(dx) < 10) {
			cameraX = targetX;
		} else if (dx < 0) {
			cameraX -= 10;
		} else if (dx > 0) {
			cameraX += 10;
		}

		cameraX = Math.max(0, cameraX);
		cameraX = Math.min(maxCameraX, cameraX);
	}

	/**
	 * Eases the dealer button toward the waypoint of the dealer seat, 6 px per axis per frame; seat -1
	 * leaves it where it is.
	 */
	private void updateRoute() {
		int dealerSeat = state.dealerSeat;
		if (dealerSeat == -1)
			return;

		int destX = pathXs[dealerSeat];
		int destY = pathYs[dealerSeat];
		int destAltX = altPathXs[dealerSeat];
		int destAltY = altPathYs[dealerSeat];

		// The first placement snaps, so the dealer button does not slide in from (-1,-1).
		if (smoothX == -1 || smoothY == -1 || smoothAltX == -1
				|| smoothAltY == -1) {
			smoothX = destX;
			smoothY = destY;
			smoothAltX = destAltX;
			smoothAltY = destAltY;
			return;
		}

		int dx = destX - smoothX;
		int dy = destY - smoothY;
		int altDx = destAltX - smoothAltX;
		int altDy = destAltY - smoothAltY;

		if (Math.abs(dx) < 6)
			smoothX = destX;
		else if (dx < 0)
			smoothX -= 6;
		else
			smoothX += 6;

		if (Math.abs(dy) < 6)
			smoothY = destY;
		else if (dy < 0)
			smoothY -= 6;
		else
			smoothY += 6;

		if (Math.abs(altDx) < 6)
			smoothAltX = destAltX;
		else if (altDx < 0)
			smoothAltX -= 6;
		else
			smoothAltX += 6;

		if (Math.abs(altDy) < 6)
			smoothAltY = destAltY;
		else if (altDy < 0)
			smoothAltY -= 6;
		else
			smoothAltY += 6;
	}

	/**
	 * On screen 0 the dealer button follows the camera; on screen 1 the unscrolled alt path is used.
	 * Nothing is drawn while y is 0 or less.
	 */
	private void drawDealerButton(Graphics graphics) {
		int x = smoothX - cameraX;
		int y = smoothY;
		iconSet.frame = 7;

		if (screen == 1) {
			x = smoothAltX;
			y = smoothAltY;
			iconSet.frame = 8;
		}

		if (y > 0)
			iconSet.draw(x, y, graphics);
	}

	/**
	 * The strip is drawn just below y 58 plus one line of the small font, one line tall and edged
	 * with white lines above and below.
	 */
	private void drawMessage(Graphics graphics) {
		if (message.length() > 0) {
			TextFormatter font = PokerGameScreen.smallFont;
			int y = 58 + font.getHeight() + 2;
			graphics.setColor(23073);
			graphics.fillRect(0, y, 132, font.getHeight() + 2);
			graphics.setColor(16777215);
			graphics.drawLine(0, y, 132, y);
			graphics.drawLine(0, y + font.getHeight() + 1, 132, y + font.getHeight() + 1);
			font.drawText(message, false, messageX, y + 1, 20, graphics);
		}
	}

	/**
	 * Before appending, the existing text is padded with spaces until it reaches the right edge
	 * and a separator is added, so the new text enters only after the old text.
	 */
	public final void postMessage(StringBuffer text) {
		if (PokerGameScreen.settings[2]) {
			if (message.length() > 0) {
				TextFormatter font = PokerGameScreen.smallFont;
				while (messageX + font.getTextWidth(message, false) < 132)
					message.append(' ');
				message.append(" *** ");
			}
			message.append(text);
			repaintNeeded = true;
		}
	}

	private void updateMessage(long deltaMs) {
		if (message.length() > 0) {
			repaintNeeded = true;
			// Scrolls 80 px per second: a 50 ms frame moves 4 px, while frames under 13 ms move 0
			// px because of integer division.
			messageX -= (deltaMs * 80) / 1000L;
			TextFormatter font = PokerGameScreen.smallFont;
			// Once the whole text has left on the left side, the ticker resets for the next
			// message.
			if (messageX <= -font.getTextWidth(message, false)) {
				messageX = 132;
				message.setLength(0);
			}
		}
	}

	public final boolean isMoving() {
		if (moveDir != 0)
			return true;
		return false;
	}

	/**
	 * Linear paths in 7 steps from each seat toward the pot points (44,62) and (23,56), using
	 * fixed-point ×1000 to reduce truncation. Must run before paint uses the slots.
	 */
	public static final void buildSlotGrid() {
		int scale = 0;
		slotXs = new int[10][7];
		slotYs = new int[10][7];
		altSlotXs = new int[10][7];
		altSlotYs = new int[10][7];
		int i = 0;
		while (i < 10) {
			scale = 1000;
			// Seat 0: (44 - 21) × 1000 / 7 = 3285 per step, so step 6 gives 21 + 19710 / 1000 =
			// 40; the last step stops at 6/7 of the way.
			int dxStart = (44 - startXs[i]) * scale / 7;
			int dyStart = (62 - startYs[i]) * scale / 7;
			int dxAltStart = (23 - altStartXs[i]) * scale / 7;
			int dyAltStart = (56 - altStartYs[i]) * scale / 7;
			int j = 0;
			while (j < 7) {
				slotXs[i][j] = startXs[i] + j * dxStart / scale;
				slotYs[i][j] = startYs[i] + j * dyStart / scale;
				altSlotXs[i][j] = altStartXs[i] + j * dxAltStart
						/ scale;
				altSlotYs[i][j] = altStartYs[i] + j * dyAltStart
						/ scale;
				j = j + 1;
			}
			i = i + 1;
		}
	}

	/**
	 * Starts the seat-to-pot animation; advanceMove reaches step 6 after six updates and then
	 * calls onDealFinished.
	 */
	public final void startMove() {
		moveDir = 1;
		int i = 0;
		while (i < 10) {
			if (state.getChipCount(i) > 0)
				slotMoves[i] = 1;
			i = i + 1;
		}
	}

	/**
	 * Starts the pot-to-seat animation at step 6 and lets the camera follow again; after six
	 * updates onCollectFinished is called.
	 */
	public final void startReverse(int winner) {
		moveDir = -1;
		stepIndex = 6;
		slotMoves[winner] = -1;
		cameraFollow = true;
	}

	/**
	 * The step is clamped to 0..6, so it stays put while idle.
	 */
	private void advanceMove() {
		stepIndex += moveDir;
		stepIndex = Math.min(stepIndex, 6);
		stepIndex = Math.max(stepIndex, 0);
		// Fires the state callback exactly once per move, then resets everything so the next move
		// starts from step 0.
		if (moveDir != 0 && (stepIndex == 0 || stepIndex == 6)) {
			if (moveDir == 1)
				state.onDealFinished();
			else
				state.onCollectFinished();
			moveDir = 0;
			int i = 0;
			while (i < 10) {
				slotMoves[i] = 0;
				i = i + 1;
			}
			stepIndex = 0;
		}
	}

	/**
	 * Labelled stacks are always placed at the fixed pot label position for the current screen,
	 * whatever x and y are passed in.
	 */
	private void drawStack(int amount, int x, int y,
			boolean showLabel, Graphics graphics) {
		TextFormatter font = activeFont;
		drawCounters(x, y, 4, amount, graphics);
		if (amount > 0) {
			if (showLabel) {
				int labelX = 53 - cameraX;
				int labelY = 74;
				if (screen == 1) {
					labelX = 31;
					labelY = 66;
				}
				font.drawText(labels[10], false, labelX, labelY, 20,
						graphics);
				labelX = labelX + font.getTextWidth(labels[10], false);
				drawNumber(amount, true, labelX + font.charWidth(' ', false),
						labelY, font, graphics);
			}
		}
	}

	/**
	 * Draws a seat's chips as tiles of a single denomination. Their number is the chip count
	 * divided by half the big blind, capped at four piles.
	 */
	private void drawTiles(int x, int y, int spacing, int seat,
			Graphics graphics) {
		int players = state.playerCount;
		int unit = state.bigBlind / 2;
		int count = state.getChipCount(seat) / unit;
		int denomination = chipValues.length;
		boolean fullStack = screen == 0;
		if (fullStack) {
			// largest denomination not above the unit
			for (int d = chipValues.length - 1; d >= 0; d--) {
				// Picks the largest step not above the unit: a unit of 50 skips 100 and takes 25
				// (index 2, frame 18).
				if (unit >= chipValues[d]) {
					denomination = d;
					d = -1;
				}
			}
		}
		// Tiles stack perPile high, rising 1 px per level, and piles form a 2×2 grid. With perPile
		// 4, tile 5 (n = 4) starts pile 1 one spacing to the right.
		int perPile = 2;
		if (players > 3)
			perPile = 4;
		if (count > perPile * 4)
			count = perPile * 4;
		// the compact layout shows a single tile
		if (!fullStack && count > 1) {
			count = 1;
			perPile = 1;
			spacing = 5;
		}
		for (int n = 0; n < count; n++) {
			int pile = n / perPile;
			int level = n % perPile;
			iconSet.frame = denomination + 16;
			iconSet.draw(x + pile % 2 * spacing, y + pile / 2 * spacing
					- level, graphics);
		}
	}

	/**
	 * Splits the amount greedily into denominations and draws counters largest first, three per
	 * pile, in the same 2×2 grid. The compact screen shows one generic counter.
	 */
	private void drawCounters(int x, int y, int spacing, int amount,
			Graphics graphics) {
		if (amount <= 0)
			return;
		int lift = 0;
		int[] counts = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		int rest = amount;
		int denomination = chipValues.length;
		int drawn = 0;
		boolean fullStack = screen == 0;
		if (fullStack) {
			// split the amount into denominations
			for (int d = chipValues.length - 1; d >= 0; d--) {
				// For example, 730 becomes 1×500, 2×100, 1×25 and 1×5, which is five counters.
				counts[d] = rest / chipValues[d];
				rest %= chipValues[d];
			}
		} else {
			counts[chipValues.length] = 1;
			spacing = 5;
		}
		while (denomination >= 0) {
			for (int n = 0; n < counts[denomination]; n++) {
				int pile = drawn / 3;
				if (fullStack)
					lift = drawn % 3;
				iconSet.frame = denomination + 16;
				iconSet.draw(x + pile % 2 * spacing, y + pile / 2 * spacing
						- lift, graphics);
				// at most twelve counters are drawn
				if (++drawn == 12) {
					// Setting n to the unit count and denomination to 0 makes the following
					// increment and decrement leave both loops after the twelfth counter.
					n = counts[0];
					denomination = 0;
				}
			}
			denomination--;
			if (!fullStack)
				denomination = -1;
		}
	}

	/**
	 * Seat icons are drawn into the back buffer; the marker is added only for the current seat
	 * when it is active and at least two players remain.
	 */
	private void drawAvatars(Graphics graphics) {
		for (int i = 0; i < 10; i++) {
			if (state.isSeated(i)) {
				avatarSet.frame = i;
				avatarSet.draw(avatarXs[i], avatarYs[i], graphics);
				if (state.turnSeat == i && state.isActive(i)
						&& state.playerCount >= 2) {
					markerSet.frame = i;
					markerSet.draw(markerXs[i], markerYs[i], graphics);
				}
			}
		}
	}

	/**
	 * Compact seat dots: frame 4 for seated, 5 for active, and 6 for the current active seat with
	 * two or more players.
	 */
	private void drawDots(Graphics graphics) {
		for (int i = 0; i < 10; i++) {
			if (state.isSeated(i)) {
				iconSet.frame = 4;
				if (state.isActive(i)) {
					if (state.turnSeat == i && state.playerCount >= 2)
						iconSet.frame = 6;
					else
						iconSet.frame = 5;
				}
				iconSet.draw(dotXs[i], dotYs[i], graphics);
			}
		}
	}

	/**
	 * The label text switches between names, balances and notices. Because it sits in the back
	 * buffer, the notice keeps dirty set to redraw every frame.
	 */
	private void drawLabels(Graphics graphics) {
		int[] xs = labelXs;
		int[] ys = labelYs;
		if (screen == 1) {
			xs = altLabelXs;
			ys = altLabelYs;
		}
		for (int i = 0; i < 10; i++) {
			if (!state.isSeated(i))
				continue;

			TextFormatter font = normalFont;
			if (state.isActive(i)) {
				font = activeFont;
				if (state.turnSeat == i && state.playerCount >= 2)
					font = highlightFont;
			}

			if (markTimes[i] + 6000L > System.currentTimeMillis()) {
				dirty = true;
				// alternate the notice and the payout every second
				if ((System.currentTimeMillis() - markTimes[i]) / 1000L % 2L == 0L) {
					// Even seconds show a notice, chosen by whether this seat is the active one
					// and auto-play is off; odd seconds show the seat's payout.
					if (i == state.mySeat && !controller.isAutoPlay())
						highlightFont.drawText(labels[23], false, xs[i], ys[i],
								20, graphics);
					else
						highlightFont.drawText(labels[22], false, xs[i], ys[i],
								20, graphics);
				} else {
					drawNumber(payouts[i], true, xs[i], ys[i], highlightFont,
							graphics);
				}
			} else if (blinkPhase) {
				// In the name phase the name is shown; otherwise the balance, or a fixed label
				// when an active seat has 0.
				font.drawText(state.playerName(i), false, xs[i], ys[i], 20,
						graphics);
			} else {
				int balance = state.chipsOf(i);
				if (balance == 0 && state.isActive(i))
					font.drawText(labels[17], false, xs[i], ys[i], 20,
							graphics);
				else
					drawNumber(balance, true, xs[i], ys[i], font, graphics);
			}
		}
	}

	/**
	 * The pointer is drawn straight to the viewport over the buffer, so on screen 0 it must
	 * subtract cameraX itself.
	 */
	private void drawPointer(int kind, Graphics graphics) {
		int seat = state.pendingSeat;
		if (seat != -1) {
			if (phase == 1) {
				long now = System.currentTimeMillis();
				// In phase 1 the pointer toggles every 250 ms; handleKey may force it on in
				// between.
				if (now - blinkTime > 250L) {
					blinkTime = now;
					pointerVisible = !pointerVisible;
				}
			} else {
				pointerVisible = true;
			}
			if (pointerVisible) {
				if (kind == 0) {
					avatarSet.frame = seat;
					avatarSet.draw(avatarXs[seat] - cameraX, avatarYs[seat],
							graphics);
					markerSet.frame = seat;
					markerSet.draw(markerXs[seat] - cameraX, markerYs[seat],
							graphics);
				} else if (kind == 1) {
					iconSet.frame = 6;
					iconSet.draw(dotXs[seat], dotYs[seat], graphics);
				}
			}
		}
	}

	/**
	 * Draws two hole cards per active seat. Card -1 shows a back icon at the seat's point; a
	 * non-negative card is drawn face up at the separate face offsets.
	 */
	private void drawHoleCards(Graphics graphics) {
		int[] backXs = hintXs;
		int[] backYs = hintYs;
		int[] faceXs = cardFaceXs;
		int[] faceYs = cardFaceYs;
		int dx = 5;
		int dy = 2;
		if (screen == 1) {
			backXs = altCardBackXs;
			backYs = altCardBackYs;
			faceXs = altCardFaceXs;
			faceYs = altCardFaceYs;
			dx = 0;
			dy = 0;
		}

		int seat;
		for (seat = 0; seat < 10; seat++) {
			// Seats that are absent or inactive show no cards.
			if (!state.isSeated(seat) || !state.isActive(seat))
				continue;
			for (int pos = 0; pos < 2; pos++) {
				int card = state.getHoleCard(seat, pos);
				int px = backXs[seat] + pos * dx;
				int py = backYs[seat] + pos * dy;
				if (card == -1) {
					if (screen == 0)
						iconSet.frame = 2;
					else
						iconSet.frame = 3;
					iconSet.draw(px, py, graphics);
				} else if (card >= 0) {
					// Face-up cards sit 12 px right and 2 px down from each other, and the second
					// card gets the true flag.
					px = faceXs[seat] + pos * 12;
					py = faceYs[seat] + pos * 2;
					PokerGameScreen.getInstance().drawCard(iconSet, cardSprite,
							card, pos != 0, px, py, graphics);
				}
			}
		}
	}

	/**
	 * Community cards go left to right 14 px apart; a negative slot is skipped without leaving a
	 * gap.
	 */
	private void drawCommunityCards(Graphics graphics) {
		int x = 53;
		int y = 58;
		if (screen == 1) {
			x = 31;
			y = 50;
		}
		for (int i = 0; i < 5; i++) {
			int card = state.getCommunityCard(i);
			if (card >= 0) {
				PokerGameScreen.getInstance().drawCard(iconSet, cardSprite,
						card, false, x, y, graphics);
				x = x + 14;
			}
		}
	}

	/**
	 * All popups start inactive (-1) with age 0.
	 */
	private void initArrays() {
		popupValues = (new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 });
		popupAges = (new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L });
	}

	/**
	 * A popup disappears after more than 1500 ms of accumulated frame time.
	 */
	private void updatePopups(long ms) {
		for (int i = 0; i < popupAges.length; i++) {
			if (popupValues[i] != -1) {
				popupAges[i] += ms;
				if (popupAges[i] > 1500L) {
					popupAges[i] = 0L;
					popupValues[i] = -1;
				}
			}
		}
	}

	/**
	 * Each popup is a box (frame 9) with its value icon centred inside it and 2 px down.
	 */
	private void drawPopups(Graphics graphics) {
		iconSet.frame = 9;
		int width = iconSet.getWidth();

		for (int id = 0; id < popupValues.length; id++) {
			if (popupValues[id] == -1)
				continue;

			iconSet.frame = 9;
			int x = scoreBoxXs[id] - cameraX;
			int y = scoreBoxYs[id];
			if (screen == 1) {
				// On screen 1 the box is centred over the 13 px dot area, clamped inside the
				// viewport, and placed 4 px above the dot.
				x = dotXs[id] + (13 - width) / 2;
				x = Math.max(0, Math.min(x, 132 - width));
				y = dotYs[id] - iconSet.getHeight() - 4;
			}

			iconSet.draw(x, y, graphics);
			iconSet.frame = 10 + popupValues[id];

			int ox = (width - iconSet.getWidth()) / 2;
			iconSet.draw(x + ox, y + 2, graphics);
		}
	}

	/**
	 * Showing a popup again for the same seat replaces its value and restarts the 1500 ms timer.
	 */
	public final void showPopup(int seat, int amount) {
		popupValues[seat] = amount;
		popupAges[seat] = 0L;
	}

	/**
	 * Lines per page come from the small font's height over the 134 px viewport.
	 */
	private void initLog() {
		logScrollDir = 0;
		logLines = new StringBuffer[32];
		logCount = 0;
		logMaxTop = 0;
		logPageSize = 134 / PokerGameScreen.smallFont.getHeight();
	}

	/**
	 * A view already at the bottom keeps following new lines. Otherwise the same lines stay
	 * visible: when the buffer is full and shifts, logTop drops by one.
	 */
	private void appendLog(StringBuffer line) {
		boolean atBottom = logTop == logMaxTop;

		if (logCount == 32) {
			for (int i = 0; i < 31; i++)
				logLines[i] = logLines[i + 1];
			logLines[31] = line;
			if (!atBottom)
				logTop--;
		} else {
			logLines[logCount++] = line;
			if (atBottom)
				logTop++;
		}

		// Example with page size 10: adding the 11th line to a bottom-scrolled log moves logTop
		// from 0 to 1, and logMaxTop becomes 1, so the view follows.
		logMaxTop = Math.max(0, logCount - logPageSize);
		logTop = Math.max(0, logTop);
		logTop = Math.min(logTop, logMaxTop);
	}

	/**
	 * After wrap to 114 px, each newline in the buffer ends one log line. The text after the last
	 * newline is always added, even when empty.
	 */
	public final void addLog(StringBuffer text) {
		PokerGameScreen.smallFont.wrapText(text, 114);
		int start = 0;

		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\n')
				continue;

			StringBuffer sb = new StringBuffer(i - start);
			for (int j = start; j < i; j++)
				sb.append(text.charAt(j));
			appendLog(sb);
			start = i + 1;
		}

		int totalLen = text.length();
		StringBuffer remainder = new StringBuffer(totalLen - start);
		for (int i = start; i < totalLen; i++)
			remainder.append(text.charAt(i));
		appendLog(remainder);
	}

	/**
	 * The first press scrolls at once; holding repeats in updateLogScroll until releaseLogKey.
	 */
	private boolean handleLogKey(int keyCode) {
		switch (keyCode) {
		case -59:
			logScrollDir = -1;
			logScrollNow = true;
			return true;
		case -60:
			logScrollDir = 1;
			logScrollNow = true;
			return true;
		default:
			return false;
		}
	}

	private void releaseLogKey(int keyCode) {
		if (keyCode == -60 || keyCode == -59)
			logScrollDir = 0;
	}

	private void updateLogScroll(long deltaMs) {
		if (logScrollDir == 0)
			return;

		logScrollTimer += deltaMs;
		// Scrolls one line immediately on the press, then once for every 200 ms held, within
		// 0..logMaxTop.
		if (logScrollTimer > 200L || logScrollNow) {
			logScrollNow = false;
			logScrollTimer = 0L;
			logTop += logScrollDir;
			logTop = Math.max(0, logTop);
			logTop = Math.min(logTop, logMaxTop);
		}
	}

	/**
	 * Lines below the viewport are drawn too, but the clip set in paint hides them.
	 */
	private void drawLog(Graphics graphics) {
		TextFormatter font = PokerGameScreen.smallFont;
		int textY = 0;

		graphics.setColor(23073);
		graphics.fillRect(0, 0, 132, 134);
		textY = 0;

		for (int i = logTop; i < logCount; i++) {
			font.drawText(logLines[i], false, 5, textY, 20, g);
			textY += font.getHeight();
		}

		int scrollTop = 3;
		int scrollHeight = 128;

		// The thumb height follows the page-to-total ratio and its position follows logTop. With
		// page 10, 20 lines and top 5: height 64, top 3 + 64 × 5 / 10 = 35.
		if (logMaxTop > 0) {
			scrollHeight = 128 * logPageSize / logCount;
			scrollTop = 3 + (128 - scrollHeight) * logTop / logMaxTop;
		}

		graphics.setColor(0);
		graphics.drawRect(124, 1, 6, 131);
		graphics.setColor(16777215);
		graphics.fillRect(125, 2, 5, 130);
		graphics.setColor(17408);
		graphics.fillRect(126, scrollTop, 3, scrollHeight);
	}

	/**
	 * The credits list behaves exactly like the log: 32 lines, the same paging, scrolling and
	 * keys.
	 */
	private void initCredits() {
		creditScrollDir = 0;
		creditLines = new StringBuffer[32];
		creditCount = 0;
		creditMaxTop = 0;
		creditPageSize = 134 / PokerGameScreen.smallFont.getHeight();
	}

	/**
	 * Follows the bottom the same way appendLog does, so new credit lines stay in view when the
	 * list is scrolled to the end.
	 */
	private void appendCredit(StringBuffer line) {
		boolean atBottom = creditTop == creditMaxTop;

		if (creditCount == 32) {
			for (int i = 0; i < 31; i++)
				creditLines[i] = creditLines[i + 1];
			creditLines[31] = line;
			if (!atBottom)
				creditTop--;
		} else {
			creditLines[creditCount++] = line;
			if (atBottom)
				creditTop++;
		}

		creditMaxTop = Math.max(0, creditCount - creditPageSize);
		creditTop = Math.max(0, creditTop);
		creditTop = Math.min(creditTop, creditMaxTop);
	}

	/**
	 * Splits wrapped text into credit lines at each newline, always adding the final remainder.
	 */
	public final void addCredit(StringBuffer text) {
		PokerGameScreen.smallFont.wrapText(text, 114);
		int start = 0;

		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\n')
				continue;

			StringBuffer sb = new StringBuffer(i - start);
			for (int j = start; j < i; j++)
				sb.append(text.charAt(j));
			appendCredit(sb);
			start = i + 1;
		}

		int totalLen = text.length();
		StringBuffer remainder = new StringBuffer(totalLen - start);
		for (int i = start; i < totalLen; i++)
			remainder.append(text.charAt(i));
		appendCredit(remainder);
	}

	private boolean handleCreditKey(int keyCode) {
		switch (keyCode) {
		case -59:
			creditScrollDir = -1;
			creditScrollNow = true;
			return true;
		case -60:
			creditScrollDir = 1;
			creditScrollNow = true;
			return true;
		default:
			return false;
		}
	}

	private void releaseCreditKey(int keyCode) {
		if (keyCode == -60 || keyCode == -59)
			creditScrollDir = 0;
	}

	/**
	 * Steps one line per 200 ms held, or at once after a press, within 0..creditMaxTop.
	 */
	private void updateCreditScroll(long deltaMs) {
		if (creditScrollDir == 0)
			return;

		creditScrollTimer += deltaMs;
		if (creditScrollTimer > 200L || creditScrollNow) {
			creditScrollNow = false;
			creditScrollTimer = 0L;
			creditTop += creditScrollDir;
			creditTop = Math.max(0, creditTop);
			creditTop = Math.min(creditTop, creditMaxTop);
		}
	}

	/**
	 * The scrollbar is sized and placed from creditPageSize, creditCount and creditTop, as in
	 * drawLog.
	 */
	private void drawCredits(Graphics graphics) {
		TextFormatter font = PokerGameScreen.smallFont;
		int textY = 0;

		graphics.setColor(23073);
		graphics.fillRect(0, 0, 132, 134);
		textY = 0;

		for (int i = creditTop; i < creditCount; i++) {
			font.drawText(creditLines[i], false, 5, textY, 20, g);
			textY += font.getHeight();
		}

		int scrollTop = 3;
		int scrollHeight = 128;

		if (creditMaxTop > 0) {
			scrollHeight = 128 * creditPageSize / creditCount;
			scrollTop = 3 + (128 - scrollHeight) * creditTop / creditMaxTop;
		}

		graphics.setColor(0);
		graphics.drawRect(124, 1, 6, 131);
		graphics.setColor(16777215);
		graphics.fillRect(125, 2, 5, 130);
		graphics.setColor(17408);
		graphics.fillRect(126, scrollTop, 3, scrollHeight);
	}

	/**
	 * The amount is in hundredths: 123450 prints $1234.50, and 0 prints $0. Each character
	 * advances x by its width plus the font spacing.
	 */
	public static final void drawNumber(int amount, boolean forceK, int x,
			int y, TextFormatter font,
			Graphics graphics) {
		x += font.drawChar('$', x, y, graphics) + 1;
		int digitIndex = 0;
		int whole = amount / 100;
		// With forceK and an amount over 1000000, the digit loop stops after the thousands digit
		// and a trailing K is drawn.
		int abbreviate = forceK && amount > 1000000 ? 1 : 0;
		int started = 0;
		for (digitIndex = powersOfTen.length - 1; digitIndex >= 0; digitIndex--) {
			int digit = whole / powersOfTen[digitIndex];
			whole %= powersOfTen[digitIndex];

			// Leading zeros are skipped, but the units digit always prints so a zero value still
			// shows one digit.
			if (started == 0 && digit != 0 || digitIndex == 0)
				started = 1;

			if (started != 0)
				x += font.drawChar((char) (digit + 48), x, y,
						graphics)
						+ font.spacing;

			if (abbreviate != 0 && digitIndex < 4)
				break;
		}

		int cents;

		// The cents are shown as two digits only when they are nonzero and the amount is not
		// abbreviated.
		if ((cents = amount % 100) != 0 && abbreviate == 0) {
			x += font.drawChar('.', x, y, graphics) + font.spacing;
			x += font.drawChar((char) (cents / 10 + 48), x, y,
					graphics)
					+ font.spacing;
			x += font.drawChar((char) (cents % 10 + 48), x, y,
					graphics)
					+ font.spacing;
		}

		if (abbreviate != 0)
			font.drawChar('K', x, y, graphics);
	}
}
