/*
 * Part of the SMS stand-in (see Connection): a text message that keeps its address and its text.
 */
package org.microemu.cldc.sms;

import java.util.Date;
import javax.wireless.messaging.TextMessage;

class SmsText implements TextMessage {
    private String address;
    private String text;

    SmsText(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** No time stamp: it is set on messages received, and this stand-in only sends. */
    public Date getTimestamp() {
        return null;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }
}
