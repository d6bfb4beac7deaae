/*
 * Runs the in-battle screen: it builds the menu buttons and the sub-panels (item list, skill bar,
 * action menu, selection, board, hints), publishes itself and those panels under many static and
 * alias names, then draws and routes key and pointer input. The panels array holds three focusable
 * panels, and currentPanelIdx and currentPanel name the one with focus; reset, setTimestamp, key
 * and pointer handling all keep that pair in step, falling back to index 0. Text messages pass
 * through enqueueAction into a five-slot ring bounded by queueStart and queueEnd, which
 * setTimestamp expires; both lock on the queue array. The left and right arrows step the selection
 * through Battle.actorList, skipping the current player's seat.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 游戏核心界面，布局管理界面上各个界面元素
public final class BattleScreen extends BaseScreen {
     /*
     * 全局菜单按钮
     */
    /** 隐藏身份 */
    private Button hideIdentityItem;
    /** 文字战报 */
    private Button battleReportItem;
    /** 游戏设置 */
    private Button gameSettingsItem;
    /** 返回桌面 */
    private Button returnToDesktopItem;
    /** 托管 */
    private Button trusteeItem;
    /** 暂停游戏 */
    public Button pauseItem;
    /** 全局,可以查看所有信息的界面 */
    private Button globalItem;

    /*
     * 游戏设置子选项
     */
    /** 震动提示 */
    private Button vibrationHintItem;
    /** 卡牌提示 */
    private Button cardHintItem;
    /** 技能提示 */
    private Button skillHintItem;

    /**
     * Builds every button and panel before publishing them, since the alias fields below are final
     * and must all be set here. The hint items are not passed to addButton; they are attached as
     * sub-items of the settings button, and only globalItem is added with false.
     */
    public BattleScreen() {
        hideIdentityItem = new Button("隐藏身份", 1, false, false);
        battleReportItem = new Button("文字战报", 2, false, false);
        gameSettingsItem = new Button("游戏设置", 3, false, true);
        returnToDesktopItem = new Button("返回桌面", 4, false, false);
        trusteeItem = new Button("托管", 5, false, false);
        pauseItem = new Button("暂停游戏", 6, false, false);
        globalItem = new Button("全局", 2, true, false);
        vibrationHintItem = new Button("震动提示(关)", 1, false, false);
        cardHintItem = new Button("卡牌提示(关)", 2, false, false);
        skillHintItem = new Button("技能提示(关)", 3, false, false);
        // Arrow hit areas are 18 by 30 and sit 17 pixels below the panel origin; the right one
        // starts 13 pixels in from the panel's right edge (width - 3 - 10).
        leftArrowBounds = new Rectangle(Battle.originX + 5, Battle.originY + 17, 18, 30);
        rightArrowBounds = new Rectangle(Battle.originX + Battle.panelWidth - 3 - 10, Battle.originY + 17, 18, 30);
        arrowSwayOffset = 0;
        // The shift binds after the subtraction, so x is (screenWidth - 240) >> 1, centring the
        // 240-wide board: a 320-wide screen gives 40. y is half of screen height plus panel
        // height, less 100 for the board image drawn in paintBody and less the menu bar height.
        boardOrigin = new IntPair(GameCanvas.screenWidth - 240 >> 1, (GameCanvas.screenHeight + Battle.panelHeight >> 1) - 100 - MenuBar.menuBarHeight);
        actorList = new BlockList();
        selection = new SelectionPanel2();
        hudPanel = new HudPanel();
        actionMenu = new ActionMenu(189, 25);
        skillBar = new SkillBar(154, 14);
        itemPanel = new ItemListPanel(184, 75);
        confirmDialog = new ConfirmDialog2();
        hintPanel = new HintPanel();
        timelinePanel = new BoardPanel(Battle.panelWidth, 120);
        // Five message slots are made once here and reused; enqueueAction and reset only overwrite
        // their fields.
        queue = new QueueEntry[5];
        for (int i = 0; i < queue.length; i++)
            queue[i] = new QueueEntry();
        // This array order is the focus-cycling order for the up and down keys and the search
        // order for taps: item panel first, action menu last.
        panels = new Panel[3];
        panels[0] = itemPanel;
        panels[1] = skillBar;
        panels[2] = actionMenu;
        // Publishes this screen under Battle.battleScreen and every one of these static names on
        // Battle.
        Battle.battleScreen = this;
        Battle.ui = Battle.hud = Battle.controller = Battle.mainScreen = Battle.table = Battle.queue = this;
        Battle.display = Battle.messenger = Battle.engine = Battle.view = Battle.board = Battle.net = Battle.server = Battle.battle = this;
        busy = panel = actionPanel = controls = actionQueue = dispatcher = actionBar = ui = animator = actionMenu;
        statusPanel = status = orders = chatBox = chatPanel = headerPanel = pendingQueue = buttons = confirmDialog;
        // One ChoicePanel is shared by all fourteen of these names and is also given to
        // BluetoothSession as its input target.
        cmd = commands = commandBar = cardPicker = commandList = board = targets = log = units = messageLog = footerPanel = sidePanel = inputPanel = chat = new ChoicePanel();
        BluetoothSession.input = cmd;
        events = eventLog = stateMachine = pending = sender = eventQueue = listener = timelinePanel;
        waiter = skillBar;
        // colorSelectScreen gets its value here, which is what lets reset call its reset.
        notice = dialogPanel = prompt = colorSelectScreen = new ColorSelectScreen();
        addButton(battleReportItem, true);
        addButton(gameSettingsItem, true);
        addButton(hideIdentityItem, true);
        addButton(returnToDesktopItem, true);
        addButton(pauseItem, true);
        addButton(trusteeItem, true);
        addButton(globalItem, false);
        // Sub-items are attached in the reverse of their field order: skill, card, then vibration.
        gameSettingsItem.addSubItem(skillHintItem);
        gameSettingsItem.addSubItem(cardHintItem);
        gameSettingsItem.addSubItem(vibrationHintItem);
    }

    /**
     * Returns the screen to a fresh state: clears the sub-panels, hides both arrows, gives focus
     * to panels[0] alone, empties the message ring and clears the battle-report history in
     * ScrollPanel2.
     */
    public final void reset() {
        selection.reset();
        timelinePanel.reset();
        skillBar.reset();
        itemPanel.reset();
        actionMenu.active = false;
        hasPrevious = false;
        hasNext = false;
        // Every focus flag is dropped first so only panels[0] is left focused afterwards.
        for (int i = 0; i < panels.length; i++) {
            panels[i].focused = false;
        }
        currentPanelIdx = 0;
        currentPanel = panels[currentPanelIdx];
        currentPanel.focused = true;
        currentPanel.onActivate();
        for (int i = 0; i < queue.length; i++)
            queue[i].active = false;
        // Both indices at -1 is the empty-queue marker that setTimestamp and enqueueAction test
        // for.
        queueEnd = queueStart = -1;
        confirmDialog.reset();
        hintPanel.reset();
        actorList.clear();
        if (colorSelectScreen != null)
            colorSelectScreen.reset();
        ScrollPanel2.getInstance().reset();
    }

    /**
     * Per-tick work: expires timed-out messages, repairs panel focus, moves the arrow sway, then
     * hands on to the base screen. Expiry is measured with System.currentTimeMillis, not the
     * currentTime argument.
     */
    public final void setTimestamp(BoundingBox context, long currentTime) {
        // Locks the same array enqueueAction locks, so expiry and insertion do not interleave.
        synchronized (queue) {
            if (queueStart >= 0 && queueEnd >= 0)
                if (queueStart > queueEnd) {
                    for (int i = queueStart; i <= 4; i++) {
                        if (System.currentTimeMillis() - queue[i].timestamp >= queue[i].duration) {
                            queue[i].active = false;
                            queueStart++;
                            if (queueStart >= 5)
                                queueStart = 0;
                        }
                    }
                } else {
                    // Contiguous run. Every entry gets the same 5000 ms, so a later slot never
                    // expires before an earlier one, and counting expired slots onto queueStart
                    // keeps it on the oldest live entry. Example: start 0, end 1, both expired:
                    // start becomes 1, then 2, which passes end 1, so both reset to -1 and the
                    // loop ends.
                    for (int i = queueStart; i <= queueEnd; i++) {
                        if (System.currentTimeMillis() - queue[i].timestamp >= queue[i].duration) {
                            queue[i].active = false;
                            queueStart++;
                            if (queueStart > queueEnd) {
                                queueEnd = -1;
                                queueStart = queueEnd;
                            }
                        }
                    }
                }
        }
        // && binds tighter than ||, so the index check guards only the disabled test. If the
        // focused panel became disabled or lost its focused flag elsewhere, focus returns to
        // panels[0].
        if (currentPanelIdx >= 0 && !panels[currentPanelIdx].isEnabled() || currentPanel != null && !currentPanel.focused) {
            if (currentPanel != null)
                currentPanel.onDeactivate();
            currentPanelIdx = 0;
            currentPanel = panels[currentPanelIdx];
            currentPanel.onActivate();
        }
        // While either arrow shows, the offset runs 0, 1, 2, -1, -2 and repeats, one step per
        // call, giving the arrows a short back-and-forth sway.
        if (hasPrevious || hasNext)
            if (arrowSwayOffset >= 0) {
                arrowSwayOffset++;
                if (arrowSwayOffset > 2)
                    arrowSwayOffset = -1;
            } else {
                arrowSwayOffset--;
                if (arrowSwayOffset < -2)
                    arrowSwayOffset = 0;
            }
        super.setTimestamp(context, currentTime);
    }

    // 更新全局界面菜单的项的可用性和显示文本
    public final void updateMenuText(boolean hideIdentity, boolean pause) {
        // Each hint label is rebuilt from Battle.settings so the menu matches the saved choices.
        if (Battle.settings.vibrationHint)
            vibrationHintItem.setText("震动提示(开)");
        else
            vibrationHintItem.setText("震动提示(关)");
        if (Battle.settings.cardHint)
            cardHintItem.setText("卡牌提示(开)");
        else
            cardHintItem.setText("卡牌提示(关)");
        if (Battle.settings.skillHint)
            skillHintItem.setText("技能提示(开)");
        else
            skillHintItem.setText("技能提示(关)");
        // Battle.currentPlayer is dereferenced without a check, so it must be set before this is
        // called.
        if (Battle.currentPlayer.trustee)
            trusteeItem.setText("取消托管");
        else
            trusteeItem.setText("托管");
        hideIdentityItem.setEnabled(hideIdentity);
        // Also clears Battle.paused and restores the pause label, so the menu starts unpaused with
        // pausing enabled only when pause is true.
        Battle.paused = false;
        pauseItem.setText("暂停游戏");
        pauseItem.setEnabled(pause);
    }

    /**
     * Shows a block of text lines over the board for 5 seconds and, when addToHistory is set, adds
     * them to the battle report. The new entry goes in at queueEnd and every older live entry
     * moves up by the new label's height, so the newest sits lowest; with all five slots live, the
     * oldest is overwritten and queueStart moves on. Null input returns with no effect.
     */
    public final void enqueueAction(int lines[], boolean addToHistory) {
        if (lines == null) {
            return;
        }
        long duration = 5000L;
        if (lines == null)
            return;
        // History is written outside the lock, before the overlay slot is chosen.
        if (addToHistory)
            ScrollPanel2.getInstance().addLines(lines);
        synchronized (queue) {
            // Both indices at 0 or above means the queue holds entries; otherwise the last branch
            // starts a fresh run.
            if (queueStart >= 0 && queueEnd >= 0)
                if (queueStart <= queueEnd) {
                    // queueEnd cannot pass 4, so the write wraps to slot 0; if slot 0 held the
                    // oldest entry, queueStart moves to 1 first. Example: start 0, end 4 gives
                    // start 1, end 0, and slots 1 to 4 shift up.
                    if (queueEnd >= 4) {
                        if (queueStart == 0)
                            queueStart++;
                        queueEnd = 0;
                        queue[queueEnd].timestamp = System.currentTimeMillis();
                        queue[queueEnd].duration = duration;
                        queue[queueEnd].load(lines);
                        queue[queueEnd].active = true;
                        for (int i = queueStart; i <= 4; i++)
                            queue[i].label.y -= queue[queueEnd].label.height;

                    } else {
                        // Plain append: end moves one slot on, and slots from start up to the old
                        // end shift up.
                        queueEnd++;
                        queue[queueEnd].timestamp = System.currentTimeMillis();
                        queue[queueEnd].duration = duration;
                        queue[queueEnd].load(lines);
                        queue[queueEnd].active = true;
                        for (int i = queueStart; i < queueEnd; i++)
                            queue[i].label.y -= queue[queueEnd].label.height;

                    }
                } else {
                    // Wrapped run: end is below start, so end + 1 stays within slot 4. If end
                    // reaches start, the oldest entry is overwritten and start moves on, wrapping
                    // 4 to 0. Example: start 2, end 1 gives end 2, equal to start, so start
                    // becomes 3.
                    queueEnd++;
                    if (queueEnd >= queueStart) {
                        queueStart++;
                        if (queueStart >= 5)
                            queueStart = 0;
                    }
                    queue[queueEnd].timestamp = System.currentTimeMillis();
                    queue[queueEnd].duration = duration;
                    queue[queueEnd].load(lines);
                    queue[queueEnd].active = true;
                    // With start back at 0 the older entries lie in 0 to end - 1; otherwise they
                    // span start to 4 and then 0 to end - 1, so two loops are needed.
                    if (queueStart == 0) {
                        for (int i = queueStart; i < queueEnd; i++) {
                            queue[i].label.y -= queue[queueEnd].label.height;
                        }
                    } else {
                        for (int i = queueStart; i <= 4; i++) {
                            queue[i].label.y -= queue[queueEnd].label.height;
                        }
                        for (int i = 0; i < queueEnd; i++) {
                            queue[i].label.y -= queue[queueEnd].label.height;
                        }
                    }
                }
            else {
                // Empty queue: the first entry goes in slot 0 and nothing needs shifting.
                queueEnd = queueStart = 0;
                queue[queueStart].timestamp = System.currentTimeMillis();
                queue[queueStart].duration = duration;
                queue[queueStart].load(lines);
                queue[queueStart].active = true;
            }
        }
    }

    // 获取指定玩家的上一个玩家，跳过当前玩家
    private static Player findPreviousCard(Player player) {
        // Relies on actorList being indexed by seat, so seat - 1 is the neighbour; if that is the
        // current player it steps one further, and returns null at the low end. Example: current
        // player at seat 0, player at seat 1: seat 0 is skipped and, since seat is not above 1,
        // null is returned.
        Player previousCard = null;
        byte seat;
        if ((seat = player.seat) > 0) {
            previousCard = (Player) Battle.actorList.get(seat - 1);
            if (previousCard.seat == Battle.currentPlayer.seat)
                if (seat > 1)
                    previousCard = (Player) Battle.actorList.get(seat - 2);
                else
                    previousCard = null;
        }
        return previousCard;
    }

    // 获取指定玩家的下一个玩家，跳过当前玩家
    private static Player findNextCard(Player player) {
        // Mirror of findPreviousCard toward higher seats, bounded by actorList.size. Example with
        // size 4, current player at seat 3, player at seat 2: seat 3 is skipped and 2 is not below
        // size - 2, so null.
        Player nextCard = null;
        byte seat;
        if ((seat = player.seat) < Battle.actorList.size - 1) {
            nextCard = (Player) Battle.actorList.get(seat + 1);
            if (nextCard.seat == Battle.currentPlayer.seat)
                if (seat < Battle.actorList.size - 2)
                    nextCard = (Player) Battle.actorList.get(seat + 2);
                else
                    nextCard = null;
        }
        return nextCard;
    }

    // 选中指定玩家，并更新左右箭头的显示状态
    public final void selectCard(Player player) {
        // Picking the current player's own seat does not select it: if nothing is selected yet,
        // the actor found through BlockUtil.nextUnvisited is used, and otherwise the call does
        // nothing. A null player changes nothing either.
        if (player == null)
            return;
        if (player.seat == Battle.currentPlayer.seat) {
            if (selection.selected != null)
                return;
            selection.selected = ActorUtil.getActor(BlockUtil.nextUnvisited(Battle.currentPlayer, Battle.playerArray));
            selection.locked = false;
        } else {
            selection.selected = player;
            selection.locked = false;
        }
        // The arrow flags follow the new selection, showing an arrow only when a neighbour exists;
        // with no selection they keep their last values.
        if (selection.selected != null) {
            hasPrevious = findPreviousCard(selection.selected) != null;
            hasNext = findNextCard(selection.selected) != null;
        }
    }

    /**
     * While the current player's action queue is in state 8, 9, 10 or 11 nothing is drawn at all.
     */
    public final void paintBody(Graphics g) {
        switch (Battle.currentPlayer.actionQueue.getState()) {
            case 8:
            case 9:
            case 10:
            case 11:
                return;
        }
        // Anchor 20 is MIDP Graphics TOP | LEFT. Ten tick marks follow, 24 pixels apart starting
        // one pixel left of the board.
        g.drawRegion(Battle.boardImage, 0, 0, 240, 100, 0, boardOrigin.first, boardOrigin.second, 20);
        int tickX = -1;
        for (int i = 0; i < 10; i++) {
            g.drawImage(Battle.tickImage, boardOrigin.first + tickX, boardOrigin.second + 1, 20);
            tickX += 24;
        }
        for (int i = 0; i < 240; i++)
            g.drawImage(Battle.dividerImage, boardOrigin.first + i, boardOrigin.second + 24, 20);
        for (int i = 0; i < 75; i++)
            g.drawRegion(Battle.dividerImage, 0, 0, 1, 2, 6, boardOrigin.first + 55, boardOrigin.second + 25 + i, 20);
        int hpX = boardOrigin.first + 13;
        int hpY = boardOrigin.second + 27;
        // -1 sets all colour bits, so the three lines, 14 pixels apart, are white.
        g.setColor(-1);
        for (int i = 0; i < 3; i++) {
            g.drawLine(hpX, hpY, hpX, hpY + 70);
            hpX += 14;
        }

        hudPanel.paint(g);
        timelinePanel.paint(g);
        selection.paint(g);
        // Unfocused panels draw first and currentPanel last, so the focused one lies over the
        // others.
        for (int i = 0; i < panels.length; i++)
            if (!panels[i].focused)
                panels[i].paint(g);

        if (currentPanel != null)
            currentPanel.paint(g);
        if (revealPanel != null)
            revealPanel.paint(g);
        // The left arrow moves by +offset and the right by -offset, so both sway toward and away
        // from the centre together. Anchor 6 is VCENTER | LEFT.
        if (hasPrevious)
            g.drawImage(Battle.arrowImage, leftArrowBounds.x + arrowSwayOffset, leftArrowBounds.y + (rightArrowBounds.height >> 1), 6);
        if (hasNext)
            g.drawRegion(
                    Battle.arrowImage,
                    0,
                    0,
                    Battle.arrowImage.getWidth(),
                    Battle.arrowImage.getHeight(),
                    3,
                    rightArrowBounds.x - arrowSwayOffset,
                    rightArrowBounds.y + (rightArrowBounds.height >> 1),
                    6);
        // Messages draw last, over the board and all panels.
        for (int i = 0; i < queue.length; i++)
            queue[i].paint(g);
    }

    /**
     * Keys go, in order, to the selection panel, then keypad shortcuts for the four action-menu
     * entries, then up/down focus cycling, then the focused panel and the rest, and last * and #
     * to step the selection. State 10 is not blocked here, though paintBody skips it.
     */
    protected final void onKeyPressed(int keyCode, int gameAction, boolean triggersCommand) {
        switch (Battle.currentPlayer.actionQueue.getState()) {
            default:
                break;

            case 8:
            case 9:
            case 11:
                return;
        }
        boolean handled = false;
        if (!(handled = selection.handleKey(keyCode, gameAction, triggersCommand)))
            switch (keyCode) {
                case 49: // '1'
                    actionMenu.activate(0);
                    handled = true;
                    break;

                case 57: // '9'
                    actionMenu.activate(2);
                    handled = true;
                    break;

                case 55: // '7'
                    actionMenu.activate(1);
                    handled = true;
                    break;

                case 51: // '3'
                    actionMenu.activate(3);
                    handled = true;
                    break;
            }
        // Focus moves only on keys that trigger a command; game actions 1 and 6 are MIDP Canvas.UP
        // and Canvas.DOWN.
        if (!handled && triggersCommand)
            switch (gameAction) {
                case 1:
                    // UP steps forward, skipping disabled panels and wrapping to 0. Example: at 0
                    // with panel 1 disabled, focus goes to 2.
                    if (currentPanel != null && currentPanelIdx >= 0) {
                        do
                            currentPanelIdx++;
                        while (currentPanelIdx < panels.length && !panels[currentPanelIdx].isEnabled());
                        if (currentPanelIdx >= panels.length)
                            currentPanelIdx = 0;
                        if (currentPanel != panels[currentPanelIdx]) {
                            currentPanel.onDeactivate();
                            currentPanel = panels[currentPanelIdx];
                            currentPanel.onActivate();
                        }
                    } else {
                        currentPanelIdx = 0;
                        currentPanel = panels[currentPanelIdx];
                        currentPanel.onActivate();
                    }
                    break;

                case 6:
                    // DOWN steps backward, skipping disabled panels; below 0 the search restarts
                    // from the last panel. Example: at 0, the index becomes -1, then 2 if that
                    // panel is enabled.
                    if (currentPanel != null && currentPanelIdx >= 0) {
                        do
                            currentPanelIdx--;
                        while (currentPanelIdx >= 0 && !panels[currentPanelIdx].isEnabled());
                        if (currentPanelIdx < 0) {
                            currentPanelIdx = panels.length - 1;
                            while (currentPanelIdx >= 0 && !panels[currentPanelIdx].isEnabled())
                                currentPanelIdx--;
                        }
                        if (currentPanel != panels[currentPanelIdx]) {
                            currentPanel.onDeactivate();
                            currentPanel = panels[currentPanelIdx];
                            currentPanel.onActivate();
                        }
                    } else {
                        currentPanelIdx = 0;
                        currentPanel = panels[currentPanelIdx];
                        currentPanel.onActivate();
                    }
                    break;

                // Other keys go to the focused panel, then to each other panel in array order
                // until one handles them; the loop condition skips currentPanel so it is not asked
                // twice.
                default:
                    handled = false;
                    if (currentPanel != null)
                        handled = currentPanel.handleKey(keyCode, gameAction, triggersCommand);
                    if (!handled)
                        for (int i = 0; i < panels.length && (panels[i] == currentPanel || !(handled = panels[i].handleKey(keyCode, gameAction, triggersCommand)));)
                            i++;
                    break;
            }
        // 42 and 35 are the MIDP '*' and '#' key codes (Canvas.KEY_STAR, KEY_POUND); they step the
        // selection only when more than two actors are listed.
        if (!handled && Battle.actorList.size > 2) {
            if (keyCode == 42) {
                if (selection.selected != null)
                    selectCard(findPreviousCard(selection.selected));
            } else if (keyCode == 35) {
                if (selection.selected != null)
                    selectCard(findNextCard(selection.selected));
            }
        }
    }

    /**
     * Taps go to the selection panel first, then to the first enabled panel that contains the
     * point and handles it, which then takes focus. Taps still unhandled on a shown arrow step the
     * selection.
     */
    protected final void onPointerPressed(int x, int y) {
        switch (Battle.currentPlayer.actionQueue.getState()) {
            default:
                break;

            case 8:
            case 9:
            case 11:
                return;
        }
        boolean handled = false;
        if (!(handled = selection.handlePress(x, y))) {
            for (int i = 0; i < panels.length; i++)
                if (panels[i].isEnabled() && panels[i].contains(x, y) && (handled = panels[i].handlePress(x, y))) {
                    if (currentPanel != panels[i]) {
                        if (currentPanel != null)
                            currentPanel.onDeactivate();
                        currentPanelIdx = i;
                        currentPanel = panels[currentPanelIdx];
                        currentPanel.onActivate();
                    }
                    break;
                }

        }
        // A tap on the left arrow counts as handled even when nothing is selected.
        if (!handled && hasPrevious && leftArrowBounds.contains(x, y)) {
            handled = true;
            if (selection.selected != null)
                selectCard(findPreviousCard(selection.selected));
        }
        if (!handled && hasNext && rightArrowBounds.contains(x, y))
            if (selection.selected != null)
                selectCard(findNextCard(selection.selected));
    }

    /**
     * Release and drag go only to the item panel, whatever panel has focus or where the press
     * landed.
     */
    protected final void onPointerReleased(int x, int y) {
        itemPanel.handleRelease(x, y);
    }

    protected final void onPointerDragged(int x, int y) {
        itemPanel.handleDrag(x, y);
    }

    /**
     * Dispatches menu and dialog buttons by identity; each branch returns, and any other button is
     * ignored.
     */
    public final void handle(Button button, Widget3 parent) {
        if (button == battleReportItem) {
            ScrollPanel2.getInstance().open();
            return;
        }
        if (button == globalItem) {
            GlobalScreen.getInstance().open();
            return;
        }
        if (button == hideIdentityItem) {
            // The label shows what the next press will do: after hiding it reads as the show
            // action.
            skillBar.cancelFocused = !skillBar.cancelFocused;
            if (skillBar.cancelFocused)
                hideIdentityItem.setText("显示身份");
            else
                hideIdentityItem.setText("隐藏身份");
            return;
        }
        if (button == pauseItem) {
            if (!Battle.paused)
                Battle.pause();
            else
                Battle.resume();
            return;
        }
        if (button == returnToDesktopItem) {
            // Leaving only asks for confirmation; the exit itself runs in the confirmButton branch
            // below.
            ConfirmDialog confirmDialog = ConfirmDialog.getInstance(this);
            confirmDialog.setMessage("游戏将结束，所有玩家退回等待桌面，确定返回桌面？");
            return;
        }
        if (button == ConfirmDialog.confirmButton) {
            ConfirmDialog confirmDialog = ConfirmDialog.getInstance(this);
            confirmDialog.hide();
            Player player = Battle.currentPlayer;
            // Game flags are cleared and the tip screen, which leads to the room screen, is shown
            // before packet type 9 is sent.
            Battle.forcedExit = false;
            Battle.gameRunning = false;
            LoadingTipScreen.getInstance().showTip("玩家强制退出，游戏结束", RoomScreen.getInstance());
            player.sendPacket((byte) 9, null);
            return;
        }
        if (button == ConfirmDialog.cancelButton) {
            ConfirmDialog confirmDialog = ConfirmDialog.getInstance(this);
            confirmDialog.hide();
            return;
        }
        // Each hint toggle saves settings at once and relabels its item; switching card or skill
        // hints on also refreshes the item panel or skill bar so the hint shows straight away.
        if (button == vibrationHintItem) {
            Battle.settings.vibrationHint = !Battle.settings.vibrationHint;
            SaveManager.save(Battle.settings);
            if (Battle.settings.vibrationHint)
                vibrationHintItem.setText("震动提示(开)");
            else
                vibrationHintItem.setText("震动提示(关)");
            return;
        }
        if (button == cardHintItem) {
            Battle.settings.cardHint = !Battle.settings.cardHint;
            SaveManager.save(Battle.settings);
            if (Battle.settings.cardHint) {
                cardHintItem.setText("卡牌提示(开)");
                itemPanel.updateSelectedInfo();
            } else {
                cardHintItem.setText("卡牌提示(关)");
            }
            return;
        }
        if (button == skillHintItem) {
            Battle.settings.skillHint = !Battle.settings.skillHint;
            SaveManager.save(Battle.settings);
            if (Battle.settings.skillHint) {
                skillHintItem.setText("技能提示(开)");
                skillBar.refresh();
            } else {
                skillHintItem.setText("技能提示(关)");
            }
            return;
        }
        if (button == trusteeItem) {
            // Toggling trustee first resumes a paused game. A dead player keeps the flag and sends
            // nothing, but the label is still set from the current state. The payload is seat then
            // 1 or 0, copied into a Packet3 built with 139, the player's actionCounter and payload
            // length + 3, and sent as packet type 19.
            Battle.resume();
            Player player = Battle.currentPlayer;
            boolean flag = !Battle.currentPlayer.trustee;
            if (player.trustee != flag && !player.dead) {
                player.trustee = flag;
                byte data[] = new byte[2];
                data[0] = player.seat;
                if (player.trustee)
                    data[1] = 1;
                else
                    data[1] = 0;
                Packet3 packet = new Packet3(139, player.actionCounter, data.length + 3);
                System.arraycopy(data, 0, packet.bytes, packet.offset, data.length);
                player.sendPacket((byte) 19, packet.bytes);
            }
            if (Battle.currentPlayer.trustee) {
                trusteeItem.setText("取消托管");
            } else {
                trusteeItem.setText("托管");
            }
            return;
        }
    }

    /** 左箭头区域的边界矩形 */
    private final Rectangle leftArrowBounds;
    /** 是否存在上一个玩家 */
    private boolean hasPrevious;
    /** 右箭头区域的边界矩形 */
    private final Rectangle rightArrowBounds;
    /** 是否存在下一个玩家 */
    private boolean hasNext;
    /** 箭头摇摆的偏移量 */
    private int arrowSwayOffset;
    /** 棋盘的左上角坐标 */
    private final IntPair boardOrigin;
    /** 选择面板 */
    SelectionPanel2 selection;
    private HudPanel hudPanel;
    /** 操作菜单选项 */
    public final ActionMenu actionMenu;
    /** 技能列表 */
    public final SkillBar skillBar;
    /** 物品列表面板 */
    public final ItemListPanel itemPanel;
    /**
     * Also reached through the statusPanel group of aliases, and reset with the screen.
     */
    public final ConfirmDialog2 confirmDialog;
    /** 当前面板索引 */
    private int currentPanelIdx;
    /** 界面面板的数组 */
    private final Panel[] panels;
    /** 当前面板 */
    private Panel currentPanel;
    /** 操作提示信息 */
    public final HintPanel hintPanel;
    /** 对战角色的列表 */
    public final BlockList actorList;
    /** 选择花色界面 */
    public ColorSelectScreen colorSelectScreen;
    /** 卡牌图片配对界面 */
    public CardMatchScreen cardMatchScreen;
    /**
     * Also reached through the events group of aliases, and painted right after the HUD.
     */
    public final BoardPanel timelinePanel;
    /** 消息队列 */
    private final QueueEntry[] queue;
    /** 消息队列开始位置 */
    private int queueStart;
    /** 消息队列结束位置 */
    private int queueEnd;

    /*
     * The same panels under the names the seats and packets read them by (Battle.ui, hud,
     * controller, mainScreen, table and queue are this screen).
     */
    /** The action menu. */
    final ActionMenu busy, panel, actionPanel, controls, actionQueue, dispatcher, actionBar, ui, animator;
    /** The yes/no question the seat's waiting state asks (its answer goes to Player.processEvent). */
    final ConfirmDialog2 statusPanel, status, orders, chatBox, chatPanel, headerPanel, pendingQueue, buttons;
    /** The pick list of cards or seats. */
    final ChoicePanel cmd, commands, commandBar, cardPicker, commandList, board, targets, log, units, messageLog, footerPanel, sidePanel, inputPanel, chat;
    /** The board, which shows the last event. */
    final BoardPanel events, eventLog, stateMachine, pending, sender, eventQueue, listener;
    /** The skill bar. */
    final SkillBar waiter;
    /** The suit choice. */
    final ColorSelectScreen notice, dialogPanel, prompt;
    /** The cards a seat shows to all (made when first needed), drawn over the board. */
    CardListPanel revealPanel;

    /** A message over the board, also written to the battle report when addToHistory. */
    final void show(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    /**
     * Each of these names forwards unchanged to enqueueAction, so they share its null check,
     * 5-second display and optional report entry.
     */
    final void showMessage(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    final void sendMessage(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    final void send(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    final void push(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    final void enqueue(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    final void sendCodes(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    final void broadcast(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    final void showPanel(int[] lines, boolean addToHistory) {
        enqueueAction(lines, addToHistory);
    }

    /**
     * The screens hand the phone's display over through Battle.display (this screen's name there):
     * static, so they work before any battle screen is made.
     */
    static void setCurrent(javax.microedition.lcdui.Displayable next) {
        Battle.lcdDisplay.setCurrent(next);
    }

    static void setCurrent(final javax.microedition.lcdui.Alert alert, final javax.microedition.lcdui.Displayable next) {
        // MicroEmulator's setCurrent(alert, next) does not hide what stood before: a text box left so
        // keeps taking FIRE from the canvas. next is shown first, the alert over it once that is done.
        Battle.lcdDisplay.setCurrent(next);
        // callSerially runs the Runnable on the display's event thread after pending paint
        // requests, which is what delays the alert until next is on screen.
        Battle.lcdDisplay.callSerially(new Runnable() {
            public void run() {
                Battle.lcdDisplay.setCurrent(alert, next);
            }
        });
    }

    /** Picks the seat whose turn it is, or the only other seat, on the selection panel. */
    final void setTurnOrder(Player player) {
        // Goes through selectCard, so passing the current player's own seat picks another seat,
        // and null changes nothing.
        selectCard(player);
    }

    final void setTarget(Player player) {
        selectCard(player);
    }

    /** The roles are known: the menu may hide the identity (not the lord's) and pause. */
    final void showRoles(boolean hideIdentity, boolean pause) {
        updateMenuText(hideIdentity, pause);
    }

    /** The first cards are dealt: the battle screen takes over from the hero choice. */
    final void clear() {
        open();
    }
}
