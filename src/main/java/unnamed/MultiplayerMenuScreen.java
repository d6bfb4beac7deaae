/*
 * Two-level start menu. With menuState -1 it shows the single and multi mode captions, and with 1
 * the join and create room captions. Keys move selectedIndex with wraparound and FIRE acts on it,
 * while taps hit-test the captions directly. setTimestamp drives cursorOffset, which paintBody
 * uses to swing two arrows beside the selected caption. Each start path goes through startGame,
 * whose leaving flag lets only the first start on this screen proceed; the back button opens
 * MainMenuScreen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MultiplayerMenuScreen extends BaseScreen
{
	/**
	 * handle compares the event source with this instance to go back.
	 */
	private Button backButton = new Button("返回", 1, true, false);

	private String[] modeDesc = new String[] { "单人模式", "多人模式" };

	private TextLabel[] modeCaptions = new TextLabel[2];

	private int cursorOffset = 0;
	
	/**
	 * -1 is the mode level and 1 the room level; 0 paints nothing and its key and pointer cases do
	 * nothing.
	 */
	private int menuState;
	
	private String[] roomDesc = new String[] { "加入房间", "创建房间" };
	
	private TextLabel[] roomCaptions = new TextLabel[2];
	
	/**
	 * Set by the first startGame call and never cleared here, so later calls on this screen do
	 * nothing.
	 */
	private boolean leaving = false;
	
	/**
	 * Indexes whichever caption array menuState selects; the wraparound at the end of onKeyPressed
	 * keeps it in 0..1.
	 */
	private int selectedIndex;
	
	public MultiplayerMenuScreen()
	{
		for (int i = 0; i < modeCaptions.length; ++i)
		{
			modeCaptions[i] = new TextLabel(modeDesc[i], Battle.textFont, -1);
			modeCaptions[i].selectable = true;
			modeCaptions[i].x = (GameCanvas.screenWidth >> 1) - (Battle.labelOffset << 1);
		}
		
		// The two captions sit 5 pixels above and below the vertical centre, sharing the left edge
		// set in the loop.
		modeCaptions[0].y = (GameCanvas.screenHeight >> 1) - 5 - Battle.lineHeight;
		modeCaptions[1].y = (GameCanvas.screenHeight >> 1) + 5;

		menuState = -1;

		// 创建房间列表
		for (int i = 0; i < roomCaptions.length; ++i)
		{
			roomCaptions[i] = new TextLabel(roomDesc[i], Battle.textFont, -1);
			roomCaptions[i].selectable = true;
			roomCaptions[i].x = (GameCanvas.screenWidth >> 1) - (Battle.labelOffset << 1);
		}

		// 设置好位置
		roomCaptions[0].y = (GameCanvas.screenHeight >> 1) - 5 - Battle.lineHeight;
		roomCaptions[1].y = (GameCanvas.screenHeight >> 1) + 5;

		selectedIndex = 0;

		addButton(backButton, false);
	}
	
	public final void setTimestamp(final BoundingBox clip, final long delta)
	{
		super.setTimestamp(clip, delta);
		
		// From 0 the ticks give 1, 2, then 3 becomes -1, then -2, then -3 becomes 0, so paint sees
		// the period-five cycle 0, 1, 2, -1, -2.
		if (cursorOffset >= 0)
		{
			++cursorOffset;
			
			if (cursorOffset > 0x02)
			{
				cursorOffset = -0x01;
			}
		}
		else
		{
			--cursorOffset;

			if (cursorOffset < -0x02)
			{
				cursorOffset = 0x00;
			}
		}
	}
	
	public final void paintBody(final Graphics g)
	{
		switch (menuState)
		{
		case -1:
			{
				// The left arrow ends 5 pixels before the caption, and a 180-degree copy starts 5
				// pixels past its right edge. They shift by cursorOffset in opposite directions,
				// so they pulse toward and away from the text together.
				g.drawImage(Battle.cursorImage, modeCaptions[selectedIndex].x - 5 + cursorOffset,
							modeCaptions[selectedIndex].y + (Battle.lineHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);

				g.drawRegion(Battle.cursorImage, 0x00, 0x00, Battle.cursorImage.getWidth(),
								Battle.cursorImage.getHeight(), Sprite.TRANS_ROT180,
								modeCaptions[selectedIndex].x + modeCaptions[selectedIndex].width + 5 - cursorOffset,
								modeCaptions[selectedIndex].y + (Battle.lineHeight >> 1),
								Graphics.VCENTER | Graphics.LEFT);

				for (int i = 0; i < modeCaptions.length; ++i)
				{
					modeCaptions[i].paint(g);
				}
			}
			break;
		case 0:
			break;
		case 1:
			{
				g.drawImage(Battle.cursorImage, roomCaptions[selectedIndex].x - 5 + cursorOffset,
							roomCaptions[selectedIndex].y + (Battle.lineHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);

				g.drawRegion(Battle.cursorImage, 0x00, 0x00, Battle.cursorImage.getWidth(),
								Battle.cursorImage.getHeight(), Sprite.TRANS_ROT180,
								roomCaptions[selectedIndex].x + roomCaptions[selectedIndex].width + 5 - cursorOffset,
								roomCaptions[selectedIndex].y + (Battle.lineHeight >> 1),
								Graphics.VCENTER | Graphics.LEFT);

				for (int i = 0; i < roomCaptions.length; ++i)
				{
					roomCaptions[i].paint(g);
				}
			}
			break;
		default:
			break;
		}
	}

	public final void onKeyPressed(int code, final int col, final boolean pressed)
	{
		// Releases are ignored; only presses move or select.
		if (!pressed)
		{
			return;
		}

		switch (col)
		{
		case Canvas.UP:
			--selectedIndex;
			break;
		case Canvas.DOWN:
			++selectedIndex;
			break;
		case Canvas.FIRE:
			{
				switch (menuState)
				{
				case -1:
					{
						// Moving to the room level keeps selectedIndex at 1, so the create-room
						// row is highlighted first.
						if (selectedIndex == 0x00)
						{
							startGame(true);
						}
						else
						{
							menuState = 1;
						}
					}
					break;
				case 1:
					{
						if (selectedIndex == 0x00)
						{
							// 进入房间列表
							enterMultiplayer();
						}
						else if (selectedIndex == 0x01)
						{
							startGame(false);
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

		// Runs after every key, including FIRE, using the possibly new menuState; UP from 0 gives
		// -1, which becomes 1.
		switch (menuState)
		{
		case -1:
			{
				if (selectedIndex < 0x00)
				{
					selectedIndex = 0x01;
				}
				else if (selectedIndex > 0x01)
				{
					selectedIndex = 0x00;
				}
			}
			break;
		case 0:
			break;
		case 1:
			{
				if (selectedIndex < 0x00)
				{
					selectedIndex = 0x01;
				}
				else if (selectedIndex > 0x01)
				{
					selectedIndex = 0x00;
				}
			}
			break;
		default:
			break;
		}
	}
	
	protected final void onPointerPressed(final int absX, final int absY)
	{
		switch (menuState)
		{
		case -1:
			{
				// Taps on the mode level act without updating selectedIndex, unlike the room
				// level.
				if (modeCaptions[0].contains(absX, absY))
				{
					startGame(true);
				}
				else if (modeCaptions[1].contains(absX, absY))
				{
					menuState = 1;
				}
			}
			break;
		case 0:
			break;
		case 1:
			{
				if (roomCaptions[0].contains(absX, absY))
				{
					selectedIndex = 0;
					enterMultiplayer();
					return;
				}
				
				if (roomCaptions[1].contains(absX, absY))
				{
					selectedIndex = 1;
					startGame(false);
					return;
				}
			}
			break;
		default:
			break;
		}
	}
	
	public final void handle(final Button source, final Widget3 panel)
	{
		if (source == backButton)
		{
			new MainMenuScreen(0).open();
		}
	}

	private void enterMultiplayer()
	{
		// Cleared before the Bluetooth check, so the flag is false even when only the tip is
		// shown.
		Battle.singleGame = false;
		
		if (Battle.bluetoothSupported)
		{
			new RoomListScreen().open();
		}
		else
		{
			LoadingTipScreen.getInstance().showTip(
					"抱歉！您的手机虚拟机不支持蓝牙，请试玩单机版",
					null);
		}
	}
	
	private void startGame(final boolean isSinglePlayer)
	{
		if (!leaving)
		{
			leaving = true;
			
			if (isSinglePlayer)
			{
				// The single-player choice sets singleGame to true and the other paths set it
				// false. A computer player joins only if the flag is still true after the restart.
				Battle.singleGame = true;
				Battle.loader.load();
				Battle.localPlayer.connect();

				if (Battle.singleGame)
				{
					final Player computer = new Player(false);
					computer.joinAsComputer(-1);
				}
			}
			else
			{
				// Without Bluetooth only the tip appears, but leaving is already set, so later
				// start attempts on this screen are ignored.
				Battle.singleGame = false;

				if (Battle.bluetoothSupported)
				{
					Battle.loader.load();
					Battle.localPlayer.connect();
				}
				else
				{
					LoadingTipScreen.getInstance().showTip(
							"抱歉！您的手机虚拟机不支持蓝牙，请试玩单机版",
							null);
				}
			}
		}
	}
}
