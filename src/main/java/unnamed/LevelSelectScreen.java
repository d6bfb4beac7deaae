/*
 * Drives a nested browsing screen whose position is the integer state: menus and lists are
 * LevelCursor panels over arrays of title ids, and detail views are a CardPreviewPanel filled from
 * Battle.catalog or a ScrollingItemList filled from Battle.cursors. Confirm (handleConfirm)
 * descends one node, back (handleBack) climbs one, and stepPrevious/stepNext move sideways among
 * sibling lists or sibling entries, wrapping at both ends. A linked chain of CellNode titles
 * mirrors the depth: confirm appends a cell, back removes one, and sideways moves replace the last
 * one. Key, pointer and soft-key button events from onKeyReleased, onPointerReleased and handle
 * all funnel into those four methods, while paintContent draws the chain and whichever panel is
 * current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The state numbers form two branches below the top menu (state 0): groups use states 1 to 6 and
 * 16 to 20, stages use 7 to 15, and 21 to 23 are the plain list pages opened from the top menu.
 */
public final class LevelSelectScreen extends Widget3 implements Callback {
    /**
     * Zero-length hint contents handed to setHint whenever the arrows are shown; hiding them
     * passes null instead.
     */
    private final int[] emptyRow;
    /**
     * Confirm key; it is removed from the bar whenever a detail or list panel opens and added back
     * when back leaves that panel.
     */
    private final Button leftSoftKey;
    private final Button rightSoftKey;
    /**
     * Gates confirm from the left soft key and from key code 8; set false by every open*Panel call
     * and true again by the matching back step.
     */
    private boolean active2;
    /**
     * The arrows and their labels are shown together by setArrowsVisible; prevArrow.visible also
     * decides whether the bottom tile row is painted and whether sideways input is accepted.
     */
    private ImageWidget prevArrow;
    private ItemList leftLabel;
    /**
     * Tap region for the previous arrow, 60 by 20 pixels on the bottom row; rightHitArea is its
     * mirror for the next arrow.
     */
    private Rectangle leftHitArea;
    private ImageWidget nextArrow;
    private ItemList rightLabel;
    private Rectangle rightHitArea;
    /**
     * Head of the title chain; the head itself is never removed, so the chain always has at least
     * one node.
     */
    private CellNode cellChain;
    private ItemList hintLabel;
    /**
     * The panel that is painted last and that receives up and down keys; replaced on every move
     * between nodes.
     */
    private Panel currentPanel;
    // Current menu node; handleConfirm, handleBack, stepPrevious and stepNext move between nodes.
    private int state;
    /**
     * Position within the entry list of the detail view being shown, restored onto the list cursor
     * when back leaves the detail view.
     */
    private int index;
    /**
     * Last valid value of index for the current entry list, set on confirm from that list's length
     * so sideways steps can wrap.
     */
    private int maxIndex;
    private CardPreviewPanel sidePanel;
    private ScrollingItemList scrollPanel;
    private ItemList listLabel;
    /**
     * Titles of the top menu; its five positions are dispatched by the inner switch of
     * handleConfirm state 0.
     */
    private int[][] worldLevels;
    /**
     * Contents of the list pages for top menu entries 0, 3 and 4 respectively.
     */
    private final int[] emptyIds;
    private final int[] emptyIdsB;
    private final int[] emptyIdsC;
    /**
     * Titles of the five group lists; the same arrays serve as the chain cell when a group is
     * entered or stepped to.
     */
    private int[][] groupLevels;
    /**
     * Each group list holds one title per index of the matching group*Indices array, so their
     * lengths agree and position i of the list opens catalog entry group*Indices[i].
     */
    private int[][] groupOneLevels;
    private int[][] groupTwoLevels;
    private int[][] groupThreeLevels;
    private int[][] groupFourLevels;
    private int[][] groupFiveLevels;
    /**
     * Titles of the four stage lists, used both as the stage menu and as chain cells for the stage
     * being shown.
     */
    private int[][] stageLevels;
    private int[][] stageOneLevels;
    private int[][] stageTwoLevels;
    private int[][] stageThreeLevels;
    private int[][] stageFourLevels;
    /**
     * Map a list position to an index into Battle.catalog (group arrays) or Battle.cursors (stage
     * arrays); for example position 1 of the second group opens catalog entry 18.
     */
    private int[] groupOneIndices;
    private int[] groupTwoIndices;
    private int[] groupThreeIndices;
    private int[] groupFourIndices;
    private int[] groupFiveIndices;
    private int[] stageOneIndices;
    private int[] stageTwoIndices;
    private int[] stageThreeIndices;
    private int[] stageFourIndices;

