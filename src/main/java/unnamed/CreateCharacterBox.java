/*
 * Text box where the player types a new character name. OK runs its checks in order: empty name,
 * same name as the current host, a ? or : in the name, and length over four. Each failed check
 * shows a one-second alert and leaves the box on screen. A name that passes becomes a new
 * CharacterData, which is set as the local player's host and saved, and main menu 3 then opens.
 * Back returns to that menu only when the host already has a non-empty name.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class CreateCharacterBox extends TextBox implements CommandListener
{
    private Command    okCommand = new Command( "确定", Command.OK, 1 );
    private Command backCommand = new Command( "返回", Command.BACK, 2 );

    public CreateCharacterBox() {
        // Up to 10 characters can be typed, but OK rejects any name longer than 4.
        super( "创建用户", null, 10, TextField.ANY );

        addCommand( okCommand );
        addCommand( backCommand );
        setCommandListener( this );
    }

    public final void commandAction( Command command, Displayable displayable ) {
        String nickName = getString();
        if( command == okCommand ) {
            // 检查名字是否为空
            if( nickName == null || nickName.length() == 0 ) {
                Alert alter = new Alert( "错误", "角色名不能为空", null, AlertType.ERROR );
                alter.setTimeout( 1000 );
                Battle.display.setCurrent( alter );
                return;
            }

            // 检查是否存在
            if( Battle.localPlayer.host != null && nickName.equals( Battle.localPlayer.host.name ) ) {
                Alert alter = new Alert( "错误", "角色已存在", null, AlertType.ERROR );
                alter.setTimeout( 1000 );
                Battle.display.setCurrent( alter );
                return;
            }

            // 检查非法字符
            if( nickName.indexOf("?") >= 0 || nickName.indexOf(":") >= 0 ) {
                Alert alert = new Alert( "警告", "不能包含?或者:等非法字符", null, AlertType.WARNING );
                alert.setTimeout( 1000 );
                Battle.display.setCurrent( alert );
                return;
            }

            // A five-character name fails here and is not saved.
            int NICK_NAME_MAX_LEN = 4;
            if( nickName.length() > NICK_NAME_MAX_LEN ) {
                Alert alert = new Alert( "警告", "名字太长,必须小于等于" + NICK_NAME_MAX_LEN + "个字符", null, AlertType.WARNING );
                alert.setTimeout( 1000 );
                Battle.display.setCurrent( alert );
                return;
            }

            // 创建角色，将昵称存储到player
            CharacterData characterData = new CharacterData( true );
            // getString is read again here; it returns the same text that passed the checks.
            characterData.name = getString();
            characterData.level = 0;
            characterData.wins = 0;
            characterData.exp = 0;

            Battle.localPlayer.host = characterData;
            SaveManager.save( characterData );

            // Alert the user
            Alert alert = new Alert( "提示", "创建角色 " + Battle.localPlayer.host.name + " 成功", null, AlertType.CONFIRMATION );
            alert.setTimeout( 1000 );
            // The confirmation alert is shown first, and the game canvas becomes current once the
            // alert is dismissed.
            Battle.display.setCurrent( alert, GameCanvas.getInstance() );

            MainMenuScreen main = new MainMenuScreen( 3 );
            main.open();
        }
        else if( command == backCommand ) {
            // A host must be set here. An empty host name counts as no character yet, so the user
            // stays on this box with an error.
            if( Battle.localPlayer.host.name.length() > 0 ) {
                GameCanvas.getInstance().show();

                MainMenuScreen main = new MainMenuScreen( 3 );
                main.open();
            }
            else {
                Alert alert = new Alert( "错误", "请先创建角色", null, AlertType.ERROR );
                alert.setTimeout( 1000 );
                Battle.display.setCurrent( alert );
            }
        }
    }
}
