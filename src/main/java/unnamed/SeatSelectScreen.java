/*
 * Single shared screen where the local player picks one of three or five offered role types, each
 * shown as a card placed by a fixed layout relative to the centred panel. reset clears the
 * previous round, and setOptions places the cards, focuses the first one and loads the selector
 * with its option. Left and right keys or a pointer tap move focus and reload the selector. OK or
 * FIRE sends the focused option once and shows a waiting tip. markReady highlights the cards whose
 * type has been taken, and paintBody draws the header, the player's status, the cards, the
 * selector and, while busy, the countdown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SeatSelectScreen extends BaseScreen {
    private Button okButton = new Button( "确定", 1, true, false );
    /**
     * Five cards are always created, but only the first options.length are placed, painted or
     * hit-tested.
     */
    private UnitCard[] seats;
    private byte[] options;
    /**
     * -1 means no options are loaded; the key and pointer handlers then ignore input.
     */
    private int selectedIndex;
    private ScrollingItemList selector;
    private final IntPair anchor;
    /**
     * Offsets from the panel origin, one row per card, used when three options arrive; the
     * five-option layout below puts three cards on the upper row and two on the lower one.
     */
    private final int[][] seatLayout3 = {
        { 22, 82 },
        { 93, 82 },
        { 164, 82 }
    };

    private final int[][] seatLayout5 = {
        { 22, 53 },
        { 93, 53 },
        { 164, 53 },
        { 56, 122 },
        { 131, 122 }
    };

    private final int[] titleGlyphs =    { 81216, 87732, 77346, 47556 };
    private final int[] warningGlyphs =    { 65628, 81216, 87732, 77346, 47556 };
    private final int[] hintGlyphs =     { 34542, 33804, 91224, 40788, 81216, 87732, 77346, 47556 };
    private final int[] statusGlyphs =     { 60822, 34470, 69048, 38304, 70056, 3834 };
    private final int[] rowLabelGlyphs =         { 91224, 40788 };
    private final int[] valueGlyphs =         { 81216, 87732, 54900, 77346, 47556, 3834 };

    private static SeatSelectScreen instance;

    /**
     * Centres the panel on the screen. The selector sits 200 pixels below the panel top, and
     * anchor marks where the countdown is drawn.
     */
    public SeatSelectScreen() {
        super.x = ( GameCanvas.screenWidth - Battle.panelWidth ) >> 1;
        super.y = ( GameCanvas.screenHeight - Battle.panelHeight ) >> 1;
        super.width = Battle.panelWidth;
        super.height = Battle.panelHeight;

        this.seats = new UnitCard[ 5 ];
        for( int i = 0; i < this.seats.length; i++ ) {
            this.seats[ i ] = new UnitCard( null, -1 );
        }

        this.selector = new ScrollingItemList( 240, 80 );
        this.selector.x = super.x;
        this.selector.y = super.y + 200;
        this.selector.enabled = true;
        this.selector.itemCount = -1;

        this.anchor = new IntPair( super.x + 210, super.y + 160 );
    }

    /**
     * Creates the screen on first use; every call also turns the ad banner off.
     */
    public static final SeatSelectScreen getInstance() {
        if( instance == null ) {
            instance = new SeatSelectScreen();
        }

        AdBanner.instance.setEnabled( false );
        return instance;
    }

    /**
     * Clears the options so that paint shows the hint line, and removes focus and highlight from
     * all five cards.
     */
    public final void reset() {
        options = null;
        super.resetChildren();

        selectedIndex = -1;
        for( int i = 0; i < this.seats.length; i++ ) {
            seats[ i ].highlighted = false;
            seats[ i ].focused = false;
        }

        selector.itemCount = -1;
    }

    /**
     * Needs at least one option. A count other than 3 or 5 leaves card positions and types as they
     * were, but focus still goes to the first card.
     */
    public final void setOptions( byte[] options ) {
        this.options = options;

        if( this.options.length == 3 ) {
            for( int i = 0; i < this.options.length; i++ ) {
                seats[ i ].x = seatLayout3[ i ][ 0 ] + super.x;
                seats[ i ].y = seatLayout3[ i ][ 1 ] + super.y;

                seats[ i ].typeIndex = this.options[ i ];
            }
        }
        else if( this.options.length == 5 ) {
            for( int i = 0; i < this.options.length; i++ ) {
                seats[ i ].x = seatLayout5[ i ][ 0 ] + super.x;
                seats[ i ].y = seatLayout5[ i ][ 1 ] + super.y;

                seats[ i ].typeIndex = this.options[ i ];
            }
        }

        super.addButton( okButton, true );

        selectedIndex = 0;
        seats[ selectedIndex ].focused = true;

        selector.setItems( options[ selectedIndex ] );

        super.refresh();
    }

    /** The roles came in (Player.syncReady): the choice is shown, or repainted while shown. */
    public final void refresh() {
        if( GameCanvas.instance.currentScreen != this ) open(); else super.refresh();
    }

    public final void markReady( byte typeIndex ) {
        if( seats != null ) {
            for( int i = 0; i < seats.length; i++ ) {
                // Every card with a matching type is highlighted, not only the first.
                if( seats[ i ].typeIndex == typeIndex ) {
                    seats[ i ].highlighted = true;
                }
            }
        }
    }

    public final void paintBody( Graphics g ) {
        final int x = super.x,
                  y = super.y;

        // Draws the header strip first, so the title and icon land on top of it.
        g.drawRegion( Battle.spriteSheet, 0, 0, 240, 20, 0, x, y, 20 );
        Battle.drawIcon( Battle.localPlayer.ordinal + 1, g, Battle.originX + 2, Battle.originY + 2 );

        g.setColor( 0x000000 );
        Battle.font.drawGlyphs( titleGlyphs, ( GameCanvas.screenWidth - 48 ) >> 1, Battle.originY + 4, g );

        if( options != null ) {
            // A null cursor means the player has not chosen yet; the same test gates the OK action
            // in handle.
            if( Battle.localPlayer.cursor == null ) {
                g.setColor( 0xffcc00 );
                Battle.glyphRenderer.drawGlyphs( warningGlyphs, x + width - 70, y + 27, g );
            }

            for( int i = 0; i < options.length; i++ ) {
                seats[ i ].paint( g );
            }
        }
        else if( Battle.localPlayer.kind != 0 ) {
            g.setColor( 0xffcc00 );
            Battle.glyphRenderer.drawGlyphs( hintGlyphs, x + width - 100, y + 27, g );
        }

        g.setColor( 0xffcc00 );
        Battle.glyphRenderer.drawGlyphs( statusGlyphs, x + 8, y + 27, g );

        // A role not dealt yet (negative) is never drawn as a number.
        if( Battle.localPlayer.kind >= 0 ) {
            Battle.drawNumber( Battle.localPlayer.kind, g, x + 80, y + 27 );
        }

        if( Battle.localPlayer.kind != 0 ) {
            g.setColor( 0xffcc00 );
            Battle.glyphRenderer.drawGlyphs( rowLabelGlyphs, x + 8, y + 50, g );
            Battle.drawIcon( Battle.localPlayer.hostId + 1, g, x + 33, y + 48 );

            Battle.glyphRenderer.drawGlyphs( valueGlyphs, x + 50, y + 50, g );

            if( Battle.localPlayer.heroIndex >= 0 ) {
                g.setColor( 0xff0000 );
                Battle.glyphRenderer.drawGlyphs( Battle.heroes[ Battle.localPlayer.heroIndex ].name, x + 120, y + 50, g );
            }
        }

        // The lower panel is drawn at 195, just above the selector at 200, so the selector is
        // painted over it.
        g.drawRegion( Battle.spriteSheet, 0, 0, 240, 125, 0, x, y + 195, 20 );
        selector.paint( g );

        // The countdown shows only while busy; handle clears busy once a choice is sent.
        if( Battle.localPlayer.busy ) {
            Battle.drawTimer( Battle.localPlayer.timeLeft, g, anchor.first, anchor.second );
        }
    }

    /**
     * Acts only while cursor is null. The packet (type 10, five bytes) carries the player's
     * ordinal and the chosen type, or -1 when nothing is selected, and is sent as message 19. The
     * chosen card is then highlighted at once.
     */
    public final void handle( Button clicked, Widget3 owner ) {
        if( clicked == okButton ) {
            super.resetChildren();

            if( Battle.localPlayer.cursor == null ) {
                final Player player = Battle.localPlayer;
                final SeatSelectScreen select = this;
                final byte selectedTypeIndex = select.options != null && select.selectedIndex >= 0
                        ? select.options[ select.selectedIndex ]
                        : -1;

                // Clearing busy hides the countdown while the waiting tip is shown.
                player.busy = false;
                LoadingTipScreen.getInstance().showTip( -1L, "等待其他玩家选择武将", null );

                final Packet3 packet = new Packet3( 10, player.actionCounter, 5 );
                packet.data[ packet.offset++ ] = player.ordinal;
                packet.data[ packet.offset++ ] = selectedTypeIndex;

                player.sendPacket( (byte)19, packet.data );
                seats[ selectedIndex ].highlighted = true;
            }
        }
    }

    /**
     * Left and right wrap around: with three options, left from card 0 goes to card 2, and right
     * from card 2 goes to card 0. FIRE works like the OK button. Nothing happens when active is
     * false.
     */
    public final void onKeyReleased( int keyCode, int gameAction , boolean active) {
        if( options != null && selectedIndex >= 0 && active ) {
            switch( gameAction ) {
                case Canvas.LEFT:
                    seats[ selectedIndex ].focused = false;

                    selectedIndex--;
                    if( selectedIndex < 0 ) {
                        selectedIndex = options.length - 1;
                    }

                    seats[ selectedIndex ].focused = true;
                    selector.setItems( options[ selectedIndex ] );
                    return;

                case Canvas.RIGHT:
                    seats[ selectedIndex ].focused = false;

                    selectedIndex++;
                    if( selectedIndex >= options.length ) {
                        selectedIndex = 0;
                    }

                    seats[ selectedIndex ].focused = true;
                    selector.setItems( options[ selectedIndex ] );
                    return;

                case Canvas.FIRE:
                    handle( okButton, this );
                    break;
            }
        }
    }

    /**
     * The first card whose hit test passes takes the focus; tapping the card that already has
     * focus changes nothing.
     */
    public final void onPointerReleased( int x, int y ) {
        if( options != null && selectedIndex >= 0 ) {
            for( int i = 0; i < options.length; i++ ) {
                if( seats[ i ].handlePointerPress( x, y ) ) {
                    if( i != selectedIndex ) {
                        seats[ selectedIndex ].focused = false;

                        selectedIndex = i;
                        seats[ selectedIndex ].focused = true;

                        selector.setItems( options[ selectedIndex ] );
                    }

                    break;
                }
            }
        }
    }
}
