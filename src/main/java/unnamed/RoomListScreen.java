/*
 * Screen for searching and picking a game room. The constructor resets the list and starts the
 * local search, and addRoom appends each found name and recentres the list. enterSelectedRoom ends
 * searching and offers either the enter button or a re-search dialog. Up and down keys move a
 * wrapping selection, and a tap on a row or the enter button joins that room. handle routes its
 * own buttons and the shared ConfirmDialog's answers by the dialog's message text: each answer
 * either returns to the main menu or resets the list and searches again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomListScreen extends BaseScreen {
  private boolean stopping = false;
  /**
   * Where the elapsed search time is drawn: 12 pixels right of centre and 4 pixels below the wait
   * label.
   */
  private final IntPair timerPosition;
  private int listTop;
  private int listLeft;
  private int scrollOffset = 0; // 0や正なら右に動く負なら左に動く
  /**
   * Step of the dots after the stopping text; paintBody advances it on each frame.
   */
  private int dotPhase;
  /**
   * 1 while searching, 2 after enterSelectedRoom.
   */
  private int state;
  private int selectedRoom;
  private long startTime;
  private Button backCommand = new Button("返回", 1, true, false);
  private Button enterCommand = new Button("进入", 3, true, false);
  private Button endCommand = new Button("结束", 2, true, false);
  private TextLabel waitLabel;
  private Vector rooms;

  public RoomListScreen() {
    waitLabel = new TextLabel("搜索房间中...", Battle.textFont, 0xFFFFFFFF);
    waitLabel.visible = true;
    waitLabel.x = (GameCanvas.width - waitLabel.width) >> 1;
    waitLabel.y = ((GameCanvas.height - waitLabel.height) >> 1);
    timerPosition = new IntPair((GameCanvas.width >> 1) + 
        12, waitLabel.y + waitLabel.height + 4);

    resetRoomList();
    Battle.localPlayer.connectLocal();
  }

  private void resetRoomList() {
    startTime = System.currentTimeMillis();
    
    state = 1;
    selectedRoom = 0;

    resetChildren();
    addButton(backCommand, false);

    if (rooms == null) {
      rooms = new Vector();
    }
    rooms.removeAllElements();

    Battle.playerList.clear();
    Battle.localPlayer.reset();
    stopping = false;

    // Starting at Integer.MAX_VALUE makes the first addRoom always lower listLeft to that name's
    // centred x.
    listLeft = Integer.MAX_VALUE;
    listTop = 0;
  }

  public final void setTimestamp(BoundingBox area, long time) {
    super.setTimestamp(area, time);
    // Moves one step per call through 0, 1, 2, -1, -2, then back to 0, which gives the selection
    // cursor its sideways jiggle.
    if (scrollOffset >= 0) {
      scrollOffset++;
      if (scrollOffset > 2) {
        scrollOffset = -1;
      }
    } else {
      scrollOffset--;
      if (scrollOffset < -2) {
        scrollOffset = 0;
      }
    }

  }

  public final void paintBody(Graphics g) {
    int count = 0;
    // Rooms take precedence; the wait label and timer show only while the list is empty and state
    // is still 1.
    if ((count = rooms.size()) > 0) {
      g.setFont(Battle.textFont);
      g.setColor(0xFFFFFF);

      // Anchor 36 is LEFT|BOTTOM, so the count header ends 2 pixels above the first row.
      g.drawString(new StringBuffer().append("房间数 ").append(count).toString(), 
          listLeft, (listTop - 2), 36);
      
      for (int i = 0; i < count; i++) {
        if (i == selectedRoom) {
          // Anchor 10 is RIGHT|VCENTER, so the cursor ends 5 pixels left of the list, shifted by
          // scrollOffset, and is centred on its row.
          g.drawImage(Battle.cursorImage, 
              listLeft - 5 + scrollOffset,
              listTop + i * (Battle.lineHeight + 2) + (Battle.lineHeight >> 1), 10);
        }
        // Rows are lineHeight + 2 pixels apart; anchor 20 is TOP|LEFT.
        g.drawString((String)rooms.elementAt(i), listLeft, 
            (listTop + i * (Battle.lineHeight + 2)), 20);
      }
    } else if (this.state == 1) {
        waitLabel.paint(g);
        long ms;
        Battle.drawElapsed(ms = (System.currentTimeMillis() - startTime), g, timerPosition.first, timerPosition.second);
    }
    if (stopping) {
      // The background is drawn on every row of the panel height, covering the list before the
      // stopping text.
      for (int i = 0; i < Battle.panelHeight; i++) {
        g.drawImage(Battle.background, Battle.originX, Battle.originY + i, 20);
      }
      g.setColor(0xFFFFFF);
      g.setFont(Battle.textFont);
      String str = "结束搜索中";
      // Phases 0 to 3 add zero to three dots and advance. Phase 4 falls to the default case, which
      // draws the bare text and resets to 0, so one cycle spans five frames.
      switch (dotPhase) {
      case 0:
        str = new StringBuffer().append(str).append("").toString();
        dotPhase++;
        break;
      case 1:
        str = new StringBuffer().append(str).append(".").toString();
        dotPhase++;
        break;
      case 2:
        str = new StringBuffer().append(str).append("..").toString();
        dotPhase++;
        break;
      case 3:
        str = new StringBuffer().append(str).append("...").toString();
        dotPhase++;
        break;
      default:
        dotPhase = 0;
      }
      g.drawString(str, GameCanvas.width >> 1, 
          GameCanvas.height >> 1, 
          17);
    }
  }

  public final void addRoom(String roomName) {
    roomName = new StringBuffer().append("房间: ").append(roomName).toString();
    rooms.addElement(roomName);

    addButton(endCommand, true);
    // listTop centres all rows vertically, and listLeft keeps the smallest centred x so the widest
    // name fits. Example: height 320 and 4 rooms with lineHeight 18 give (320 - 80) >> 1 = 120.
    listTop = (GameCanvas.height - rooms.size() * (Battle.lineHeight + 2)) >> 1;
    int extent = (GameCanvas.width - 
        Battle.textFont.stringWidth(roomName)) >> 1;
    if (listLeft > extent) {
      listLeft = extent;
    }
  }

  public final void enterSelectedRoom() {
    stopping = false;
    removeButton(endCommand, true);

    state = 2;
    // Selection restarts at the first room; an empty list asks through the shared dialog whether
    // to search again.
    if (rooms.size() > 0) {
      selectedRoom = 0;

      addButton(this.enterCommand, true);
    } else {
      ConfirmDialog dialog = ConfirmDialog.getInstance(this);
      dialog.setMessage("房间为空，重新搜索？");
    }
  }

  private void joinSelectedRoom() {
    Battle.localPlayer.joinAsComputer(selectedRoom);
  }

  public final void onKeyReleased(int keyCode, int gameAction, boolean pressed) {
    if (stopping) {
      return;
    }

    int count = 0;
    // Game action 1 moves up and 6 moves down (UP and DOWN in Canvas numbering), wrapping at both
    // ends; nothing happens on an empty list or when pressed is false.
    if ((count = rooms.size()) > 0 && pressed) {
      switch (gameAction) {
      case 1:
        selectedRoom--;
        if (selectedRoom < 0) {
          selectedRoom = count - 1;
        }
        break;
      case 6:
        selectedRoom++;
        if (selectedRoom >= count) {
          selectedRoom = 0;
        }
        break;
      }
    }
  }

  protected final void onPointerReleased(int x, int y) {
    if (stopping) {
      return;
    }

    int roomCount = 0; // 房间个数
    int selected;// 选中房间
    if ((roomCount = rooms.size()) > 0) { 
      if (y >= listTop) { 
        // The row is (y - listTop) / (lineHeight + 2); a tap above listTop or past the last row is
        // ignored, and x is not checked. Example: listTop 120, a row pitch of 20 and y 165 give
        // row 2.
        if ((selected = (y - listTop) / (Battle.lineHeight + 2)) >= 0
            && selected < roomCount) {
          selectedRoom = selected;
          joinSelectedRoom();
        }
      }
    }
  }

  public final void handle(Button button, Widget3 item) {
    if (button == this.backCommand) {
      ConfirmDialog dialog = ConfirmDialog.getInstance(this);
      dialog.setMessage("确定退出房间？");
    } else if (button == endCommand) {
      // While stopping is set, repeat presses do nothing and key and pointer input is ignored,
      // until enterSelectedRoom clears it.
      if (!stopping) {
        stopping = true;
        if (Battle.session != null) {
          Battle.session.stopClient();
        }
      }
    } else if (button == this.enterCommand) {
      joinSelectedRoom();
    } else {
      // Any other button comes from the shared dialog, and its message text tells which question
      // was answered. Each of the three re-search questions restarts the same way: close the
      // dialog, reset the list and search again.
      ConfirmDialog dialog = ConfirmDialog.getInstance(this);

      String msg = dialog.messageLabel.text;
      if (msg == "确定退出房间？") {
        if (button == ConfirmDialog.confirmButton) {
          // The shared session is closed and set to null before leaving for the main menu.
          if (Battle.session != null) {
            Battle.session.close();
            Battle.session = null;
          }
          new MainMenuScreen(0).open();
        } else if (button == ConfirmDialog.cancelButton) {
          dialog.close();
        }
      } else {
        msg = dialog.messageLabel.text;
        if (msg == "房间为空，重新搜索？") {
          if (button == ConfirmDialog.confirmButton) {
            dialog.close();
            resetRoomList();
            Battle.localPlayer.connectLocal();
          } else if (button == ConfirmDialog.cancelButton) {
            new MainMenuScreen(0).open();
          }
        } else {
          msg = dialog.messageLabel.text;
          if (msg == "房间已满！重新搜索？") {
            if (button == ConfirmDialog.confirmButton) {
              dialog.close();
              resetRoomList();
              Battle.localPlayer.connectLocal();
            } else if (button == ConfirmDialog.cancelButton) {
              new MainMenuScreen(0).open();
            }
          } else {
            msg = dialog.messageLabel.text;
            if (msg == "游戏开始了！重新搜索？") {
              if (button == ConfirmDialog.confirmButton) {
                dialog.close();
                resetRoomList();
                Battle.localPlayer.connectLocal();
              } else if (button == ConfirmDialog.cancelButton) {
                new MainMenuScreen(0).open();
              }
            }
          }
        }
      }
    }
  }
}
