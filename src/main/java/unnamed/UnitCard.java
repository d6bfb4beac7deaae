/*
 * Draws a 48 by 48 card for hero typeIndex from Battle.heroes: a vertical stack of coin images, a
 * framed portrait with the name centred below, a tile badge, an optional highlight and, for a
 * group, a symbol for its slot count. Every position is an offset from the component's x and y
 * held in the Point fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Card showing a unit type with its coin stack.
 */
public final class UnitCard extends Component {
    private final Point statsPos;
    private final Point titlePos;
    private final Point badgePos;
    private final Point portraitPos;
    private final Point namePos;
    public boolean highlighted;
    protected BaseEntity group;
    protected int typeIndex;

    public UnitCard(BaseEntity group, int typeIndex) {
        super(48, 48);
        this.enabled = true;
        this.group = group;
        this.typeIndex = typeIndex;
        this.statsPos = new Point(50, 48);
        this.titlePos = new Point(24, 60);
        this.badgePos = new Point(2, 12);
        this.portraitPos = new Point(0, 10);
        this.namePos = new Point(46, 29);
    }

    protected final void paint(Graphics graphics) {
        // A negative typeIndex draws nothing.
        if (this.typeIndex < 0) {
            return;
        }
        int i;
        // Without a group the stack shows size full coins; with one, sentCount full coins then
        // empty ones up to sizeHint, each 9 pixels above the last and anchored TOP|LEFT: sentCount
        // 2 and sizeHint 4 give full coins at offsets 48 and 39, empty at 30 and 21.
        if (this.group == null) {
            int maxCoins = Battle.heroes[this.typeIndex].size;
            for (i = 0; i < maxCoins; ++i) {
                graphics.drawImage(Battle.coinImage, this.x + this.statsPos.x, this.y + this.statsPos.y - i * 9, 20);
            }
        } else {
            for (i = 0; i < this.group.sentCount; ++i) {
                graphics.drawImage(Battle.coinImage, this.x + this.statsPos.x, this.y + this.statsPos.y - i * 9, 20);
            }

            for (i = this.group.sentCount; i < this.group.sizeHint; ++i) {
                graphics.drawImage(Battle.emptyCoinImage, this.x + this.statsPos.x, this.y + this.statsPos.y - i * 9, 20);
            }
        }

        // owned picks the bright frame with colour 0xFF0000 or the dim one with 0xFFCC00; the name
        // is centred on titlePos.x, so a 30-pixel name starts 9 pixels in.
        if (super.owned) {
            Battle.cardFrame.draw(this.x + this.portraitPos.x, this.y + this.portraitPos.y, 48, 48, graphics);
            i = Battle.font.width(Battle.heroes[this.typeIndex].name);
            graphics.setColor(-65536);
            Battle.font.draw(Battle.heroes[this.typeIndex].name, this.x + this.titlePos.x - (i >> 1), this.y + this.titlePos.y, graphics);
        } else {
            Battle.cardFrameDim.draw(this.x + this.portraitPos.x, this.y + this.portraitPos.y, 48, 48, graphics);
            i = Battle.font.width(Battle.heroes[this.typeIndex].name);
            graphics.setColor(-13312);
            Battle.font.draw(Battle.heroes[this.typeIndex].name, this.x + this.titlePos.x - (i >> 1), this.y + this.titlePos.y, graphics);
        }

        Battle.drawTile(this.typeIndex, graphics, this.x + this.badgePos.x, this.y + this.badgePos.y);
        if (this.highlighted) {
            // Anchor 40 is BOTTOM|RIGHT, so the highlight's lower right corner lands 44 pixels
            // right of and below the badge position.
            graphics.drawImage(Battle.highlightImage, this.x + this.badgePos.x + 44, this.y + this.badgePos.y + 44, 40);
        }

        if (this.group != null) {
            Battle.drawSymbol(this.group.slots.size, graphics, this.x + this.namePos.x, this.y + this.namePos.y);
        }
    }
}
