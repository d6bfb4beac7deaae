/*
 * Waiting-room screen kept as a single instance. It draws the desk image and, for each player
 * seated 1 to 8, an avatar, a host or ready marker, and the name. It uses three position tables
 * that the constructor shifts by the desk's offset. activate rebuilds the buttons from the local
 * player's host and ready flags. handle turns presses into a leave confirmation, a ready packet, a
 * start request after checking readiness, or adding or removing a computer player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 等待房间 / 准备界面

public final class RoomScreen extends BaseScreen
{
	// 准备按钮
	private Button readyButton = new Button("准备", 1, true, false);
	
	// 开始
	private Button startButton = new Button("开始", 2, true, false);
	
	// 离开房间
	private Button backButton = new Button("返回", 3, false, false);
	
	// 玩家信息
	private Button playerInfoButton = new Button("玩家信息", 5, false, false);
	
	// 添加一个电脑
	private Button addComputerButton = new Button("添加电脑", 6, false, false);
	
	// 删掉一个电脑
	private Button removeComputerButton = new Button("删除电脑", 7, false, false);
	
	// 等待桌子的图片
	private ImageWidget deskSprite;
	
	// 头像
	private Image avatarSprite;
	
	// 准备好的图标
	private Image readyIcon;
	
	// 队长的图标
	private Image masterIcon;
	
	// 头像的位置
	private int[][] avatarPositions = 
		{
			{88,	1},
			{25,	24},
			{1,		89},
			{25,	150},
			{88,	179},
			{153,	150},
			{178,	89},
			{153,	25}
		};
	
	// 玩家名称的位置
	private int[][] namePositions =
		{
			{88,	-19},
			{25,	4},
			{1,		69},
			{25,	172},
			{88,	201},
			{153,	172},
			{178,	69},
			{153,	5}
		};
	
	// 队长 / 准备图标的位置
	private int[][] markerPositions =
		{
			{90,	27},
			{48,	46},
			{30,	91},
			{48,	131},
			{90,	155},
			{ 135,	131 },
			{ 153,	91 },
			{ 135,	46 }
		};
	
	/**
	 * Created lazily by getInstance, which is the only caller of the private constructor.
	 */
	private static RoomScreen instance;
	
	// Singleton Class
	private RoomScreen()
	{
		// 加载图片素材文件
		try
		{
			this.readyIcon = Image.createImage("/ready.png");
			this.masterIcon = Image.createImage("/lead.png");
			this.avatarSprite = Image.createImage("/head.png");
			
			this.deskSprite = new ImageWidget(Image.createImage("/waiting_desk.png"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// 设置桌子背景图片的位置
		this.deskSprite.visible = true;
		// The desk sits at a fixed offset from the game origin; every seat table is then moved by
		// the same amount.
		this.deskSprite.x 		= Game.originX + 20;
		this.deskSprite.y		= Game.originY + 56;
		
		// 头像的位置相对于桌子
		for (int i = 0; i < this.avatarPositions.length; i++)
		{
			// Seat 1's avatar ends at x = 88 + originX + 20; the tables are shifted only once
			// because the constructor runs only once.
			this.avatarPositions[i][0] += this.deskSprite.x;
			this.avatarPositions[i][1] += this.deskSprite.y;
		}
		
		// 名称的位置相对于桌子
		for (int i = 0; i < this.namePositions.length; i++)
		{
			this.namePositions[i][0] += this.deskSprite.x;
			this.namePositions[i][1] += this.deskSprite.y;
		}
		
		// 图标的位置相对于桌子
		for (int i = 0; i < this.markerPositions.length; i++)
		{
			this.markerPositions[i][0] += this.deskSprite.x;
			this.markerPositions[i][1] += this.deskSprite.y;
		}
	}
	
	/**
	 * Every call, not only the first, enables the overlay panel and, for a host, asks the network
	 * to refresh.
	 */
	public static final RoomScreen getInstance()
	{
		if(instance == null)
		{
			instance = new RoomScreen();
		}
		
		BaseScreen.overlayPanel.setEnabled(true);
		
		// 房主进入时刷新房间
		if(Game.localPlayer.host.host)
		{
			Game.network.refresh();
		}
		
		return instance;
	}
	
	/** The room's seat list came in (Player.handleRoomInfo): the room is shown, or repainted while shown. */
	public final void refresh()
	{
		// The first update opens the screen; while it is already current, it is only repainted.
		if (GameCanvas.instance.currentScreen != this)
			open();
		else
			super.refresh();
	}

	// 重建菜单按钮
	public final void initMenu()
	{
		// Rebuilt on each activate, so the buttons follow the host and ready flags at that moment.
		this.resetChildren();
		
		// 房主有开始游戏和增删电脑的按钮
		if (Game.localPlayer.host.host)
		{
			this.addButton(this.startButton, false);
			this.addButton(this.addComputerButton, true);
			this.addButton(this.removeComputerButton, true);
		}
		else if (!Game.localPlayer.host.ready)
		{
			this.addButton(this.readyButton, false);
		}
		this.addButton(this.backButton, true);
		this.addButton(this.playerInfoButton, true);
	}
	
	public final void activate()
	{
		super.activate();
		
		// 初始化按钮列表
		this.initMenu();
		
		// Paired with layoutPanel(false) in deactivate.
		BaseScreen.layoutPanel(true);
	}
	
	public final void deactivate()
	{
		super.deactivate();
		
		BaseScreen.layoutPanel(false);
	}
	
	// Draw the user interface
	public final void paintBody(Graphics g)
	{
		// 房间大背景
		this.deskSprite.paint(g);
		
		Image avatar = null;
		Image marker = null;
		
		int id = 0;
		
		// 字体设置
		g.setColor(0xffffcc00);
		g.setFont(Game.textFont);
		
		// 遍历所有的用户数组
		for (int k = 0; k < Game.playerList.count; k++)
		{
			Player player = (Player) Game.playerList.get(k);
			
			// 从对象之中获取数据
			CharacterData data = player.host;
			
			// 数据之中获取位置序列
			byte position = data.seat;
			
			// Seats 1 to 8 map to table rows 0 to 7 (seat 3 uses row 2); any other seat value is
			// not drawn.
			if (data != null && position >= 1 && position <= 8)
			{
				// 绘制背景头像
				g.drawImage(
						this.avatarSprite,
						this.avatarPositions[position - 1][0],
						this.avatarPositions[position - 1][1],
						Graphics.LEFT | Graphics.TOP);
				
				// 房主显示队长图标, 否则已准备的显示准备图标
				if (data.host)
				{
					g.drawImage(
							this.masterIcon,
							this.markerPositions[position - 1][0],
							this.markerPositions[position - 1][1],
							Graphics.LEFT | Graphics.TOP);
				}
				else if (data.ready)
				{
					g.drawImage(
							this.readyIcon,
							this.markerPositions[position - 1][0],
							this.markerPositions[position - 1][1],
							Graphics.LEFT | Graphics.TOP);
				}
				
				// 绘制名称
				g.drawString(
						data.name,
						this.namePositions[position - 1][0],
						this.namePositions[position - 1][1],
						Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	//按钮
	public final void handle(Button button,Widget3 source)
	{
		// 返回
		if(button == this.backButton)
		{
			// Leaving only asks for confirmation; the confirm button then calls sendReady on the
			// local player.
			ConfirmDialog.getInstance(this).setMessage("确定退出房间?");
		}
		// 确定退出房间
		else if(button == ConfirmDialog.confirmButton)
		{
			Game.localPlayer.sendReady();
		}
		// 取消退出房间
		else if(button == ConfirmDialog.cancelButton)
		{
			ConfirmDialog dialog = ConfirmDialog.getInstance(this);
			dialog.close();
		}
		// 准备了,发送准备好的消息就可以了
		else if(button == this.readyButton)
		{
			Player player = Game.localPlayer;
			if (!player.host.ready)
			{
				// The local flag is set before sending, so a second press sends nothing; the
				// payload is the seat followed by 1.
				player.host.ready = true;
				
				byte[] data = new byte[2];
				data[0] = player.host.seat;
				data[1] = 1;
				
				player.sendPacket((byte) 10, data);
				
				LoadingTipScreen.getInstance().showTip(-1L, LoadingTipScreen.tipText, null);
			}
		}
		// 开始游戏
		else if(button == this.startButton)
		{
			// 当前房间的玩家数
			if (Game.playerList.count > 1)
			{
				// 检查除房主外的所有玩家是否都已经准备好
				boolean allReady = true;
				
				for (int i = 0; i < Game.playerList.count; i++)
				{
					Player player =(Player)Game.playerList.get(i);
					
					// The host is exempt; the first player not ready stops the scan with a tip and
					// no start is sent.
					if (!player.host.ready && !player.host.host)
					{
						allReady = false;
						LoadingTipScreen.getInstance().showTip("请等所有玩家都准备好",null);
						break;
					}
				}
				
				// 如果所有的玩家都准备好了
				if (allReady)
				{
					// 发送开始游戏
					Player player = Game.localPlayer;
					player.sendPacket((byte) 13, (byte[])null);

					LoadingTipScreen.getInstance().showTip(-1L,"开始游戏",null);
				}
			}
			else
			{
				LoadingTipScreen.getInstance().showTip("一个人不能开始游戏",null);
			}
		}
		// 房间的玩家信息
		else if(button == this.playerInfoButton)
		{
			PlayerInfoScreen.getInstance(true).show();
		}
		// 添加一个电脑到房间
		else if (button == this.addComputerButton)
		{
			// A computer is added only while the network's player count is below its maximum.
			if (Game.network.playerCount < Game.network.maxPlayers)
			{
				Player player = new Player(false);
				player.joinAsComputer(-1);
			}
			else
			{
				LoadingTipScreen.getInstance().showTip("房间已满,不能再添加电脑", null);
			}
		}
		// 从房间删除一个电脑
		else if (button == this.removeComputerButton)
		{
			boolean foundComputer = false;
			// 从后往前遍历所有的用户数组
			for (int i = Game.playerList.count - 1; i >= 0; i--)
			{
				Player player = (Player)Game.playerList.get(i);
				if (player.host.computer)
				{
					foundComputer = true;
					player.sendReady();
					break;
				}
			}
			
			if (foundComputer == false)
			{
				LoadingTipScreen.getInstance().showTip("没有电脑玩家可以删除", null);
			}
		}
		else super.handle(button, source);
	}
}
