/*
 * Draws a column of card images centred on screen with CardLines text over them, painting only
 * while visible; setCards places the lines before show is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardListPanel extends Panel {
    protected long scrollOffset;

    protected final CardLines cardList;

    protected long lastTime;

    public CardListPanel() {
        super( Battle.cardWidth, 0 );
        cardList = new CardLines( null, Battle.cardLabels, -1, Battle.cardWidth );
        cardList.multiline = true;
    }

    public final void setCards( int[] items ) {
        cardList.setLines( items );
        // offsetY is half the height left beside the card, less lineCount, plus 64; screenHeight
        // 320, cardHeight 200 and 3 lines give (120 >> 1) - 3 + 64 = 121.
        cardList.offsetY = ( GameCanvas.screenHeight - Battle.cardHeight >> 1 ) - cardList.lineCount + 64;
        // Subtraction binds before the shift, so this is (screenWidth - cardWidth) >> 1, centring
        // a card-wide block.
        cardList.offsetX = GameCanvas.screenWidth - Battle.cardWidth >> 1;
    }

    /** The cards a seat looks at (Player, packet 140) are shown until its answer (142). */
    public final void show() {
        setVisible( true );
    }

    public final void hide() {
        setVisible( false );
    }

    /** Shown over the board by BattleScreen until hidden. */
    protected final void paint( Graphics g ) {
        if ( visible ) {
            paintCards( g );
        }
    }

    protected final void paintCards( Graphics g ) {
        for ( int i = 0; i < cardList.lineCount; i++ ) {
            // One image per line, each one pixel lower than the last, drawn before the text so the
            // text lies on top.
            g.drawImage( Battle.cardImage, GameCanvas.screenWidth >> 1, cardList.offsetY + i, Graphics.TOP | Graphics.HCENTER );
        }
        cardList.paintText( g );
    }
}