    /**
     * Builds every widget and title array up front, so later navigation only swaps which panel and
     * arrays are current; state starts at 0 on the top menu.
     */
    public LevelSelectScreen() {
        super(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        leftSoftKey = new Button("", 1, true, false);
        rightSoftKey = new Button("", 1, true, false);
        emptyRow = new int[0];
        worldLevels = new int[0][];
        emptyIds = new int[0];
        emptyIdsB = new int[0];
        emptyIdsC = new int[0];
        groupLevels = new int[0][];
        groupOneLevels = new int[0][];
        groupTwoLevels = new int[0][];
        groupThreeLevels = new int[][]{{67968}, {68256}, {73638}};
        groupFourLevels = new int[0][];
        groupFiveLevels = new int[0][];
        stageLevels = new int[0][];
        stageOneLevels = new int[0][];
        stageTwoLevels = new int[0][];
        stageThreeLevels = new int[0][];
        stageFourLevels = new int[0][];
        groupOneIndices = new int[]{0, 1, 2, 3, 4, 5};
        groupTwoIndices = new int[]{16, 18};
        groupThreeIndices = new int[]{55, 85, 100};
        groupFourIndices = new int[]{6, 8, 9, 10, 11, 12, 13, 14, 15};
        groupFiveIndices = new int[0];
        stageOneIndices = new int[]{0, 1, 2, 3, 4, 5, 6};
        stageTwoIndices = new int[]{7, 8, 9, 10, 11, 12, 13, 14};
        stageThreeIndices = new int[]{15, 16, 17, 18, 19, 20, 21};
        stageFourIndices = new int[]{22, 23, 24};
        // The right soft key stays registered for the screen's whole life; only the left one is
        // removed and re-added.
        super.addButton(rightSoftKey, false);
        super.addButton(leftSoftKey, true);
        final LevelSelectScreen levelSelectScreen = this;
        final LevelSelectScreen levelSelectScreen2 = this;
        // Button presses come back through handle, which routes them by identity to confirm or
        // back.
        listener = levelSelectScreen;
        active2 = true;
        // Both arrows are 8 by 8 pixel cuts from Battle.sheet at x 0 and x 8, placed on the row
        // just above the menu bar.
        prevArrow = new ImageWidget(Image.createImage(Battle.sheet, 0, 0, 8, 8, 0));
        ((ImageWidget) prevArrow).x = Battle.originX + 5;
        ((ImageWidget) prevArrow).y = Battle.originY + Battle.panelHeight - MenuBar.menuBarHeight - 11;
        nextArrow = new ImageWidget(Image.createImage(Battle.sheet, 8, 0, 8, 8, 0));
        ((ImageWidget) nextArrow).x = Battle.originX + Battle.panelWidth - 13;
        ((ImageWidget) nextArrow).y = Battle.originY + Battle.panelHeight - MenuBar.menuBarHeight - 11;
        leftLabel = new ItemList(new int[0], Battle.font, 0, 0);
        ((ItemList) leftLabel).x = Battle.originX + 15;
        ((ItemList) leftLabel).y = Battle.originY + Battle.panelHeight - MenuBar.menuBarHeight - 14;
        rightLabel = new ItemList(new int[0], Battle.font, 0, 0);
        ((ItemList) rightLabel).x = Battle.originX + Battle.panelWidth - 13 - ((ItemList) rightLabel).width;
        ((ItemList) rightLabel).y = Battle.originY + Battle.panelHeight - MenuBar.menuBarHeight - 14;
        leftHitArea = new Rectangle(Battle.originX, Battle.originY + Battle.panelHeight - MenuBar.menuBarHeight - 16, 60, 20);
        // Both hit areas start 16 pixels above the menu bar and extend 20 pixels down, covering
        // the arrow and its label.
        rightHitArea = new Rectangle(Battle.originX + Battle.panelWidth - 13 - ((ItemList) rightLabel).width, Battle.originY + Battle.panelHeight - MenuBar.menuBarHeight - 16, 60, 20);
        cellChain = new CellNode(new int[0]);
        ((CellNode) cellChain).x = Battle.originX + 5;
        ((CellNode) cellChain).y = Battle.originY + 5;
        // With a single node the head is also the tail, which appendCell and removeLastCell rely
        // on.
        cellChain.last = true;
        // Starts with null contents; setHint decides visibility later from the label's height.
        hintLabel = new ItemList(null, Battle.font, 3355443, 0);
        ((ItemList) hintLabel).y = Battle.originY + Battle.panelHeight - MenuBar.menuBarHeight - 14;
        // The first commit holds no titles but groupThreeLevels' (hidden texts): the sections are
        // numbered, and each list names the cards and heroes whose pages it opens.
        worldLevels = numbered(5);
        // Group titles are numbered 1 to 5 and stage titles 1 to 4, matching the five group and
        // four stage branches.
        groupLevels = numbered(5);
        stageLevels = numbered(4);
        groupOneLevels = names(groupOneIndices, false);
        groupTwoLevels = names(groupTwoIndices, false);
        groupFourLevels = names(groupFourIndices, false);
        // Group five (tricks) is empty in the first commit: the first card of each trick in cards.txt.
        groupFiveIndices = new int[]{19, 22, 28, 33, 35, 36, 41, 42, 44, 46, 50, 53};
        groupFiveLevels = names(groupFiveIndices, false);
        // The true flag makes names read Battle.cursors instead of Battle.catalog for the stage
        // lists.
        stageOneLevels = names(stageOneIndices, true);
        stageTwoLevels = names(stageTwoIndices, true);
        stageThreeLevels = names(stageThreeIndices, true);
        stageFourLevels = names(stageFourIndices, true);
        // The top menu starts with its default cursor index.
        currentPanel = new LevelCursor(worldLevels);
    }

    /**
     * Builds count titles from BattleQueue.encodeNumber counting from 1, so count 4 gives the
     * titles for 1, 2, 3 and 4.
     */
    private static int[][] numbered(final int count) {
        final int[][] titles = new int[count][];
        for (int i = 0; i < count; ++i) {
            titles[i] = BattleQueue.encodeNumber(i + 1);
        }
        return titles;
    }

    /**
     * Looks up each index in Battle.cursors (levels) when heroes is true, otherwise in
     * Battle.catalog (ids); an index beyond either array throws, so every indices array must fit
     * the table it is read against.
     */
    private static int[][] names(final int[] indices, final boolean heroes) {
        final int[][] titles = new int[indices.length][];
        for (int i = 0; i < indices.length; ++i) {
            titles[i] = heroes ? Battle.cursors[indices[i]].levels : Battle.catalog[indices[i]].ids;
        }
        return titles;
    }

    /**
     * Shows the hint only when the new contents give it a height, and centres it horizontally; the
     * subtraction binds before the shift, so a screen 240 wide and a label 100 wide give x = 140
     * >> 1 = 70.
     */
    private final void setHint(final int[] ids) {
        hintLabel.setItems(ids);
        if (hintLabel.height > 0) {
            hintLabel.visible = true;
            ((ItemList) hintLabel).x = GameCanvas.screenWidth - ((ItemList) hintLabel).width >> 1;
        } else {
            hintLabel.visible = false;
        }
    }

    @Override
    public final void paintContent(final Graphics graphics) {
        // Clears the whole screen first because the panel area is drawn at Battle.originX/originY
        // and may not cover it all.
        graphics.setColor(-6050384);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so images are placed by their top-left
        // corner.
        graphics.drawImage(Battle.background, Battle.originX, Battle.originY, 20);
        // The tile is repeated one pixel apart across the panel width to draw a separator under
        // the title chain.
        for (int i = 0; i < Battle.panelWidth; ++i) {
            graphics.drawImage(Battle.tile, Battle.originX + i, Battle.originY + 25, 20);
        }
        // A second separator row above the arrows is drawn only while the arrows are shown.
        if (prevArrow.visible) {
            for (int j = 0; j < Battle.panelWidth; ++j) {
                graphics.drawImage(Battle.tile, Battle.originX + j, Battle.originY + Battle.panelHeight - MenuBar.menuBarHeight - 16, 20);
            }
        }
        prevArrow.paint(graphics);
        nextArrow.paint(graphics);
        leftLabel.paint(graphics);
        rightLabel.paint(graphics);
        hintLabel.paint(graphics);
        // The chain is walked from the head so titles paint left to right in the order appendCell
        // laid them out.
        for (CellNode cellNode = cellChain; cellNode != null; cellNode = cellNode.next) {
            cellNode.paint(graphics);
        }
        // Painted last so the current panel sits above the labels and the chain.
        currentPanel.paint(graphics);
    }

    /**
     * Switches the four bottom-row widgets as one unit; the hint follows, getting empty contents
     * when the arrows appear and null when they go.
     */
    private final void setArrowsVisible(final boolean visible) {
        if (visible) {
            prevArrow.visible = true;
            nextArrow.visible = true;
            leftLabel.visible = true;
            rightLabel.visible = true;
            setHint(emptyRow);
        } else {
            prevArrow.visible = false;
            nextArrow.visible = false;
            leftLabel.visible = false;
            rightLabel.visible = false;
            final int[] array = null;
            setHint(array);
        }
    }

    /**
     * Reuses one lazily created preview panel for every group entry; it becomes current, confirm
     * is disabled and the left soft key is taken off the bar until handleBack undoes both.
     */
    private final void openSidePanel(final int n) {
        if (sidePanel == null) {
            sidePanel = new CardPreviewPanel();
        }
        sidePanel.setIndex(n);
        sidePanel.visible = true;
        currentPanel = sidePanel;
        active2 = false;
        super.removeButton(leftSoftKey, true);
    }

    /**
     * Same pattern as openSidePanel for stage entries; the list is created once with a size that
     * leaves 75 pixels of the panel height for the chain and bottom row, then only refilled.
     */
    private final void openScrollPanel(final int n) {
        if (scrollPanel == null) {
            scrollPanel = new ScrollingItemList(Battle.panelWidth - 4, Battle.panelHeight - 75);
            ((ScrollingItemList) scrollPanel).x = Battle.originX + 2;
            ((ScrollingItemList) scrollPanel).y = Battle.originY + 30;
        }
        scrollPanel.setItems(n);
        scrollPanel.visible = true;
        currentPanel = scrollPanel;
        active2 = false;
        super.removeButton(leftSoftKey, true);
    }

    /**
     * Creates the list on first use with the given contents and only refills it afterwards;
     * confirm and the left soft key are disabled like the other detail panels.
     */
    private final void openListPanel(final int[] ids) {
        if (listLabel == null) {
            listLabel = new ItemList(ids, Battle.font, 0, Battle.panelWidth - 4);
            ((ItemList) listLabel).x = Battle.originX + 2;
            ((ItemList) listLabel).y = Battle.originY + 30;
        } else {
            listLabel.setItems(ids);
        }
        listLabel.visible = true;
        currentPanel = listLabel;
        active2 = false;
        super.removeButton(leftSoftKey, true);
    }

    /**
     * Stops at the node before the tail and detaches the tail, so head, A, B becomes head, A with
     * A marked last; with only the head present it returns without change.
     */
    private final void removeLastCell() {
        CellNode cellNode = cellChain;
        if (cellNode.next == null) {
            return;
        }
        while (cellNode.next.next != null) {
            cellNode = cellNode.next;
        }
        cellNode.last = true;
        cellNode.next = null;
    }

    /**
     * Links the new node after the current tail and places it directly to the right of it, at
     * tail.x + tail.width on the same y, moving the last flag to the new node.
     */
    private final void appendCell(final int[] ids) {
        final CellNode cellNode = new CellNode(ids);
        CellNode cellNode2;
        for (cellNode2 = cellChain; cellNode2.next != null; cellNode2 = cellNode2.next) {
        }
        cellNode2.next = cellNode;
        cellNode.last = true;
        cellNode2.last = false;
        cellNode.y = cellNode2.y;
        cellNode.x = cellNode2.x + cellNode2.width;
    }

    /**
     * Replaces the tail's contents in place, keeping the chain length; used for sideways moves,
     * which stay at the same depth.
     */
    private final void setLastCell(final int[] ids) {
        CellNode cellNode;
        for (cellNode = cellChain; cellNode.next != null; cellNode = cellNode.next) {
        }
        cellNode.setItems(ids);
    }

    // Returns to the parent menu node and drops the last entry of the title chain.
    private final void handleBack() {
        // Every case except 0 sets the parent state, rebuilds the parent list with its cursor on
        // the entry just left, and removes the last chain cell.
        switch (state) {
            case 0: {
                // From the top menu back leaves this screen for the main menu.
                new MainMenuScreen(0).open();
                break;
            }
            // States 21 to 23 close a list page, so confirm and the left soft key are restored
            // along with the top menu cursor on entries 0, 3 or 4.
            case 21: {
                final LevelCursor currentPanel = new LevelCursor(worldLevels);
                currentPanel.index = 0;
                this.currentPanel = currentPanel;
                active2 = true;
                super.addButton(leftSoftKey, true);
                state = 0;
                removeLastCell();
                break;
            }
            case 22: {
                final LevelCursor currentPanel22 = new LevelCursor(worldLevels);
                currentPanel22.index = 3;
                currentPanel = currentPanel22;
                active2 = true;
                super.addButton(leftSoftKey, true);
                state = 0;
                removeLastCell();
                break;
            }
            case 23: {
                final LevelCursor currentPanel23 = new LevelCursor(worldLevels);
                currentPanel23.index = 4;
                currentPanel = currentPanel23;
                active2 = true;
                super.addButton(leftSoftKey, true);
                state = 0;
                removeLastCell();
                break;
            }
            // The group and stage menus never disabled confirm, so states 1 and 7 only return to
            // the top menu with the cursor on entry 1 or 2.
            case 1: {
                final LevelCursor currentPanel2 = new LevelCursor(worldLevels);
                currentPanel2.index = 1;
                currentPanel = currentPanel2;
                state = 0;
                removeLastCell();
                break;
            }
            // Leaving a group list for the group menu also hides the arrows, which only group and
            // stage lists use.
            case 2: {
                final LevelCursor currentPanel3 = new LevelCursor(groupLevels);
                currentPanel3.index = 0;
                currentPanel = currentPanel3;
                state = 1;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            case 3: {
                final LevelCursor currentPanel4 = new LevelCursor(groupLevels);
                currentPanel4.index = 1;
                currentPanel = currentPanel4;
                state = 1;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            // Leaving a detail view puts the list cursor on the entry last shown, which may differ
            // from the one confirmed after sideways steps.
            case 18: {
                final LevelCursor currentPanel5 = new LevelCursor(groupThreeLevels);
                currentPanel5.index = index;
                currentPanel = currentPanel5;
                active2 = true;
                super.addButton(leftSoftKey, true);
                state = 4;
                removeLastCell();
                break;
            }
            case 4: {
                final LevelCursor currentPanel6 = new LevelCursor(groupLevels);
                currentPanel6.index = 2;
                currentPanel = currentPanel6;
                state = 1;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            case 5: {
                final LevelCursor currentPanel7 = new LevelCursor(groupLevels);
                currentPanel7.index = 3;
                currentPanel = currentPanel7;
                state = 1;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            case 19: {
                final LevelCursor currentPanel8 = new LevelCursor(groupFourLevels);
                currentPanel8.index = index;
                currentPanel = currentPanel8;
                active2 = true;
                super.addButton(leftSoftKey, true);
                state = 5;
                removeLastCell();
                break;
            }
            case 6: {
                final LevelCursor currentPanel9 = new LevelCursor(groupLevels);
                currentPanel9.index = 4;
                currentPanel = currentPanel9;
                state = 1;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            case 20: {
                final LevelCursor currentPanel10 = new LevelCursor(groupFiveLevels);
                currentPanel10.index = index;
                currentPanel = currentPanel10;
                active2 = true;
                super.addButton(leftSoftKey, true);
                state = 6;
                removeLastCell();
                break;
            }
            case 7: {
                final LevelCursor currentPanel11 = new LevelCursor(worldLevels);
                currentPanel11.index = 2;
                currentPanel = currentPanel11;
                state = 0;
                removeLastCell();
                break;
            }
            case 8: {
                final LevelCursor currentPanel12 = new LevelCursor(stageLevels);
                currentPanel12.index = 0;
                currentPanel = currentPanel12;
                state = 7;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            // Stage detail views return to their stage list the same way group detail views return
            // to their group list.
            case 9: {
                final LevelCursor currentPanel13 = new LevelCursor(stageOneLevels);
                currentPanel13.index = index;
                currentPanel = currentPanel13;
                state = 8;
                removeLastCell();
                active2 = true;
                super.addButton(leftSoftKey, true);
                break;
            }
            case 10: {
                final LevelCursor currentPanel14 = new LevelCursor(stageLevels);
                currentPanel14.index = 1;
                currentPanel = currentPanel14;
                state = 7;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            case 11: {
                final LevelCursor currentPanel15 = new LevelCursor(stageTwoLevels);
                currentPanel15.index = index;
                currentPanel = currentPanel15;
                state = 10;
                removeLastCell();
                active2 = true;
                super.addButton(leftSoftKey, true);
                break;
            }
            case 12: {
                final LevelCursor currentPanel16 = new LevelCursor(stageLevels);
                currentPanel16.index = 2;
                currentPanel = currentPanel16;
                state = 7;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            case 13: {
                final LevelCursor currentPanel17 = new LevelCursor(stageThreeLevels);
                currentPanel17.index = index;
                currentPanel = currentPanel17;
                state = 12;
                removeLastCell();
                active2 = true;
                super.addButton(leftSoftKey, true);
                break;
            }
            case 14: {
                final LevelCursor currentPanel18 = new LevelCursor(stageLevels);
                currentPanel18.index = 3;
                currentPanel = currentPanel18;
                state = 7;
                removeLastCell();
                setArrowsVisible(false);
                break;
            }
            case 15: {
                final LevelCursor currentPanel19 = new LevelCursor(stageFourLevels);
                currentPanel19.index = index;
                currentPanel = currentPanel19;
                state = 14;
                removeLastCell();
                active2 = true;
                super.addButton(leftSoftKey, true);
                break;
            }
            case 16: {
                final LevelCursor currentPanel20 = new LevelCursor(groupOneLevels);
                currentPanel20.index = index;
                currentPanel = currentPanel20;
                active2 = true;
                super.addButton(leftSoftKey, true);
                state = 2;
                removeLastCell();
                break;
            }
            case 17: {
                final LevelCursor currentPanel21 = new LevelCursor(groupTwoLevels);
                currentPanel21.index = index;
                currentPanel = currentPanel21;
                active2 = true;
                super.addButton(leftSoftKey, true);
                state = 3;
                removeLastCell();
                break;
            }
        }
    }

    // Opens the selected entry and appends its title to the title chain.
    private final void handleConfirm() {
        // Each inner case ends the method with return or by breaking out of the labelled block;
        // the two exits behave the same. States not listed, such as the detail and list page
        // states, make confirm do nothing.
        int n = 0;
        Label_0859:
        {
            switch (state) {
                case 0: {
                    n = ((LevelCursor) currentPanel).index;
                    switch (n) {
                        // Top menu entries 0, 3 and 4 open a list page and add an empty chain
                        // cell; entries 1 and 2 enter the group and stage menus.
                        case 0: {
                            state = 21;
                            openListPanel(emptyIds);
                            appendCell(new int[0]);
                            break Label_0859;
                        }
                        case 1: {
                            currentPanel = new LevelCursor(groupLevels);
                            state = 1;
                            appendCell(new int[0]);
                            return;
                        }
                        case 2: {
                            currentPanel = new LevelCursor(stageLevels);
                            state = 7;
                            appendCell(new int[0]);
                            return;
                        }
                        case 3: {
                            state = 22;
                            openListPanel(emptyIdsB);
                            appendCell(new int[0]);
                            break Label_0859;
                        }
                        case 4: {
                            state = 23;
                            openListPanel(emptyIdsC);
                            appendCell(new int[0]);
                            break Label_0859;
                        }
                        default: {
                            return;
                        }
                    }
                }
                // Entering a group list shows the arrows and labels it with the group's numbered
                // title.
                case 1: {
                    n = ((LevelCursor) currentPanel).index;
                    switch (n) {
                        case 0: {
                            currentPanel = new LevelCursor(groupOneLevels);
                            state = 2;
                            appendCell(groupLevels[0]);
                            setArrowsVisible(true);
                            return;
                        }
                        case 1: {
                            currentPanel = new LevelCursor(groupTwoLevels);
                            state = 3;
                            appendCell(groupLevels[1]);
                            setArrowsVisible(true);
                            return;
                        }
                        case 2: {
                            currentPanel = new LevelCursor(groupThreeLevels);
                            state = 4;
                            appendCell(groupLevels[2]);
                            setArrowsVisible(true);
                            return;
                        }
                        case 3: {
                            currentPanel = new LevelCursor(groupFourLevels);
                            state = 5;
                            appendCell(groupLevels[3]);
                            setArrowsVisible(true);
                            return;
                        }
                        case 4: {
                            currentPanel = new LevelCursor(groupFiveLevels);
                            state = 6;
                            appendCell(groupLevels[4]);
                            setArrowsVisible(true);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                // Records the cursor position for later wrapping and maps it to a catalog entry;
                // for example in state 3 with the cursor on position 1, index becomes 1, maxIndex
                // 1, and catalog entry 18 opens with its ids appended to the chain.
                case 2: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 16;
                    index = n;
                    maxIndex = groupOneLevels.length - 1;
                    n = groupOneIndices[n];
                    final Chain chain = Battle.catalog[n];
                    openSidePanel(n);
                    appendCell(chain.ids);
                    break;
                }
                case 3: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 17;
                    index = n;
                    maxIndex = groupTwoLevels.length - 1;
                    n = groupTwoIndices[n];
                    final Chain chain2 = Battle.catalog[n];
                    openSidePanel(n);
                    appendCell(chain2.ids);
                    break;
                }
                case 4: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 18;
                    index = n;
                    maxIndex = groupThreeLevels.length - 1;
                    n = groupThreeIndices[n];
                    final Chain chain3 = Battle.catalog[n];
                    openSidePanel(n);
                    appendCell(chain3.ids);
                    break;
                }
                case 5: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 19;
                    index = n;
                    maxIndex = groupFourLevels.length - 1;
                    n = groupFourIndices[n];
                    final Chain chain4 = Battle.catalog[n];
                    openSidePanel(n);
                    appendCell(chain4.ids);
                    break;
                }
                case 6: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 20;
                    index = n;
                    maxIndex = groupFiveLevels.length - 1;
                    n = groupFiveIndices[n];
                    final Chain chain5 = Battle.catalog[n];
                    openSidePanel(n);
                    appendCell(chain5.ids);
                    break;
                }
                // Stage menu positions 0 to 3 enter the four stage lists as states 8, 10, 12 and
                // 14.
                case 7: {
                    n = ((LevelCursor) currentPanel).index;
                    switch (n) {
                        case 0: {
                            currentPanel = new LevelCursor(stageOneLevels);
                            state = 8;
                            appendCell(stageLevels[0]);
                            setArrowsVisible(true);
                            return;
                        }
                        case 1: {
                            currentPanel = new LevelCursor(stageTwoLevels);
                            state = 10;
                            appendCell(stageLevels[1]);
                            setArrowsVisible(true);
                            return;
                        }
                        case 2: {
                            currentPanel = new LevelCursor(stageThreeLevels);
                            state = 12;
                            appendCell(stageLevels[2]);
                            setArrowsVisible(true);
                            return;
                        }
                        case 3: {
                            currentPanel = new LevelCursor(stageFourLevels);
                            state = 14;
                            appendCell(stageLevels[3]);
                            setArrowsVisible(true);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                // Stage entries map through the stage indices into Battle.cursors; in state 10
                // with the cursor on position 2, stageTwoIndices gives 9 and cursor 9 fills the
                // scroll panel.
                case 8: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 9;
                    index = n;
                    maxIndex = stageOneLevels.length - 1;
                    n = stageOneIndices[n];
                    final Cursor cursor = Battle.cursors[n];
                    openScrollPanel(n);
                    appendCell(cursor.levels);
                    break;
                }
                case 10: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 11;
                    index = n;
                    maxIndex = stageTwoLevels.length - 1;
                    n = stageTwoIndices[n];
                    final Cursor cursor2 = Battle.cursors[n];
                    openScrollPanel(n);
                    appendCell(cursor2.levels);
                    break;
                }
                case 12: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 13;
                    index = n;
                    maxIndex = stageThreeLevels.length - 1;
                    n = stageThreeIndices[n];
                    final Cursor cursor3 = Battle.cursors[n];
                    openScrollPanel(n);
                    appendCell(cursor3.levels);
                    break;
                }
                case 14: {
                    n = ((LevelCursor) currentPanel).index;
                    state = 15;
                    index = n;
                    maxIndex = stageFourLevels.length - 1;
                    n = stageFourIndices[n];
                    final Cursor cursor4 = Battle.cursors[n];
                    openScrollPanel(n);
                    appendCell(cursor4.levels);
                    break;
                }
            }
        }
    }

    /**
     * Only runs while the previous arrow is shown; it moves to the preceding sibling at the same
     * depth and replaces the last chain cell instead of adding one.
     */
    private final void stepPrevious() {
        switch (state) {
            // Group lists step backwards 6, 5, 4, 3, 2 and from the first group wrap to the fifth;
            // the new list cursor starts at its default position.
            case 2: {
                currentPanel = new LevelCursor(groupFiveLevels);
                state = 6;
                setLastCell(groupLevels[4]);
                break;
            }
            case 3: {
                currentPanel = new LevelCursor(groupOneLevels);
                state = 2;
                setLastCell(groupLevels[0]);
                break;
            }
            case 4: {
                currentPanel = new LevelCursor(groupTwoLevels);
                state = 3;
                setLastCell(groupLevels[1]);
                break;
            }
            case 5: {
                currentPanel = new LevelCursor(groupThreeLevels);
                state = 4;
                setLastCell(groupLevels[2]);
                break;
            }
            case 6: {
                currentPanel = new LevelCursor(groupFourLevels);
                state = 5;
                setLastCell(groupLevels[3]);
                break;
            }
            // Stage lists step 14, 12, 10, 8 and from the first stage wrap to the fourth.
            case 8: {
                state = 14;
                setLastCell(stageLevels[3]);
                currentPanel = new LevelCursor(stageFourLevels);
                break;
            }
            // In a detail view index steps back and wraps to maxIndex below zero, then the same
            // panel is refilled with the new entry.
            case 9: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n = stageOneIndices[index];
                final Cursor cursor = Battle.cursors[n];
                openScrollPanel(n);
                setLastCell(cursor.levels);
                break;
            }
            case 10: {
                state = 8;
                setLastCell(stageLevels[0]);
                currentPanel = new LevelCursor(stageOneLevels);
                break;
            }
            case 11: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n2 = stageTwoIndices[index];
                final Cursor cursor2 = Battle.cursors[n2];
                openScrollPanel(n2);
                setLastCell(cursor2.levels);
                break;
            }
            case 12: {
                state = 10;
                setLastCell(stageLevels[1]);
                currentPanel = new LevelCursor(stageTwoLevels);
                break;
            }
            case 13: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n3 = stageThreeIndices[index];
                final Cursor cursor3 = Battle.cursors[n3];
                openScrollPanel(n3);
                setLastCell(cursor3.levels);
                break;
            }
            case 14: {
                state = 12;
                setLastCell(stageLevels[2]);
                currentPanel = new LevelCursor(stageThreeLevels);
                break;
            }
            case 15: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n4 = stageFourIndices[index];
                final Cursor cursor4 = Battle.cursors[n4];
                openScrollPanel(n4);
                setLastCell(cursor4.levels);
                break;
            }
            case 16: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n5 = groupOneIndices[index];
                final Chain chain = Battle.catalog[n5];
                openSidePanel(n5);
                setLastCell(chain.ids);
                break;
            }
            // For example in state 17 with index 0, index wraps to maxIndex 1 and catalog entry 18
            // is shown.
            case 17: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n6 = groupTwoIndices[index];
                final Chain chain2 = Battle.catalog[n6];
                openSidePanel(n6);
                setLastCell(chain2.ids);
                break;
            }
            case 18: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n7 = groupThreeIndices[index];
                final Chain chain3 = Battle.catalog[n7];
                openSidePanel(n7);
                setLastCell(chain3.ids);
                break;
            }
            case 19: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n8 = groupFourIndices[index];
                final Chain chain4 = Battle.catalog[n8];
                openSidePanel(n8);
                setLastCell(chain4.ids);
                break;
            }
            case 20: {
                --index;
                if (index < 0) {
                    index = maxIndex;
                }
                final int n9 = groupFiveIndices[index];
                final Chain chain5 = Battle.catalog[n9];
                openSidePanel(n9);
                setLastCell(chain5.ids);
                break;
            }
        }
    }

    /**
     * Mirror of stepPrevious: moves to the following sibling, wrapping from the last group or
     * stage to the first and from maxIndex back to index 0.
     */
    private final void stepNext() {
        switch (state) {
            case 2: {
                currentPanel = new LevelCursor(groupTwoLevels);
                state = 3;
                setLastCell(groupLevels[1]);
                break;
            }
            case 3: {
                currentPanel = new LevelCursor(groupThreeLevels);
                state = 4;
                setLastCell(groupLevels[2]);
                break;
            }
            case 4: {
                currentPanel = new LevelCursor(groupFourLevels);
                state = 5;
                setLastCell(groupLevels[3]);
                break;
            }
            case 5: {
                currentPanel = new LevelCursor(groupFiveLevels);
                state = 6;
                setLastCell(groupLevels[4]);
                break;
            }
            // From the fifth group next wraps to the first group.
            case 6: {
                currentPanel = new LevelCursor(groupOneLevels);
                state = 2;
                setLastCell(groupLevels[0]);
                break;
            }
            case 8: {
                state = 10;
                setLastCell(stageLevels[1]);
                currentPanel = new LevelCursor(stageTwoLevels);
                break;
            }
            case 9: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n = stageOneIndices[index];
                final Cursor cursor = Battle.cursors[n];
                openScrollPanel(n);
                setLastCell(cursor.levels);
                break;
            }
            case 10: {
                state = 12;
                setLastCell(stageLevels[2]);
                currentPanel = new LevelCursor(stageThreeLevels);
                break;
            }
            case 11: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n2 = stageTwoIndices[index];
                final Cursor cursor2 = Battle.cursors[n2];
                openScrollPanel(n2);
                setLastCell(cursor2.levels);
                break;
            }
            case 12: {
                state = 14;
                setLastCell(stageLevels[3]);
                currentPanel = new LevelCursor(stageFourLevels);
                break;
            }
            case 13: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n3 = stageThreeIndices[index];
                final Cursor cursor3 = Battle.cursors[n3];
                openScrollPanel(n3);
                setLastCell(cursor3.levels);
                break;
            }
            // From the fourth stage next wraps to the first stage.
            case 14: {
                state = 8;
                setLastCell(stageLevels[0]);
                currentPanel = new LevelCursor(stageOneLevels);
                break;
            }
            case 15: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n4 = stageFourIndices[index];
                final Cursor cursor4 = Battle.cursors[n4];
                openScrollPanel(n4);
                setLastCell(cursor4.levels);
                break;
            }
            case 16: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n5 = groupOneIndices[index];
                final Chain chain = Battle.catalog[n5];
                openSidePanel(n5);
                setLastCell(chain.ids);
                break;
            }
            case 17: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n6 = groupTwoIndices[index];
                final Chain chain2 = Battle.catalog[n6];
                openSidePanel(n6);
                setLastCell(chain2.ids);
                break;
            }
            case 18: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n7 = groupThreeIndices[index];
                final Chain chain3 = Battle.catalog[n7];
                openSidePanel(n7);
                setLastCell(chain3.ids);
                break;
            }
            case 19: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n8 = groupFourIndices[index];
                final Chain chain4 = Battle.catalog[n8];
                openSidePanel(n8);
                setLastCell(chain4.ids);
                break;
            }
            // With index at maxIndex the increment passes it and index wraps to 0, showing the
            // first entry again.
            case 20: {
                ++index;
                if (index > maxIndex) {
                    index = 0;
                }
                final int n9 = groupFiveIndices[index];
                final Chain chain5 = Battle.catalog[n9];
                openSidePanel(n9);
                setLastCell(chain5.ids);
                break;
            }
        }
    }

    @Override
    public final void onKeyReleased(final int n, final int n2, final boolean b) {
        // Back is checked first and is always available; confirm from the left soft key is ignored
        // while active2 is false.
        if (Battle.isRightSoftKey(n)) {
            handleBack();
            return;
        }
        if (Battle.isLeftSoftKey(n)) {
            if (active2) {
                handleConfirm();
            }
            return;
        }
        // The values 1, 2, 5, 6 and 8 equal the Canvas game actions UP, LEFT, RIGHT, DOWN and
        // FIRE; up and down go to the current panel, left and right move sideways only while the
        // matching arrow is shown.
        switch (n2) {
            case 1: {
                currentPanel.handleKey(n, n2, b);
                return;
            }
            case 2: {
                if (prevArrow.visible) {
                    stepPrevious();
                    return;
                }
                break;
            }
            case 5: {
                if (nextArrow.visible) {
                    stepNext();
                    return;
                }
                break;
            }
            case 8: {
                if (active2) {
                    handleConfirm();
                    return;
                }
                break;
            }
            case 6: {
                currentPanel.handleKey(n, n2, b);
                return;
            }
            default: {
            }
        }
    }

    /**
     * Arrow hit areas are tested before the panel, so a tap on the bottom row moves sideways even
     * if it also lies inside the current panel.
     */
    @Override
    protected final void onPointerReleased(final int n, final int n2) {
        if (prevArrow.visible && leftHitArea.contains(n, n2)) {
            stepPrevious();
            return;
        }
        if (nextArrow.visible && rightHitArea.contains(n, n2)) {
            stepNext();
            return;
        }
        // A tap confirms only when the current panel is a LevelCursor and the point falls inside
        // it.
        if (!(currentPanel instanceof LevelCursor)) {
            return;
        }
        if (currentPanel.contains(n, n2)) {
            handleConfirm();
        }
    }

    /**
     * Routes the soft key buttons registered in the constructor by identity; any other button is
     * ignored.
     */
    public final void handle(final Button button, final Widget3 widget3) {
        if (button == leftSoftKey) {
            handleConfirm();
            return;
        }
        if (button == rightSoftKey) {
            handleBack();
        }
    }
}
