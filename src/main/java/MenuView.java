/*
 * Draws and drives a sliding in-game options menu made of rows, each offering one or more text
 * choices. The shared labels and icon font are installed statically through setResources before
 * any instance is built. The constructor picks a five-row or a three-row layout from
 * host.isHumanTurn(). handleKey changes the choice in the current row or acts on that row, but row
 * moves are deferred to tick, which also steps the open/close phase that advance sets. paint
 * stacks the rows bottom-up, shifts them horizontally by slideOffset and restores the caller's
 * clip afterwards.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuView {

    /**
     * Must be called before any MenuView is constructed, because the constructor indexes labels up
     * to 66 and paint draws with icons. After releaseResources it must be called again before
     * another instance is built.
     */
    public  static final void setResources(BitmapFont f, StringBuffer[] s) {
        labels = s;
        icons = f;
    }

    public  static final void releaseResources() {
        icons = null;
        labels = null;
    }

    private static BitmapFont icons; // menu icons
    private static StringBuffer[] labels;

    // label indices
    private static int   okIndex     = 0;
    private static int   cancelIndex = 1;

    // lines
    private StringBuffer[][] items;
    private boolean[] enabled;
    // selected element in each line
    private int[]      selected;
    // returned flags of lines
    private boolean[] checked;
    // active line in menu
    private int row;
    /**
     * lastKeyTime gates held-key repeat in moveCursor. scrollDir is 1 to move up (row decreases),
     * -1 to move down, and 0 when idle. scrollPending forces one immediate step.
     */
    private long lastKeyTime ;
    private int scrollDir ;
    private boolean scrollPending ;
    private TextFormatter renderer;
    private Graphics graphics;
    private PokerCanvas host;
    private MenuListener listener;
    private ControlPanel controlPanel;
    private int activeCount;
    /**
     * slideOffset is 92, the panel width, while the menu is parked and 0 when it is open. It is
     * added to every x coordinate in paint.
     */
    private int slideOffset;
    private int phase;// flag=0(menü closed),1(menü açýk),2(menü opening),3(menü closing)
    private int padding;

    public MenuView(PokerCanvas host, MenuListener listener, ControlPanel controlPanel, Graphics g) {
        this.renderer=PokerGameScreen.smallFont;
        this.padding=6;
        this.host = host;
        this.listener = listener;
        this.controlPanel = controlPanel;
        graphics = g;

        // The layout is fixed here, but advance, handleKey and setFourthEnabled re-check or assume
        // the five-row layout. They therefore rely on host.isHumanTurn() still matching this
        // choice.
        if(host.isHumanTurn())
        {
            // in game, first options
            items = new StringBuffer[][]{
                {labels[65],labels[66]},
                {labels[58]},
                {labels[60],labels[61],labels[62]},
                {labels[57]},
                {labels[63]},
            };

            okIndex     = 0;
            cancelIndex = 1;
            row = 3;//options line
        }
        else
        {
            items = new StringBuffer[][]{
                {labels[66]},
                {labels[58]},
                {labels[60],labels[61],labels[62]},
            };

            // In this layout row 0 has a single entry, so selected[0] stays 0, which now equals
            // cancelIndex. Activating row 0 therefore always takes the Cancel branch.
            okIndex     = 1;
            cancelIndex = 0;
            row = 2;//options line
        }

        selected = new int [items.length];
        enabled  = new boolean[items.length];
        checked  = new boolean[items.length];
        activeCount = 0;
        phase = 0;

        // Every row starts enabled with its first choice selected. Only row 4's flag is changed
        // later, through setFourthEnabled.
        for(int i = 0; i < items.length; i++) {
            selected[i]= 0;
            enabled[i] = true;
            activeCount++;
        }

        scrollDir = 0;
        scrollPending = false;

        // Row 1 shows the sound state, taken from settings[0].
        checked[1] = PokerGameScreen.settings[0]; // activate sound

        // Row 3 exists only in the five-row layout and starts checked.
        if(this.host.isHumanTurn()) {
            checked[3] = true;
        }
    }

    /**
     * From closed, puts the cursor on the options row, clears any pending scroll, parks the panel
     * at offset 92 and starts opening. From open or opening it starts closing, and from closing it
     * reopens. The actual moves to phase 0 or 1 happen in tick.
     */
    public final void advance(){
        switch(phase) {
            case 0:
                if(this.host.isHumanTurn()) {
                    if(enabled[4]){
                        row = 4;
                    }else {
                        row = 3;    } // move row to options row index
                } else {
                    row = 2;        // move row to options row index
                }

                scrollDir = 0;
                scrollPending = false;
                slideOffset = 92;
                phase = 2;
                break;
            case 1:
                phase = 3;
                break;
            case 2:
                phase = 3;
                break;
            case 3:
                phase = 2;
                break;
        }
    }

    /**
     * Only phase 1 counts as shown; while opening or closing this returns false.
     */
    public final boolean isShown() { return phase==1; }

    /**
     * Index 4 exists only in the five-row layout, so this may only be called on a menu built
     * during the human's turn.
     */
    public final void setFourthEnabled(boolean b) {
        this.enabled[4]= b;
    }

    /**
     * Hands the current choice of the cursor row (0 to 2) to listener.setScreen, then calls
     * advance, which closes an open menu. A value outside 0 to 2 skips setScreen but still closes
     * the menu.
     */
    private void applySelection() {
        switch ( selected[ row ] ) {
            case 0:
                listener.setScreen( 0 );
                break;
            case 1:
                listener.setScreen( 1 );
                break;
            case 2:
                listener.setScreen( 2 );
                break;
        }
        advance();
    }

    // key press handling
    public final void handleKey(int key) {
        // Codes -62 and -61 cycle the choice with wraparound, and only in rows with several
        // choices. Codes -60 and -59 only arm a scroll that moveCursor performs on the next tick.
        // Code -26 acts on the current row, and other codes are ignored.
        switch( key ) {
            case -62:// next option in the row
                if ( items[ row ].length > 1 ) {
                    selected[row]++;
                    int mode = controlPanel.mode;
                    // In modes 2, 3 and 6 the last choice of row 2 is skipped. With three choices,
                    // going from 1 to 2 gives 2 > 1, so the selection wraps to 0.
                    if ( row == 2 && ( mode == 2 || mode == 3 || mode == 6 ) )
                    {
                        // last option not available in these modes
                        if( selected[row] > items[row].length-2 )
                            selected[row] = 0;
                    }
                    else
                    {
                        // For example, with three choices, going from 2 to 3 gives 3 > 2, so the
                        // selection wraps to 0.
                        if( selected[row] > items[row].length-1 )
                            selected[row] = 0;
                    }
                }
                break;
            case -61:// previous option in the row
                if ( items[ row ].length > 1 ) {
                    selected[row]--;
                    // Stepping back from 0 lands on the last allowed choice. For row 2's three
                    // choices that is index 1 in the restricted modes and index 2 otherwise.
                    if ( selected[ row ] < 0 ) {
                        int mode = controlPanel.mode;
                        if ( row == 2 && ( mode == 2 || mode == 3 || mode == 6 ) )
                        {
                            // last option not available in these modes
                            selected[row] = items[row].length -2;
                        }
                        else
                        {
                            selected[row] = items[row].length -1;
                        }
                    }
                }
                break;
            case -60:// move to the previous row
            {
                // Stamping the time restarts the 200 ms repeat gate, and scrollPending makes the
                // first step happen at once.
                lastKeyTime = System.currentTimeMillis();
                scrollDir = 1;
                scrollPending = true;
                break;
            }
            case -59:// move to the next row
            {
                lastKeyTime = System.currentTimeMillis();
                scrollDir = -1;
                scrollPending = true;
                break;
            }
            case -26:
            {
                switch ( row ) {
                    // top line
                    case 0:
                        // Both OK and Cancel set checked[0], which isConfirmed reports.
                        if ( selected[row] == okIndex ) {
                            // if ok is selected
                            checked[ 0 ] = true;
                            // The game is started, logged with labels[101] and the menu closed
                            // only when the control panel is editable and cannot act. Otherwise
                            // only checked[0] changes.
                            if ( controlPanel.isEditable() && !controlPanel.canAct() ){
                                host.markStarted();
                                listener.addLog( labels[ 101 ] );
                                advance();
                            }
                        }
                        else if ( selected[row] == cancelIndex ) {
                            // if cancel is selected
                            checked[ 0 ] = true;
                            if ( host.isHumanTurn() ) {
                                if ( controlPanel.isEditable() && !controlPanel.canAct() ) {
                                    host.markStarted();
                                    listener.addLog( labels[ 101 ] );
                                    advance();
                                }
                                else {
                                    PokerGameScreen.getInstance().startIntro();
                                }
                            }
                            else {
                                ((OptionsHost)host).confirmLeave();
                                advance();
                            }
                        }
                        break;
                    case 1:
                        // Toggles the sound flag shown on row 1 and passes the new state to the
                        // host.
                        checked[ 1 ] = !checked[ 1 ];
                        host.setSoundEnabled( checked[ 1 ] );
                        break;
                    case 2:
                        applySelection();
                        break;
                    case 3:
                        checked[ 3 ] = !checked[ 3 ];
                        break;
                    case 4:
                        // Row 4 takes no action on this key.
                        break;
                }
                break;
            }
        }
    }

    /**
     * Clearing both the direction and the pending flag stops the repeat in moveCursor while the
     * key is up.
     */
    public final void handleKeyRelease(int key) {
        // stop row scrolling when the key is released
        if ( key == -60 || key == -59  ) {
            scrollDir = 0;
            scrollPending = false;
        }
    }

    // advances the open/close state of the menu
    public final void tick(){
        switch(phase){
            case 0:
                return; // menü closed
            case 1:
                // menü açýk
                moveCursor();
                break;
            case 2:
                // menü opening
                slideOffset = 0;
                phase = 1;
                break;
            case 3:
                // menü closing
                controlPanel.requestPaint();
                listener.invalidate();
                slideOffset = 92;
                phase = 0;
            return;
        }
    }

    /**
     * Moves the cursor at most one row per call, either right after a key press or once more than
     * 200 ms have passed while the key is still held. Disabled rows are skipped with wraparound.
     * For example, with five rows and row 4 disabled, moving down from 3 reaches 4, skips it, and
     * wraps to 0. The skip loops end because only row 4 is ever disabled.
     */
    private void moveCursor(){
        long now =System.currentTimeMillis();
        long elapsed =now - lastKeyTime;
        if ( elapsed > 200 || scrollPending )
        {
            lastKeyTime = now;
            scrollPending = false;
            if ( scrollDir==1 ) {
                row--;
                if ( row < 0 ) {
                    row = items.length -1;
                }
                while ( !enabled[ row ] ) {
                    row--;
                    if ( row < 0 ) {
                        row = items.length -1;
                    }
                }
            }
            if ( scrollDir==-1 ) {
                row++;
                if ( row > items.length -1 ) {
                    row = 0;
                }
                while ( !enabled[ row ] ) {
                    row++;
                    if ( row > items.length -1 ) {
                        row =0;
                    }
                }
            }
        }

        // The check mark on row 2 follows whether its selection equals listener.screen.
        if ( row==2 ) {
            // mark the option row when its selection is the current mode
            if ( selected[ row ] == listener.screen ) {
                checked[ 2 ] =true; // set flag to true
            }
            else {
                checked[ 2 ] =false;
            }
        }
        else {
            checked[ 2 ] =false;
        }
    }

    /**
     * Becomes true once OK or Cancel in row 0 is activated and stays true, since no code here
     * clears checked[0].
     */
    public final boolean isConfirmed(){
        return checked[0];
    }

    /**
     * Acts only while the menu is fully open. It closes at once, bypassing phase 3, so tick makes
     * no repaint requests, and it leaves the cursor on row 2.
     */
    public final void reset(){
        if(!isShown())return;
        phase = 0;
        row = 2;
        activeCount = 0;
        scrollDir = 0;
        scrollPending = false;
    }

    public final void paint() {
        if(phase==1|| phase==2|| phase==3) {
            int clipX,clipY,clipWidth,clipHeight;
            // save the current clip
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipWidth = graphics.getClipWidth();
            clipHeight = graphics.getClipHeight();
            // The panel spans x 41 to 133 when open and is shifted 92 px right when parked. Rows
            // are 16 px high plus 1 px for the border, so the bottom edge sits at 159. For
            // example, five rows give y = 158-80 = 78 and h = 81.
            int x  = 41 + slideOffset;
            int y  = 158-items.length*16;
            int w  = 92;
            int h  = items.length*16+1;
            // clipRect intersects with the caller's clip, which confines the sliding panel to its
            // box until the clip is restored below.
            graphics.clipRect(x,y,w,h);
            graphics.setColor(0);
            graphics.fillRect(x,y,w,h);
            graphics.setColor(0x00ffffff);
            graphics.drawRect(x,y,w-1,h-1);
            int  r = 0;
            // Row 0 is drawn lowest. r counts only enabled rows, so a disabled row leaves no gap.
            for ( int i = 0; i < items.length; i++ ) {
                if ( enabled[ i ] ) {
                    int fromBottom = ( r + 1 ) * 16;
                    if ( i == row ) {
                        graphics.setColor( 0x00ffffff );
                        graphics.drawRect( x+2 , (158-fromBottom)+2 , 86 , 12 );       // rectangle around row
                    }
                    if ( checked[ i ] ) {
                        // Frame 2 is the check mark drawn at x 107. Frames 0 and 1 are the arrows
                        // at the left and right insets, drawn only on the cursor row when it has
                        // several choices.
                        icons.frame = 2;
                        int ty = 8-icons.getHeight() / 2;	// vertical offset to centre in the row
                        icons.draw( 107 + slideOffset, (158-fromBottom)+ty, graphics );
                    }
                    if ( items[i].length>1 && i == row ) {
                        icons.frame = 0;
                        int textY = 8-icons.getHeight() / 2;	// vertical offset to centre in the row
                        icons.draw( 42 + padding + slideOffset, (158-fromBottom)+textY, graphics );
                        icons.frame = 1;
                        icons.draw( 132 - icons.getWidth() - padding + slideOffset, (158-fromBottom)+textY, graphics );
                    }
                    int anchor = 6;		// text anchor
                    int textX = 42 + padding + slideOffset;		// column position
                    StringBuffer text = items[i][selected[i]];						// get text of current selection
                    // The cursor row with several choices centres its current text at x 87, the
                    // panel's middle. Away from the cursor, rows 2 and 0 show the fixed headings
                    // labels[59] and labels[64] instead of their selection.
                    if ( i == row ) {
                        if ( items[i].length > 1 ) {
                            anchor = 3;		// centre the text
                            textX = 87 + slideOffset;
                        }
                    }
                    else if ( i == 2 ) {
                        text = labels[ 59 ];
                    }
                    else if ( i == 0 ) {
                        text = labels[ 64 ];
                    }
                    renderer.drawText(text,true,textX,(158-fromBottom)+8,anchor,graphics);
                    r++;
                }
            }

            // restore the clip
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
