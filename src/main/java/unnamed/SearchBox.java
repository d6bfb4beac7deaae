/*
 * Reusable text entry screen with two modes: entering a search keyword for a Thumbnail, or
 * entering message text for a PlayerInfo. show reconfigures the single instance's title, commands
 * and initial text for the chosen mode and returns it for display. commandAction then opens a
 * search URL through AdBanner, or stores the recipient and text in AdState and sends them; empty
 * input shows a 1.5-second error alert, and back restores the previous display.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class SearchBox extends TextBox implements CommandListener {
   private Command searchCommand;
   private Command sendCommand;
   private Command backCommand;
   private Thumbnail target;
   private PlayerInfo smsTarget;
   private boolean fromSearch;
   private static SearchBox instance;

   private SearchBox() {
      // Holds up to 100 characters with constraint 0 (TextField.ANY).
      super("搜索关键字", (String)null, 100, 0);
      this.searchCommand = new Command("搜索", 4, 1);
      this.sendCommand = new Command("发送", 4, 1);
      // Type 4 is Command.SCREEN and 2 is Command.BACK; the back command stays on in both modes.
      this.backCommand = new Command("返回", 2, 2);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   /**
    * With a null target, smsTarget must be non-null, since its description is read.
    */
   final static SearchBox show(Thumbnail target, PlayerInfo smsTarget, boolean fromSearch) {
      if (instance == null) {
         instance = new SearchBox();
      }

      instance.target = target;
      instance.smsTarget = smsTarget;
      instance.fromSearch = fromSearch;
      if (target != null) {
         instance.setTitle("请输入关键字");
         instance.addCommand(instance.searchCommand);
         instance.removeCommand(instance.sendCommand);
         if (target.footer != null) {
            instance.setString(target.footer);
         } else {
            instance.setString((String)null);
         }
      } else {
         instance.setTitle("请输入短信内容");
         instance.removeCommand(instance.searchCommand);
         instance.addCommand(instance.sendCommand);
         if (smsTarget.description != null) {
            instance.setString(smsTarget.description);
         } else {
            instance.setString((String)null);
         }
      }

      return instance;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.searchCommand) {
         String text;
         if ((text = this.getString()) != null && text.length() != 0) {
            // The encoded keyword is appended straight after the target's title with no separator.
            String query = this.target.title + RandomUtil.encode(text);
            int status = AdBanner.instance.openUrl(query);
            // Statuses 1 and 2 both count as opened for the trigger, but only searches not started
            // from search mode are reported. Status 1 asks the listener to exit and 2 does not; any
            // other status changes nothing.
            if (!this.fromSearch && (status == 1 || status == 2)) {
               AdState.getInstance().track(5, this.target.name);
            }

            if (status == 1) {
               AdBanner.instance.listener.exitIfRequested(true);
            } else if (status == 2) {
               AdBanner.instance.listener.exitIfRequested(false);
            }
         } else {
            Alert alert;
            (alert = new Alert("提示", "关键字不能为空", null, AlertType.ERROR)).setTimeout(1500);
            AdBanner.instance.showDisplay(alert);
         }

      } else {
         if (command == this.sendCommand) {
            String text;
            if ((text = this.getString()) != null && text.length() != 0) {
               String name = this.smsTarget.name;
               AdState state;
               (state = AdState.getInstance()).target = name;
               state.text = text;
               state.send(9, true);
            } else {
               Alert alert;
               (alert = new Alert("提示", "短信内容不能为空", null, AlertType.ERROR)).setTimeout(1500);
               AdBanner.instance.showDisplay(alert);
            }
         } else if (command == this.backCommand) {
            AdBanner.instance.restoreDisplay();
         }

      }
   }
}
