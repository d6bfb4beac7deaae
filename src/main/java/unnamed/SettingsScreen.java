package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu's game settings: the in-battle hint switches of GameOptions and the computer seats'
 * speed (TimerConfig.mode, RequestSlot's think time); nothing reads GameOptions.initialLevel or
 * TimerConfig.enabled, so they have no line. Up and down pick a line, left, right, fire or a tap change it; Back
 * saves them through SaveManager and returns to the menu.
 */
public final class SettingsScreen extends BaseScreen {
    private static final String[] names = {"震动提示", "卡牌提示", "技能提示", "速度"};
    private static final String[] speedNames = {"慢", "中", "快"};

    private final Button backCommand = new Button("返回", 1, true, false);
    private final TextLabel[] items = new TextLabel[names.length];
    private int selected;

    public SettingsScreen() {
        addButton(backCommand, false);
        // Centres the lines on the screen: with 4 names the first line sits 2 line steps
        // (lineHeight + 3 each) above the middle. For example, a height of 320 and lineHeight 20
        // give 160 - 2 * 23 = 114.
        int startY = GameCanvas.screenHeight / 2 - (names.length >> 1) * (Battle.lineHeight + 3);
        for (int i = 0; i < names.length; ++i) {
            items[i] = new TextLabel(names[i], Battle.textFont, -1);
            items[i].x = (GameCanvas.screenWidth >> 1) - Battle.labelOffset * 4;
            items[i].y = startY + (Battle.lineHeight + 3) * i;
            items[i].selectable = true;
            // Needs items[i] to be set already, since updateText writes into it.
            updateText(i);
        }
    }

    private void updateText(int i) {
        GameOptions o = Battle.settings;
        TimerConfig t = Battle.timerConfig;
        String value;
        switch (i) {
            case 0: value = onOff(o.vibrationHint); break;
            case 1: value = onOff(o.cardHint); break;
            case 2: value = onOff(o.skillHint); break;
            // The speed line. t.mode indexes speedNames, so speedNames needs an entry for every
            // index of TimerConfig.speeds.
            default: value = speedNames[t.mode]; break;
        }
        items[i].setText(names[i] + ": " + value);
    }

    private static String onOff(boolean on) {
        return on ? "开" : "关";
    }

    /** Changes line i one step: a switch flips, the speed runs 0 to 2. */
    private void change(int i) {
        GameOptions o = Battle.settings;
        TimerConfig t = Battle.timerConfig;
        switch (i) {
            case 0: o.vibrationHint = !o.vibrationHint; break;
            case 1: o.cardHint = !o.cardHint; break;
            case 2: o.skillHint = !o.skillHint; break;
            // Wraps round: with 3 speeds, 2 goes back to 0.
            default: t.mode = (t.mode + 1) % TimerConfig.speeds.length; break;
        }
        updateText(i);
    }

    public final void paintBody(final Graphics g) {
        // Anchor 10 is Graphics.RIGHT | VCENTER. The cursor's right edge is 5 pixels left of the
        // selected label, centred on the line's middle.
        g.drawImage(Battle.cursorImage, items[selected].x - 5, items[selected].y + (Battle.lineHeight >> 1), 10);
        for (int i = 0; i < items.length; ++i) {
            items[i].paint(g);
        }
    }

    public final void onKeyPressed(final int key, final int game, final boolean pause) {
        switch (game) {
            case 1:
                selected = (selected + items.length - 1) % items.length;
                break;
            case 6:
                selected = (selected + 1) % items.length;
                break;
            case 2:
            case 5:
            case 8:
                change(selected);
                break;
        }
    }

    public final void onPointerPressed(final int x, final int y) {
        for (int i = 0; i < items.length; ++i) {
            if (items[i].contains(x, y)) {
                selected = i;
                change(i);
            }
        }
    }

    public final void handle(final Button button, final Widget3 widget) {
        if (button == backCommand) {
            // The changes already stand on Battle.settings and Battle.timerConfig. Back writes
            // Battle.settings out before leaving.
            SaveManager.save(Battle.settings);
            new MainMenuScreen(1).open();
        }
    }
}
