/*
 * Form for sending an invitation text message, with a phone number field, a prefilled message
 * field and a note. commandAction handles its two commands. Back returns to the game canvas with a
 * new MainMenuScreen(6). Send checks that both fields are filled before handing them to
 * RecommendSender on a new thread.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class RecommendForm extends Form implements CommandListener {

    private Command sendCommand = new Command("发送", Command.OK, 1);
    private Command backCommand = new Command("返回", Command.BACK, 2);

    private TextField phoneField;
    private TextField messageField;

    public RecommendForm() {
        super("推荐好友");
        super.addCommand(this.sendCommand);
        super.addCommand(this.backCommand);
        super.setCommandListener(this);

        // A phone number of up to 100 characters, restricted by TextField.PHONENUMBER.
        this.phoneField = new TextField("好友电话", null,
                100, TextField.PHONENUMBER);

        this.messageField = new TextField("短信内容",
                "Hi, 我在玩蓝牙三国杀,不用买牌都可以玩三国杀,免费而且不花流量,直接用手机到这里下载http://games.example/",
                        70,
                TextField.ANY);

        super.append(this.phoneField);
        super.append(this.messageField);
        super.append(new StringItem(null, 
                        "此信息只收取普通短信费用,不收取额外费用"));
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            GameCanvas.getInstance().show();
            new MainMenuScreen(6).open();
            return;
        }
        if (command == this.sendCommand) {
            String phone = this.phoneField.getString();
            String message = this.messageField.getString();
            // An empty number or message only shows an error alert; nothing is sent.
            if (phone == null || phone.length() == 0 || message == null || 
                    message.length() == 0) {
                Battle.display.setCurrent(new Alert("错误", "电话号码或者消息不能为空", null, AlertType.ERROR));
                return;
            }
            // Runs on its own thread, so commandAction returns without waiting for the send.
            new Thread(new RecommendSender(this, phone, message)).start();
        }
    }
}
