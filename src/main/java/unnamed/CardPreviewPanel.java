/*
 * Shows one catalog card with its values listed beside it. setIndex picks the entry, builds the
 * list widget on its first call and refills it with that entry's values. paint draws the card
 * image, then the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardPreviewPanel extends Panel {

  private ItemList preview;
  private int index;

  public CardPreviewPanel() {
    super(0, 0);
  }

  public final void setIndex(int index) {
    this.index = index;
    if (preview == null) {
      preview = new ItemList(null, Battle.font, 0, 
          Battle.panelWidth - 44 - 15);
      preview.x = Battle.originX + 10 + 44;
      preview.y = Battle.originY + 30;
      preview.visible = true;
    }
    preview.setItems(Battle.catalog[this.index].values);
  }

  protected final void paint(Graphics g) {
    Battle.drawCard(Battle.catalog[index], g, Battle.originX + 5, Battle.originY + 30);
    if (preview != null) {
      preview.paint(g);
    }
  }

}
