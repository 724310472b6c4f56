/*
 * Runs the 132-pixel-wide bottom panel of a poker table, where one integer mode decides which keys
 * are accepted, what animates each tick and what is drawn. The owner passes in a GameState through
 * setState, forwards key presses and releases to handleKey and handleKeyRelease, calls update on
 * each tick and then paint. update turns needsRedraw into paintPending, and paint draws only while
 * paintPending is set. Mode 3 edits value in hundreds with auto-repeat, mode 7 edits amount with
 * typed digits and an accelerating spinner, and both keep the amount within the stack from
 * chipsOf. Choices go back to the PokerCanvas host through submitAction and submitRaise, while the
 * static fonts, images and labels come from setResources.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ControlPanel {
   /**
    * Text shown in mode 1; showMessage overwrites and wraps it, and paint draws it in case 1.
    */
   private StringBuffer toastBuffer;
   /**
    * Number of action buttons drawn by the last mode 4 paint, 2 or 3; handleActionKey ignores its
    * keys while this is 0 and clears it after each submitted choice.
    */
   public int buttonCount;
   /**
    * Amount edited in mode 3, kept in whole hundreds by the digit keys and capped at the stack
    * rounded down to a hundred; setState seeds it.
    */
   private int value;
   /**
    * Code passed to submitRaise when '1' is pressed in mode 5, set by startChoice.
    */
   private int choice;
   /**
    * False until the first digit or '#' in mode 7; that first key clears amount to 0, so typing
    * replaces the preset amount instead of extending it.
    */
   public boolean inputStarted;
   public StringBuffer valueText;
   /**
    * Set when a mode 7 confirm had to correct the amount; while it is true, update flashes the
    * value box and another confirm does not submit.
    */
   public boolean valueChanged;
   /**
    * Amount edited in mode 7, kept between minRaise and the stack by the confirm key and by the
    * spinner snaps in update.
    */
   private int amount;
   /**
    * Signed spinner increment in mode 7, minus raiseStep for key -60 and plus raiseStep for key
    * -59; it is multiplied by accelLevel before use.
    */
   private int step;
   /**
    * Set by a -60 or -59 press in mode 3 and cleared on release; while one is set, update repeats
    * lowerValue or raiseValue.
    */
   private boolean upHeld;
   private boolean downHeld;
   /**
    * Time of the last press or step. Mode 3 uses it to tell a tap, released within 250 ms, from a
    * hold, and mode 7 uses it to space spinner steps 200 ms apart.
    */
   private long lastKeyTime;
   /**
    * Mode 3 increment for raiseValue and lowerValue, chosen by setMode(3) from the size of
    * callAmount.
    */
   private int stepSize;
   /**
    * Set by '#' in mode 3 and cleared by releasing '#' or by entering mode 3; drawSpinner picks an
    * icon frame from it.
    */
   private boolean fastMode;
   /**
    * Current bet given to startRange; 0 selects the alternative labels and sends key '1' through
    * the confirm mode 10.
    */
   private int bidValue;
   /**
    * 1 while key -60 spins the mode 7 amount down, -1 while key -59 spins it up, 0 otherwise; the
    * draw helpers pick arrow frames from it.
    */
   private int spinDirection;
   /**
    * Makes the next update take one spinner step at once instead of waiting for the 200 ms gap.
    */
   private boolean spinPending;
   /**
    * Acceleration state of a held spinner key; advanceValue grows accelLevel by accelBase, and
    * accelBase by one every third accelerated tick.
    */
   private int accelBase;
   private int accelLevel;
   private int accelTicks;
   /**
    * Milliseconds added up by advanceValue during one hold; acceleration starts once this passes
    * 250.
    */
   private int holdElapsed;
   /**
    * Lowest raise given by startRange; a positive value enables the third button, and mode 7 uses
    * it as the floor of amount.
    */
   private int minRaise;
   /**
    * Pixel width of the mode 9 title and its horizontal offset inside the 110-pixel window drawn
    * by drawScroll.
    */
   private int textWidth;
   private int scrollOffset;
   /**
    * Once true, the first digit key in mode 3 no longer clears value.
    */
   private boolean digitEntered;
   /**
    * Flash of the mode 7 value box after a correction: flashCount counts toggles, flashElapsed is
    * the time since the last toggle and flashColor is the fill drawValue uses.
    */
   private int flashCount;
   private long flashElapsed;
   private int flashColor;
   /**
    * Turn countdown in milliseconds, restarted by resetTimer from host.getTurnTime and reduced by
    * update; the ratio of the two sets barWidth.
    */
   private long remainingTime;
   private long totalDuration;
   /**
    * Time of the last countdown step; it only moves while the countdown is running.
    */
   private long lastFrameTime;
   /**
    * Time of the previous update call, used for the scroll speed; resetClock restarts it.
    */
   private long lastTickTime;
   /**
    * Filled length of the countdown bar, 64 when the countdown is full.
    */
   private int barWidth;
   /**
    * Line built by setMode(3) and drawn above the mode 3 spinner.
    */
   private StringBuffer detailText;
   /**
    * Text scrolled through the window in mode 9.
    */
   private StringBuffer titleText;
   /**
    * Text built by setMode(11) and drawn in mode 11.
    */
   private StringBuffer messageBuffer;
   /**
    * Two-stage redraw: input and mode changes set needsRedraw, update moves it into paintPending,
    * and paint clears paintPending once it has drawn; requestPaint sets paintPending directly.
    */
   private boolean needsRedraw;
   private boolean paintPending;
   private PokerCanvas host;
   private Graphics graphics;
   private GameState state;
   /**
    * Current panel state; setMode changes it, and handleKey, update and paint each switch on it.
    */
   public int mode;
   /**
    * Read once when the class is initialized. drawSoftKeys reads PokerGameScreen.smallFont directly
    * instead.
    */
   private static TextFormatter smallFont = PokerGameScreen.smallFont;
   /**
    * Shared drawing resources set by setResources and cleared by releaseResources; the draw
    * helpers use them without checks, so setResources must run before painting.
    */
   private static TextFormatter numberFont;
   private static Image footerImage;
   private static BitmapFont iconSheet;
   private static BitmapFont tileSheet;
   private static TextFormatter textFont;
   private static StringBuffer[] labels;
   private static Sprite sprite;
   /**
    * When a countdown expires with this set, only the flag is cleared and the mode is kept; in
    * mode 9 the countdown and its bar run only while it is true.
    */
   public boolean waiting;

   /**
    * Stores the resources in static fields, so every ControlPanel draws with the same set and a
    * later call replaces them for all panels.
    */
   public static final void setResources(Image footerImg, BitmapFont icons, BitmapFont tiles, TextFormatter text, TextFormatter number, StringBuffer[] labelsRef, Sprite sprite) {
      footerImage = footerImg;
      iconSheet = icons;
      tileSheet = tiles;
      textFont = text;
      numberFont = number;
      labels = labelsRef;
      ControlPanel.sprite = sprite;
   }

   /**
    * Drops the static references; painting needs another setResources call after this.
    */
   public static final void releaseResources() {
      footerImage = null;
      iconSheet = null;
      tileSheet = null;
      textFont = null;
      numberFont = null;
      labels = null;
      sprite = null;
   }

   /**
    * Sets only defaults, with mode starting at 0; setState must be called before handleKey, update
    * or paint, because all of them read state.
    */
   public ControlPanel(PokerCanvas parent, Graphics g) {
      this.waiting = false;
      this.inputStarted = false;
      this.valueChanged = false;
      this.stepSize = 1;
      this.accelBase = this.accelLevel = 1;
      this.accelTicks = 0;
      this.holdElapsed = 0;
      this.flashCount = 0;
      this.flashElapsed = 0L;
      this.flashColor = 0;
      this.lastFrameTime = 0L;
      this.totalDuration = 0L;
      this.graphics = g;
      this.host = parent;
      this.toastBuffer = new StringBuffer(100);
      this.choice = 0;
      this.messageBuffer = new StringBuffer(100);
   }

   /**
    * Picks the starting mode. A seat with isEnabled goes to mode 0 and any other seat to the wait
    * mode 8. When mySeat is -1 it goes to mode 11 if the call exceeds the stack or the seat is all
    * in, else to mode 2. value then starts at raiseCap, or at the stack rounded down to a hundred
    * when raiseCap is -1, so 1234 becomes 1200.
    */
   public final void setState(GameState gameState) {
      this.state = gameState;
      int actionIdx = this.state.mySeat;
      if (actionIdx != -1) {
         if (this.state.isEnabled(actionIdx)) {
            this.setMode(0);
         } else {
            this.showWait();
         }
      } else if (this.state.callAmount > this.state.chipsOf(this.state.mySeat) || this.state.isAllIn(this.state.mySeat)) {
         this.setMode(11);
      } else {
         this.setMode(2);
      }

      this.value = this.state.raiseCap;
      if (this.value == -1) {
         this.value = this.state.chipsOf(this.state.mySeat) / 100 * 100;
      }

   }

   /**
    * Restarts the tick clock so the next update measures from now, and forces a redraw.
    */
   public final void resetClock() {
      this.needsRedraw = true;
      this.lastTickTime = System.currentTimeMillis();
   }

   /**
    * needsRedraw is set even when the mode does not change, but the per-mode setup runs only on a
    * real change, so re-entering the current mode keeps its amount and text.
    */
   public final void setMode(int newMode) {
      this.needsRedraw = true;
      if (this.mode != newMode) {
         this.mode = newMode;
         switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
            case 13:
            default:
               break;
            case 3:
               // Builds labels[2] " (" and then either labels[3] " $call" when there is no cap or
               // "$call-$cap", closed by ")".
               boolean hasCap = this.state.raiseCap != -1;
               this.detailText = new StringBuffer();
               this.detailText.append(labels[2]);
               this.detailText.append(' ');
               this.detailText.append('(');
               if (!hasCap) {
                  this.detailText.append(labels[3]);
                  this.detailText.append(' ');
               }

               this.detailText.append('$');
               this.detailText.append(PokerGameScreen.formatValue(this.state.callAmount));
               if (hasCap) {
                  this.detailText.append('-');
                  this.detailText.append('$');
                  this.detailText.append(PokerGameScreen.formatValue(this.state.raiseCap));
               }

               this.detailText.append(')');
               this.fastMode = false;
               // The step follows the size of callAmount: 250000 gives 100000, 25000 gives 10000,
               // 2500 gives 1000 and anything under 1000 gives 100.
               int callAmount = this.state.callAmount;
               if (callAmount / 100000 >= 1) {
                  this.stepSize = 100000;
               } else if (callAmount / 10000 >= 1) {
                  this.stepSize = 10000;
               } else if (callAmount / 1000 >= 1) {
                  this.stepSize = 1000;
               } else {
                  this.stepSize = 100;
               }
               break;
            case 4:
               break;
            case 7:
               int chips = this.state.chipsOf(this.state.mySeat);
               this.flashColor = 0;
               this.inputStarted = false;
               // In mode 7, minRaise acts as the lower bound and the stack (chipsOf) as the upper. The
               // amount starts at minRaise, capped at the upper bound.
               if (this.minRaise > chips) {
                  this.amount = chips;
               } else {
                  this.amount = this.minRaise;
               }

               this.valueText = PokerGameScreen.formatScore(this.amount, true);
               this.valueChanged = false;
               break;
            case 9:
               break;
            case 11:
               // The buffer is cleared first, so when neither case holds the mode shows empty
               // text.
               this.messageBuffer.setLength(0);
               if (this.state.callAmount > this.state.chipsOf(this.state.mySeat)) {
                  this.messageBuffer.append(labels[20].toString());
               } else if (this.state.isAllIn(this.state.mySeat)) {
                  this.messageBuffer.append(labels[1].toString());
               }

               smallFont.wrapText(this.messageBuffer, 132);
         }

      }
   }

   /**
    * True only for a seat that isEnabled reports as enabled; without a seat it is false.
    */
   public final boolean isEditable() {
      return this.state.mySeat != -1 ? this.state.isEnabled(this.state.mySeat) : false;
   }

   public final boolean canAct() {
      return this.state.canAct();
   }

   /**
    * Switches to mode 1 first, then copies the characters into the panel's own buffer and wraps
    * them at 132, the panel width that paint fills.
    */
   public final void showMessage(StringBuffer message) {
      this.setMode(1);
      this.toastBuffer.setLength(0);
      this.toastBuffer.append(message.toString());
      smallFont.wrapText(this.toastBuffer, 132);
   }

   /**
    * Opens the action buttons of mode 4 for the given bet and minimum raise and restarts the
    * countdown that update shows in the bar.
    */
   public final void startRange(int bidValue, int minRaise) {
      this.setMode(4);
      this.bidValue = bidValue;
      this.minRaise = minRaise;
      this.resetTimer();
   }

   /**
    * Opens mode 5, where '1' submits code as a raise and '2' submits action 1, and restarts the
    * countdown.
    */
   public final void startChoice(int code) {
      this.setMode(5);
      this.choice = code;
      this.resetTimer();
   }

   /**
    * Starts a full countdown of getTurnTime milliseconds with the bar at its full 64 pixels;
    * update measures the first step from now.
    */
   private void resetTimer() {
      this.totalDuration = this.host.getTurnTime();
      this.remainingTime = this.totalDuration;
      this.lastFrameTime = System.currentTimeMillis();
      this.barWidth = 64;
   }

   /**
    * Maps categories 0 to 9 onto labels[67] to labels[76]; any other value returns null, which
    * callers must handle.
    */
   public static final StringBuffer getHandName(int category) {
      switch(category) {
         case 0:
            return labels[67];
         case 1:
            return labels[68];
         case 2:
            return labels[69];
         case 3:
            return labels[70];
         case 4:
            return labels[71];
         case 5:
            return labels[72];
         case 6:
            return labels[73];
         case 7:
            return labels[74];
         case 8:
            return labels[75];
         case 9:
            return labels[76];
         default:
            return null;
      }
   }

   /**
    * Sends a press to the handler for the current mode and returns whether it was used; modes
    * without a handler return false. In mode 13 '1' leaves the table and '2' returns to mode 0,
    * and any other key falls through to the default and returns false.
    */
   public final boolean handleKey(int key) {
      this.needsRedraw = true;
      switch(this.mode) {
         case 3:
            return this.handleDigitKey(key);
         case 4:
            return this.handleActionKey(key);
         case 5:
            return this.handleChoiceKey(key);
         case 6:
            return this.handleBidKey(key);
         case 7:
            return this.handleEditKey(key);
         case 8:
            return this.handleCancelKey(key);
         case 10:
            return this.handleConfirmKey(key);
         case 13:
            if (key == 49) {
               ((OptionsHost)this.host).leaveTable();
               this.setMode(0);
               return true;
            } else if (key == 50) {
               this.setMode(0);
               return true;
            }
         default:
            return false;
      }
   }

   /**
    * Only modes 7 and 3 react to releases. In mode 3, a -59 or -60 released within 250 ms of its
    * press counts as a tap and takes one step, since update repeats only after 250 ms; either way
    * the held flag is cleared.
    */
   public final boolean handleKeyRelease(int key) {
      this.needsRedraw = true;
      if (this.mode == 7) {
         return this.handleEditKeyRelease(key);
      } else if (this.mode == 3) {
         // Releasing '#' ends fastMode.
         if (key == 35) {
            this.fastMode = false;
            return true;
         } else if (key == -59) {
            if (System.currentTimeMillis() - this.lastKeyTime < 250L) {
               this.raiseValue();
            }

            this.downHeld = false;
            return true;
         } else if (key == -60) {
            if (System.currentTimeMillis() - this.lastKeyTime < 250L) {
               this.lowerValue();
            }

            this.upHeld = false;
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * In mode 8 key -1 leaves the wait and shows labels[21]; showMessage then moves the panel on
    * from mode 0 to mode 1.
    */
   private boolean handleCancelKey(int key) {
      if (key == -1) {
         this.setMode(0);
         this.showMessage(labels[21]);
         return true;
      } else {
         return false;
      }
   }

   public final void showWait() {
      this.setMode(8);
   }

   /**
    * The first digit from 1 to 9 while digitEntered is false clears value, so typing replaces the
    * preset amount. Keys -60 and -59 only record a hold, -1 checks the amount, '*' and '#' drop
    * the last digit, and digits append. Every path ends by capping value at the stack rounded down
    * to a hundred.
    */
   private boolean handleDigitKey(int key) {
      if (!this.digitEntered && (key == 49 || key == 50 || key == 51 || key == 52 || key == 53 || key == 54 || key == 55 || key == 56 || key == 57)) {
         this.digitEntered = true;
         this.value = 0;
      }

      boolean handled = false;
      switch(key) {
         case -60:
            this.upHeld = true;
            this.lastKeyTime = System.currentTimeMillis();
            handled = true;
            break;
         case -59:
            this.downHeld = true;
            this.lastKeyTime = System.currentTimeMillis();
            handled = true;
            break;
         // Confirm stays in mode 3 while the value is invalid. Below 100 or below callAmount it
         // becomes callAmount, at least 100, and above a set raiseCap it becomes raiseCap; only a
         // valid value returns to mode 0. Example: callAmount 50 and value 0 give 100.
         case -1:
            int minAmt = this.state.callAmount;
            int maxAmt = this.state.raiseCap;
            if (this.value >= 100 && this.value >= minAmt) {
               if (this.state.raiseCap == -1 || this.value <= maxAmt) {
                  this.setMode(0);
               } else {
                  this.value = maxAmt;
               }
            } else {
               this.value = minAmt;
               if (this.value < 100) {
                  this.value = 100;
               }
            }

            handled = true;
            break;
         // Drops the last entered digit, since 5300 / 1000 = 5 and 5 * 100 = 500, and turns on
         // fastMode until '#' is released.
         case 35:
            if (this.value > 0) {
               this.value /= 1000;
               this.value *= 100;
            }

            this.fastMode = true;
            handled = true;
            break;
         // Same digit removal as '#', without fastMode.
         case 42:
            if (this.value > 0) {
               this.value /= 1000;
               this.value *= 100;
            }

            handled = true;
            break;
         // Appends a zero, so 500 becomes 5000, but only to a positive value, so a leading zero
         // leaves 0.
         case 48:
            if (this.value > 0) {
               this.value *= 10;
            }

            this.digitEntered = true;
            handled = true;
            break;
         // digit keys append one digit, the value being kept in whole hundreds
         case 49:
            // Example: value 500 and key '3' give (500 + 30) * 10 = 5300, which is the digits 5
            // and 3 followed by 00.
            this.value += 10;
            this.value *= 10;
            handled = true;
            break;
         case 50:
            this.value += 20;
            this.value *= 10;
            handled = true;
            break;
         case 51:
            this.value += 30;
            this.value *= 10;
            handled = true;
            break;
         case 52:
            this.value += 40;
            this.value *= 10;
            handled = true;
            break;
         case 53:
            this.value += 50;
            this.value *= 10;
            handled = true;
            break;
         case 54:
            this.value += 60;
            this.value *= 10;
            handled = true;
            break;
         case 55:
            this.value += 70;
            this.value *= 10;
            handled = true;
            break;
         case 56:
            this.value += 80;
            this.value *= 10;
            handled = true;
            break;
         case 57:
            this.value += 90;
            this.value *= 10;
            handled = true;
      }

      // Rounding the stack down keeps the cap itself a multiple of 100: a stack of 4550 caps value
      // at 4500.
      int chips = this.state.chipsOf(this.state.mySeat) / 100 * 100;
      if (this.value > chips) {
         this.value = chips;
      }

      return handled;
   }

   /**
    * The upper bound is raiseCap, or the stack when raiseCap is -1. A whole step is taken when it
    * fits, and the result is lifted to at least callAmount; otherwise value snaps to the bound, so
    * bound 4500, step 1000 and value 4000 give 4500. The stack cap follows, and the reset of
    * lastKeyTime paces the 250 ms repeat in update.
    */
   private void raiseValue() {
      int capacity = this.state.raiseCap;
      if (capacity == -1) {
         capacity = this.state.chipsOf(this.state.mySeat);
      }

      if (this.value <= capacity - this.stepSize) {
         this.value += this.stepSize;
         if (this.value < this.state.callAmount) {
            this.value = this.state.callAmount;
         }
      } else if (this.value < capacity) {
         this.value = capacity;
      }

      int chips = this.state.chipsOf(this.state.mySeat) / 100 * 100;
      if (this.value > chips) {
         this.value = chips;
      }

      this.lastKeyTime = System.currentTimeMillis();
   }

   /**
    * Mirror of raiseValue with callAmount as the floor: a step down is taken when the result stays
    * at or above callAmount and is then capped at the bound; otherwise value snaps to callAmount,
    * so callAmount 300, step 1000 and value 1200 give 300.
    */
   private void lowerValue() {
      if (this.value - this.stepSize >= this.state.callAmount) {
         this.value -= this.stepSize;
         int capacity = this.state.raiseCap;
         if (capacity == -1) {
            capacity = this.state.chipsOf(this.state.mySeat);
         }

         if (this.value > capacity) {
            this.value = capacity;
         }
      } else if (this.value > this.state.callAmount) {
         this.value = this.state.callAmount;
      }

      int chips = this.state.chipsOf(this.state.mySeat) / 100 * 100;
      if (this.value > chips) {
         this.value = chips;
      }

      this.lastKeyTime = System.currentTimeMillis();
   }

   /**
    * In mode 6, '1' and '2' both only show labels[21], which moves the panel to mode 1.
    */
   private boolean handleBidKey(int key) {
      switch(key) {
         case 49:
            this.showMessage(labels[21]);
            return true;
         case 50:
            this.showMessage(labels[21]);
            return true;
         default:
            return false;
      }
   }

   /**
    * Mode 5: '1' submits the stored choice code as a raise and '2' submits action 1; both return
    * to mode 0.
    */
   private boolean handleChoiceKey(int key) {
      switch(key) {
         case 49:
            this.host.submitRaise(this.choice);
            this.setMode(0);
            return true;
         case 50:
            this.host.submitAction(1);
            this.setMode(0);
            return true;
         default:
            return false;
      }
   }

   private boolean handleActionKey(int key) {
      // buttonCount is set by drawActionButtons during paint. Before the first paint it is 0, so every
      // key here is consumed but ignored. Key '3' works only once the third button has been drawn.
      switch(key) {
         // With bidValue 0, '1' goes first to the confirm mode 10. Otherwise action 1 is sent at
         // once, and the panel moves to mode 0 if it is still the human's turn, else to mode 13.
         case 49:
            if (this.buttonCount > 0) {
               if (this.bidValue == 0) {
                  this.setMode(10);
               } else {
                  this.host.submitAction(1);
                  if (this.host.isHumanTurn()) {
                     this.setMode(0);
                  } else {
                     this.setMode(13);
                  }
               }

               this.buttonCount = 0;
               this.waiting = false;
            }

            return true;
         // '2' submits action 2 and returns to mode 0.
         case 50:
            if (this.buttonCount > 0) {
               this.host.submitAction(2);
               this.buttonCount = 0;
               this.waiting = false;
               this.setMode(0);
            }

            return true;
         case 51:
            if (this.buttonCount > 2) {
               // With raiseLimit 0, minRaise is submitted at once. Otherwise the amount editor
               // opens.
               if (this.state.raiseLimit == 0) {
                  this.host.submitRaise(this.minRaise);
                  this.buttonCount = 0;
                  this.waiting = false;
                  this.setMode(0);
               } else {
                  this.setMode(7);
               }
            }

            return true;
         default:
            return false;
      }
   }

   /**
    * Mode 7 keys: -60 and -59 start a spin that update steps, and -4 goes back to the buttons in
    * mode 4 without restarting the countdown. -1 checks the amount and then either corrects it or
    * submits it. '#' deletes a digit, '*' picks the whole stack and the digit keys append.
    */
   private boolean handleEditKey(int key) {
      switch(key) {
         case -60:
            this.lastKeyTime = System.currentTimeMillis();
            this.spinDirection = 1;
            this.spinPending = true;
            this.step = -this.state.raiseStep;
            return true;
         case -59:
            this.lastKeyTime = System.currentTimeMillis();
            this.spinDirection = -1;
            this.spinPending = true;
            this.step = this.state.raiseStep;
            return true;
         case -4:
            this.setMode(4);
            return true;
         case -1:
            int max = this.state.chipsOf(this.state.mySeat);
            if (this.minRaise > max) {
               // When the floor (minRaise) is above the limit, the limit is the only value
               // allowed. Otherwise the amount is rounded down to a multiple of raiseStep and then
               // lifted to the floor. Example: raiseStep 50, amount 130 gives 100, and a floor of
               // 200 then gives 200.
               if (this.amount > max || this.amount < max) {
                  this.amount = max;
                  this.valueChanged = true;
               }
            } else {
               if (this.amount % this.state.raiseStep != 0) {
                  this.amount -= this.amount % this.state.raiseStep;
                  this.valueChanged = true;
               }

               if (this.amount < this.minRaise) {
                  this.amount = this.minRaise;
                  this.valueChanged = true;
               }
            }

            // A corrected amount is shown, a sound plays and the box flashes; clearing
            // inputStarted makes the next digit start a fresh number. An amount that needed no
            // change is submitted. While an earlier correction is still flashing, valueChanged is
            // still true, so confirm flashes again instead of submitting.
            if (this.valueChanged) {
               this.valueText = PokerGameScreen.formatScore(this.amount, true);
               this.host.playSound(0);
               this.flashCount = 0;
               this.flashElapsed = 0L;
               this.inputStarted = false;
            } else {
               this.waiting = false;
               this.host.submitRaise(this.amount);
               this.setMode(0);
            }

            return true;
         // Drops the last digit, so 125 / 10 gives 12; a press before any digit clears amount to
         // 0.
         case 35:
            if (!this.inputStarted) {
               this.inputStarted = true;
               this.amount = 0;
            }

            this.amount /= 10;
            this.valueText = PokerGameScreen.formatScore(this.amount, true);
            return true;
         case 42:
            // Picks the whole stack. It leaves inputStarted as it is, so if no digit has been
            // typed yet the next digit still starts from 0.
            this.amount = this.state.chipsOf(this.state.mySeat);
            this.valueText = PokerGameScreen.formatScore(this.amount, true);
            this.needsRedraw = true;
            return true;
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            if (!this.inputStarted) {
               this.inputStarted = true;
               this.amount = 0;
            }

            // Appending digit d gives amount * 10 + d, so 12 and '5' give 125. The result is
            // capped at the stack without rounding; rounding to raiseStep happens only on confirm.
            this.amount *= 10;
            switch(key) {
               case 49:
                  ++this.amount;
                  break;
               case 50:
                  this.amount += 2;
                  break;
               case 51:
                  this.amount += 3;
                  break;
               case 52:
                  this.amount += 4;
                  break;
               case 53:
                  this.amount += 5;
                  break;
               case 54:
                  this.amount += 6;
                  break;
               case 55:
                  this.amount += 7;
                  break;
               case 56:
                  this.amount += 8;
                  break;
               case 57:
                  this.amount += 9;
            }

            int maxVal = this.state.chipsOf(this.state.mySeat);
            if (this.amount > maxVal) {
               this.amount = maxVal;
            }

            this.valueText = PokerGameScreen.formatScore(this.amount, true);
            return true;
         default:
            return false;
      }
   }

   private boolean handleConfirmKey(int key) {
      switch(key) {
         case 49:
            this.host.submitAction(1);
            this.buttonCount = 0;
            if (this.host.isHumanTurn()) {
               this.setMode(0);
            } else {
               this.setMode(13);
            }

            return true;
         case 50:
            this.setMode(4);
            return true;
         default:
            return false;
      }
   }

   /**
    * Releasing either spin key stops the spin and resets accelLevel, accelBase and holdElapsed;
    * accelTicks is left as it is.
    */
   private boolean handleEditKeyRelease(int key) {
      if (key != -60 && key != -59) {
         return false;
      } else {
         this.spinDirection = 0;
         this.spinPending = false;
         this.accelLevel = 1;
         this.holdElapsed = 0;
         this.accelLevel = this.accelBase = 1;
         return true;
      }
   }

   /**
    * Applies accelLevel * step and then grows accelLevel once the hold passes 250 ms. Starting
    * from level 1 and base 1, the accelerated ticks give levels 2, 3, then 5 after base becomes 2
    * on the third tick, then 7, 9 and 12.
    */
   private void advanceValue(long elapsed) {
      this.amount += this.accelLevel * this.step;
      this.valueText = PokerGameScreen.formatScore(this.amount, true);
      this.holdElapsed = (int)(this.holdElapsed + elapsed);
      // once the key has been held long enough, the step grows faster every few ticks
      if (this.holdElapsed > 250L) {
         ++this.accelTicks;
         if (this.accelTicks == 3) {
            ++this.accelBase;
            this.accelTicks = 0;
         }

         this.accelLevel += this.accelBase;
      }

   }

   /**
    * Each tick forces a redraw in the animated modes and, when a redraw is due, runs that mode's
    * animation and marks a paint. The mode 3 auto-repeat, the turn countdown, the mode 9 scroll,
    * the mode 7 flash and the mode 7 spinner all advance here.
    */
   public final void update() {
      long now = System.currentTimeMillis();
      // diff has a floor of 1 ms and is used only for the scroll speed.
      long diff = Math.max(1L, now - this.lastTickTime);
      this.lastTickTime = now;
      // These modes animate through the countdown, spinner, flash or scroll, so they redraw on
      // every tick.
      if (this.mode == 7 || this.mode == 4 || this.mode == 9 || this.mode == 5 || this.mode == 10 || this.mode == 3) {
         this.needsRedraw = true;
      }

      if (this.needsRedraw) {
         this.needsRedraw = false;
         this.paintPending = true;
         switch(this.mode) {
            case 3:
               // A hold longer than 250 ms takes one step; raiseValue and lowerValue reset
               // lastKeyTime, so each further step needs another 250 ms.
               if (this.downHeld && System.currentTimeMillis() - this.lastKeyTime > 250L) {
                  this.raiseValue();
               }

               if (this.upHeld && System.currentTimeMillis() - this.lastKeyTime > 250L) {
                  this.lowerValue();
               }
               break;
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
               // delta is measured from lastFrameTime, which moves only while the countdown is
               // running.
               long delta = now - this.lastFrameTime;
               // The countdown runs only on the human's turn or when settings[4] is set. In mode
               // 9 it runs only while waiting.
               if ((this.host.isHumanTurn() || PokerGameScreen.settings[4]) && (this.mode != 9 || this.waiting)) {
                  this.remainingTime -= delta;
                  if (this.remainingTime <= 0L) {
                     // With waiting set, expiry only clears the flag and the mode stays. Outside
                     // mode 9 the timer is still expired, so a later tick on which the countdown
                     // runs reaches setMode(0).
                     if (this.waiting) {
                        this.waiting = false;
                        return;
                     }

                     this.setMode(0);
                     this.requestPaint();
                     return;
                  }

                  // countdown bar shrinks in proportion to the time left
                  this.barWidth = 64 * (int)(10000L * this.remainingTime / this.totalDuration) / 10000;
                  this.lastFrameTime = now;
               }

               // Titles wider than the 110-pixel window scroll left at 50 pixels a second, so a 40
               // ms tick moves 2 pixels and a tick under 20 ms moves none. Once the title is fully
               // out of view it restarts at offset 110, the right edge of the window.
               if (this.mode == 9 && this.textWidth > 110) {
                  this.scrollOffset = (int)(this.scrollOffset - 50L * diff / 1000L);
                  if (Math.abs(this.scrollOffset) > this.textWidth) {
                     this.scrollOffset = 110;
                  }
               }

               if (this.mode == 7) {
                  long elapsed = now - this.lastKeyTime;
                  // Each toggle waits more than 100 ms. Counts 1 to 3 alternate the fill between a
                  // colour and 0, and count 4 ends the flash with the fill at 0 and valueChanged
                  // cleared.
                  if (this.valueChanged) {
                     this.flashElapsed += delta;
                     if (this.flashElapsed > 100L) {
                        ++this.flashCount;
                        if (this.flashCount > 3) {
                           this.valueChanged = false;
                           this.flashColor = 0;
                        } else {
                           this.flashElapsed = 0L;
                           if (this.flashColor == 0) {
                              this.flashColor = 16711680;
                           } else {
                              this.flashColor = 0;
                           }
                        }
                     }
                  }

                  // Spinner steps come more than 200 ms apart, except the first step after a
                  // press, which spinPending makes immediate; with spinDirection 0 nothing
                  // changes.
                  if (elapsed > 200L || this.spinPending) {
                     this.lastKeyTime = now;
                     this.spinPending = false;
                     if (this.spinDirection == 1) {
                        // The bound is checked against the accelerated step before stepping, so
                        // the amount snaps to minRaise instead of passing it. The step sign is
                        // reset for the next press.
                        if (this.amount + this.accelLevel * this.step < this.minRaise) {
                           this.spinDirection = 0;
                           this.amount = this.minRaise;
                           this.step = -this.state.raiseStep;
                           this.valueText = PokerGameScreen.formatScore(this.amount, true);
                        } else {
                           this.advanceValue(delta);
                        }
                     } else if (this.spinDirection == -1) {
                        int limit = this.state.chipsOf(this.state.mySeat);
                        // Same snap for the upward direction, against the stack limit.
                        if (this.amount + this.accelLevel * this.step > limit) {
                           this.spinDirection = 0;
                           this.amount = limit;
                           this.step = this.state.raiseStep;
                           this.valueText = PokerGameScreen.formatScore(this.amount, true);
                        } else {
                           this.advanceValue(delta);
                        }
                     }
                  }
               }
         }

      }
   }

   /**
    * Marks a paint without going through update, as the countdown expiry does.
    */
   public final void requestPaint() {
      this.paintPending = true;
   }

   /**
    * Draws nothing unless paintPending is set, then clears it. The panel, 132 by 42 at y 134, is
    * clipped and filled with a background chosen by tableView.screen, with the footer image added
    * on screen 0, and the saved clip is restored at the end. Soft keys come first, then hole cards
    * in every mode except 10 and 12, then the body of the mode and last the side-pot hint.
    */
   public final void paint() {
      int panelY = 134;
      if (this.paintPending) {
         this.paintPending = false;
         int clipX = this.graphics.getClipX();
         int clipY = this.graphics.getClipY();
         int clipW = this.graphics.getClipWidth();
         int clipH = this.graphics.getClipHeight();
         if (this.host.tableView.screen == 0) {
            this.graphics.setColor(2360581);
         } else {
            this.graphics.setColor(23073);
         }

         this.graphics.clipRect(0, panelY, 132, 42);
         this.graphics.fillRect(0, panelY, 132, 42);
         if (this.host.tableView.screen == 0) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner sits at
            // the panel origin.
            this.graphics.drawImage(footerImage, 0, panelY, 20);
         }

         this.drawSoftKeys();
         if (this.mode != 10 && this.mode != 12) {
            this.drawHoleCards(panelY);
         }

         switch(this.mode) {
            case 1:
               this.drawWrapped(this.toastBuffer, panelY);
               break;
            case 2:
               // On screen 2, mode 2 shows neither the labels[0] text nor its soft key.
               if (this.host.tableView.screen != 2) {
                  smallFont.wrapText(labels[0], 132);
                  this.drawWrapped(labels[0], panelY);
               }
               break;
            case 3:
               this.drawSpinner(panelY);
               break;
            case 4:
               this.drawActionButtons(panelY);
               this.drawProgressBar(panelY);
               break;
            case 5:
               this.drawTitled(panelY, labels[4]);
               this.drawProgressBar(panelY + 5);
               break;
            case 6:
               this.drawTitled(panelY, labels[7]);
               break;
            case 7:
               this.drawValue(panelY);
               this.drawProgressBar(panelY);
               break;
            case 9:
               this.drawScroll(panelY);
               if (this.waiting) {
                  this.drawProgressBar(panelY);
               }
               break;
            case 10:
               this.drawTitled(panelY, labels[18]);
               this.drawProgressBar(panelY + 5);
               break;
            case 11:
               this.drawWrapped(this.messageBuffer, panelY);
               break;
            case 12:
               smallFont.wrapText(labels[99], 132);
               this.drawWrapped(labels[99], panelY);
               break;
            case 13:
               this.drawTitled(panelY, labels[19]);
         }

         if (this.mode != 2 && this.mode != 3 && this.mode != 9 && this.mode != 6 && this.mode != 11 && this.mode != 5 && this.mode != 10) {
            this.drawHint();
         }

         this.graphics.setClip(clipX, clipY, clipW, clipH);
      }
   }

   /**
    * Draws a wrapped buffer at the panel's middle x of 66 and at the given y.
    */
   private void drawWrapped(StringBuffer buffer, int y) {
      smallFont.drawText(buffer, false, 132 / 2, y, 17, this.graphics);
   }

   /**
    * Draws only when there is a side pot: labels[12] followed by the amount on the panel's bottom
    * line, 1 pixel above 176 less one line height. x starts 8 pixels left of where labels[12]
    * alone would be centred, which leaves room for the number.
    */
   private void drawHint() {
      if (this.state.sidePot > 0) {
         int x = 132 / 2 - textFont.getTextWidth(labels[12], false) / 2 - 8;
         int y = 132 + 44 - textFont.getHeight() - 1;
         textFont.drawText(labels[12], false, x, y, 20, this.graphics);
         MenuListener.drawNumber(this.state.sidePot, false, x + textFont.getTextWidth(labels[12], false), y, textFont, this.graphics);
      }

   }

   /**
    * The right label, labels[92] or labels[79] in modes 7 and 9, sits half its width plus 2 in
    * from x 132. A left label, chosen per mode and missing in modes without a case, sits half its
    * width plus 2 in from x 0. Both share a y half a line height plus 2 above 176.
    */
   private void drawSoftKeys() {
      TextFormatter font = PokerGameScreen.smallFont;
      int x = 132 - font.getTextWidth(labels[92], true) / 2 - 2;
      int y = 132 + 44 - font.getHeight() / 2 - 2;
      StringBuffer title = labels[92];
      switch(this.mode) {
         case 7:
            title = labels[79];
            break;
         case 9:
            title = labels[79];
      }

      font.drawText(title, true, x, y, 3, this.graphics);
      StringBuffer label = null;
      switch(this.mode) {
         case 2:
            if (this.host.tableView.screen != 2) {
               label = labels[96];
            }
            break;
         case 3:
            label = labels[95];
            break;
         case 7:
            if (this.bidValue == 0) {
               label = labels[78];
            } else {
               label = labels[77];
            }
            break;
         case 8:
            label = labels[93];
            break;
         case 9:
            label = labels[94];
            break;
         case 12:
            label = labels[100];
      }

      if (label != null) {
         font.drawText(label, true, font.getTextWidth(label, true) / 2 + 2, y, 3, this.graphics);
      }

   }

   /**
    * Shown under the same condition that runs the countdown in update: a 68 by 4 frame at x 32
    * around a one-pixel line from x 34 whose length is barWidth, at most 64.
    */
   private void drawProgressBar(int y) {
      if (this.host.isHumanTurn() || PokerGameScreen.settings[4]) {
         this.graphics.setColor(16777215);
         this.graphics.fillRect(32, 29 + y, 68, 4);
         this.graphics.setColor(23073);
         this.graphics.fillRect(34, 29 + y + 2, this.barWidth, 1);
         this.graphics.setColor(0);
         this.graphics.drawRect(32, 29 + y, 68, 4);
      }

   }

   /**
    * Draws the labels[91] heading, then titleText at 11 + scrollOffset inside a clip 110 wide
    * starting at x 11. The incoming clip is restored before the arrow frames 18 and 19 are drawn
    * just left of x 11 and at x 121, so the arrows lie outside the window.
    */
   private void drawScroll(int y) {
      this.graphics.setColor(0);
      textFont.drawText(labels[91], false, 132 / 2, y + Math.max(0, 3 - textFont.ascent / 2), 17, this.graphics);
      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipW = this.graphics.getClipWidth();
      int clipH = this.graphics.getClipHeight();
      this.graphics.clipRect(11, y + 6, 110, textFont.getHeight());
      textFont.drawText(this.titleText, false, 11 + this.scrollOffset, y + 6, 20, this.graphics);
      this.graphics.setClip(clipX, clipY, clipW, clipH);
      iconSheet.frame = 18;
      int h = iconSheet.getHeight();
      int w = iconSheet.getWidth();
      iconSheet.draw(11 - w, y + 6 + textFont.getHeight() / 2 - h / 2, this.graphics);
      iconSheet.frame = 19;
      iconSheet.draw(121, y + 6 + textFont.getHeight() / 2 - h / 2, this.graphics);
   }

   /**
    * Mode 3 layout: detailText on top, then a 38 by 11 box holding value. The box, the arrow icons
    * and labels[88] are centred together as one row of width totalW. The arrow frames follow
    * spinDirection and the icon beside them follows fastMode.
    */
   private void drawSpinner(int y) {
      smallFont.drawText(this.detailText, false, 132 / 2, y + 0, 17, this.graphics);
      iconSheet.frame = 14;
      int iconW = iconSheet.getWidth();
      int iconH = iconSheet.getHeight();
      iconSheet.frame = 1;
      int arrowW = iconSheet.getWidth();
      int totalW = 38 + arrowW + textFont.getTextWidth(labels[88], false);
      int boxX = 132 / 2 - totalW / 2 - 1;
      int spinnerX = boxX + 38 + 1;
      int spinX = spinnerX + arrowW + 1;
      if (this.fastMode) {
         iconSheet.frame = 2;
      } else {
         iconSheet.frame = 1;
      }

      iconSheet.draw(spinnerX + iconW + 1, y + 12 - 1, this.graphics);
      if (this.spinDirection == -1) {
         iconSheet.frame = 14;
      } else {
         iconSheet.frame = 16;
      }

      iconSheet.draw(spinnerX, y + 12 - 1, this.graphics);
      if (this.spinDirection == 1) {
         iconSheet.frame = 15;
      } else {
         iconSheet.frame = 17;
      }

      iconSheet.draw(spinnerX, y + 12 + iconH, this.graphics);
      this.graphics.setColor(0);
      this.graphics.fillRect(boxX, y + 12, 38, 11);
      this.graphics.setColor(16777215);
      this.graphics.drawRect(boxX, y + 12, 37, 10);
      textFont.drawText(labels[87], false, spinnerX + iconW + 5 - 2, y + 12 + 2 - 2, 20, this.graphics);
      textFont.drawText(labels[88], false, spinX + iconW + 1, y + 12 + 2 + 0, 20, this.graphics);
      MenuListener.drawNumber(this.value, false, boxX + 2, y + 12 + 1 + 2, textFont, this.graphics);
   }

   /**
    * Draws a title centred on top with two fixed buttons below it at x 17 and 71, each a frame 0
    * background with overlays; modes 5, 6, 10 and 13 draw this.
    */
   private void drawTitled(int y, StringBuffer title) {
      smallFont.drawText(title, false, 132 / 2, y, 17, this.graphics);
      iconSheet.frame = 0;
      iconSheet.draw(17, 11 + y, this.graphics);
      iconSheet.frame = 4;
      iconSheet.draw(19, 16 + y, this.graphics);
      iconSheet.frame = 12;
      iconSheet.draw(29, 15 + y, this.graphics);
      iconSheet.frame = 0;
      iconSheet.draw(71, 11 + y, this.graphics);
      iconSheet.frame = 5;
      iconSheet.draw(73, 16 + y, this.graphics);
      iconSheet.frame = 13;
      iconSheet.draw(87, 15 + y, this.graphics);
   }

   /**
    * Draws up to three buttons at x 2, 44 and 86, each a frame 0 background with overlay frames.
    * The middle button shows bidValue below it, or labels[17] once bidValue reaches the stack. The
    * third shows minRaise, or labels[17] once minRaise reaches the stack.
    */
   private void drawActionButtons(int y) {
      int chips = this.state.chipsOf(this.state.mySeat);
      // Side effect during paint: this sets how many options handleActionKey accepts (3 when the
      // third button is shown, else 2).
      if (this.minRaise > 0 && this.bidValue < chips) {
         this.buttonCount = 3;
      } else {
         this.buttonCount = 2;
      }

      iconSheet.frame = 0;
      int iconH = iconSheet.getHeight();
      int halfButtonW = iconSheet.getWidth() / 2;
      iconSheet.draw(2, 0 + y, this.graphics);
      iconSheet.frame = 4;
      iconSheet.draw(4, 5 + y, this.graphics);
      iconSheet.frame = 7;
      int foldLabelW = iconSheet.getWidth();
      iconSheet.draw(13, 4 + y, this.graphics);
      iconSheet.frame = 0;
      iconSheet.draw(44, 0 + y, this.graphics);
      iconSheet.frame = 5;
      iconSheet.draw(46, 5 + y, this.graphics);
      int labelOffset;
      // bidValue 0 selects a different label frame and x offset for the middle button, and the
      // same choice is made for the third button further down.
      if (this.bidValue == 0) {
         iconSheet.frame = 8;
         labelOffset = 9;
      } else {
         iconSheet.frame = 10;
         labelOffset = 13;
      }

      iconSheet.draw(44 + labelOffset, 4 + y, this.graphics);
      if (this.bidValue > 0) {
         if (this.bidValue < chips) {
            MenuListener.drawNumber(this.bidValue, true, 44 + halfButtonW - foldLabelW / 2, y + 0 + iconH + 1, numberFont, this.graphics);
         } else {
            int txtW = numberFont.getTextWidth(labels[17], true);
            numberFont.drawText(labels[17], true, 44 + halfButtonW - txtW / 2, y + 0 + iconH + 1, 20, this.graphics);
         }
      }

      if (this.minRaise > 0 && this.bidValue < chips) {
         iconSheet.frame = 0;
         iconSheet.draw(86, 0 + y, this.graphics);
         iconSheet.frame = 6;
         iconSheet.draw(88, 5 + y, this.graphics);
         if (this.bidValue == 0) {
            iconSheet.frame = 9;
            labelOffset = 13;
         } else {
            iconSheet.frame = 11;
            labelOffset = 11;
         }

         int raiseLabelW = iconSheet.getWidth();
         iconSheet.draw(86 + labelOffset, 4 + y, this.graphics);
         if (this.minRaise < chips) {
            MenuListener.drawNumber(this.minRaise, false, 86 + halfButtonW - raiseLabelW / 2, y + 0 + iconH + 1, numberFont, this.graphics);
         } else {
            int txtW = numberFont.getTextWidth(labels[17], true);
            numberFont.drawText(labels[17], true, 86 + halfButtonW - txtW / 2, y + 0 + iconH + 1, 20, this.graphics);
         }
      }

   }

   /**
    * Mode 7 layout: labels[82] when bidValue is 0, else labels[80], on top. Below it, one text
    * line down, is a 38-pixel box at x 47 filled with flashColor so corrections blink, with
    * valueText placed at x two pixels inside its right edge. The arrow icons at x 87 sit above and
    * below a point 4 pixels lower, each with labels[85] or labels[86] beside it.
    */
   private void drawValue(int y) {
      int rowHeight = textFont.getHeight();
      StringBuffer label = labels[80];
      if (this.bidValue == 0) {
         label = labels[82];
      }

      textFont.drawText(label, false, 132 / 2, y, 17, this.graphics);
      int textBoxX = 47;
      int valueBoxY = rowHeight + 1;
      int valueBoxW = 38;
      int valueBoxH = rowHeight;
      this.graphics.setColor(this.flashColor);
      this.graphics.fillRect(textBoxX, valueBoxY + y, valueBoxW, valueBoxH);
      this.graphics.setColor(16777215);
      this.graphics.drawRect(textBoxX, valueBoxY + y, valueBoxW, valueBoxH);
      textFont.drawText(this.valueText, false, textBoxX + valueBoxW - 2, valueBoxY + y + 1, 24, this.graphics);
      valueBoxY += 4;
      if (this.spinDirection == -1) {
         iconSheet.frame = 14;
      } else {
         iconSheet.frame = 16;
      }

      int iconW = iconSheet.getWidth();
      int iconH = iconSheet.getHeight();
      iconSheet.draw(87, valueBoxY + y - iconH - 1, this.graphics);
      if (this.spinDirection == 1) {
         iconSheet.frame = 15;
      } else {
         iconSheet.frame = 17;
      }

      iconSheet.draw(87, valueBoxY + y + 1, this.graphics);
      int labelX = 87 + iconW + 3;
      textFont.drawText(labels[85], false, labelX, valueBoxY + y - iconH - 1, 20, this.graphics);
      textFont.drawText(labels[86], false, labelX, valueBoxY + y + 1, 20, this.graphics);
   }

   /**
    * Draws the seat's two cards at x 0 and 12 and y 160, one small-font line higher in modes 7 and
    * 9. They are clipped to two tile widths by 15 pixels, and the incoming clip is restored
    * afterwards. Negative codes from getHoleCard are skipped, and the second card is drawn with
    * the hole flag set.
    */
   private void drawHoleCards(int panelY) {
      int barY = 160;
      if (this.mode == 7 || this.mode == 9) {
         barY -= PokerGameScreen.smallFont.getHeight();
      }

      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipW = this.graphics.getClipWidth();
      int clipH = this.graphics.getClipHeight();
      tileSheet.frame = 1;
      this.graphics.clipRect(0, barY, tileSheet.getWidth() * 2, 15);

      for(int i = 0; i < 2; ++i) {
         int card;
         if ((card = this.state.getHoleCard(this.state.mySeat, i)) >= 0) {
            boolean hole = i != 0;
            PokerGameScreen.getInstance().drawCard(tileSheet, sprite, card, hole, 0 + i * 12, barY, this.graphics);
         }
      }

      this.graphics.setClip(clipX, clipY, clipW, clipH);
   }
}
