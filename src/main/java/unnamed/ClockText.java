/*
 * Produces a zero-padded 24-hour HH:MM string from the device clock. The constructor builds it
 * once, and getTimeText rebuilds it only when the current time has reached a later whole second
 * than the last rebuild.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class ClockText {
  private Date date;
  private Calendar calendar;
  private long lastTimeMillis;
  private String timeText;

  /** Creates a new instance of ClockText */
  public ClockText() {
    date = new Date();
    calendar = Calendar.getInstance();
    lastTimeMillis = System.currentTimeMillis();
    long hour = calendar.get(Calendar.HOUR_OF_DAY);
    long minute = calendar.get(Calendar.MINUTE);

    // Hour 7 and minute 5 give 07:05; hour 14 and minute 30 give 14:30.
    if (hour < 10) {
      timeText = new StringBuffer().append("0").append(hour).toString();
    } else {
      timeText = new StringBuffer().append("").append(hour).toString();
    }

    timeText = new StringBuffer().append(timeText).append(":").toString();
    if (minute < 10) {
      timeText = new StringBuffer().append(timeText).append("0")
          .append(minute).toString();
    } else {
      timeText = new StringBuffer().append(timeText).append("").append(minute)
          .toString();
    }

    calendar.get(Calendar.YEAR);
    calendar.get(Calendar.MONTH);
    calendar.get(Calendar.DATE);
  }

  /** The time under the name the menu bar reads it by. */
  public final String getTitle() {
    return getTimeText();
  }

  public final String getTimeText() {
    long currentMillis = System.currentTimeMillis();
    // Comparing whole seconds limits the calendar work to once per second, and calls within the
    // same second return the cached text. Example: last 12,999 ms and now 13,004 ms give 12 < 13,
    // so the text is rebuilt.
    if (currentMillis / 1000 > lastTimeMillis / 1000) {
      lastTimeMillis = currentMillis;
      // The shared Date and Calendar are reused rather than created on each call.
      date.setTime(currentMillis);
      calendar.setTime(date);
      long hour = calendar.get(Calendar.HOUR_OF_DAY);
      long minute = calendar.get(Calendar.MINUTE);
      if (hour < 10) {
        timeText = new StringBuffer().append("0").append(hour).toString();
      } else {
        timeText = new StringBuffer().append("").append(hour).toString();
      }
      timeText = new StringBuffer().append(timeText).append(":").toString();
      if (minute < 10) {
        timeText = new StringBuffer().append(timeText).append("0")
            .append(minute).toString();
      } else {
        timeText = new StringBuffer().append(timeText).append("").append(
            minute).toString();
      }
    }
    return timeText;
  }
}
