package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the recommendation SMS off the UI thread, then shows over the form whether it went out.
 */
final class RecommendSender implements Runnable
{
	private final RecommendForm form;
	private final String phone;
	private final String message;

	RecommendSender(RecommendForm form, String phone, String message)
	{
		this.form = form;
		this.phone = phone;
		this.message = message;
	}

	public void run()
	{
		Alert alert;
		MessageConnection connection = null;
		try {
			// Connector.open and send block on the network, which is why this runs on its own
			// thread. phone goes into the address as given.
			connection = (MessageConnection) Connector.open("sms://" + phone);
			TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setPayloadText(message);
			connection.send(sms);
			alert = new Alert("提示", "短信发送成功", null, AlertType.CONFIRMATION);
		} catch (Throwable t) {
			// Any failure, also a platform without SMS, is reported the same way.
			t.printStackTrace();
			alert = new Alert("错误", "短信发送失败", null, AlertType.ERROR);
		} finally {
			// A failed close is only logged, so the result alert is still shown.
			try {
				if (connection != null)
					connection.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// Shown for one second, then the display goes back to form.
		alert.setTimeout(1000);
		Battle.lcdDisplay.setCurrent(alert, form);
	}
}
