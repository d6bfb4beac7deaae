/*
 * Stand-in for the phone network's SMS sending, which can't be had here: the sms:// connection
 * MicroEmulator's Connector loads (it looks up org.microemu.cldc.sms.Connection and opens it
 * through ConnectionImplementation.openConnection) in place of microemu-jsr-120's empty one, so
 * it must come ahead of that jar on the class path. It makes text messages (SmsText) and hands
 * each one it sends to the stand-in message centre (MessageCentre). Receiving is no part of it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private String address;

    /** Opens the connection for sms://number; the messages it makes go to that address. */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        // JSR 120 connections also make binary messages; this stub throws for any type but text.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("this stand-in makes text messages only: " + type);
        }
        return new SmsText(to);
    }

    public void send(Message message) throws IOException {
        MessageCentre.deliver(message.getAddress(), ((TextMessage) message).getPayloadText());
    }

    public void close() {
    }

    public int numberOfSegments(Message message) {
        // JSR 120 returns the segment count here; this stub always throws.
        throw new UnsupportedOperationException("not in this stand-in");
    }

    public Message receive() throws IOException {
        throw new IOException("receiving is not in this stand-in");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("receiving is not in this stand-in");
    }
}
