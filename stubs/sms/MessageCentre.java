/*
 * Stand-in for the SMS message centre, which can't be had here: takes each text the sms://
 * stand-in (Connection) sends and appends a line "number<TAB>text" to target/sms.log (under the
 * working directory), where the message ends instead of on a phone.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class MessageCentre {
    static synchronized void deliver(String address, String text) throws IOException {
        String number = address.startsWith("sms://") ? address.substring("sms://".length()) : address;
        File log = new File("target", "sms.log");
        log.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(log, true)) {
            out.write((number + "\t" + text + "\n").getBytes("UTF-8"));
        }
        System.out.println("SMS to " + number + ": " + text);
    }
}
