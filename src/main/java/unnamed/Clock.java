/*
 * Lazily created singleton that formats the local time as "yyyy-MM-dd HH:mm:ss" and caches the
 * string. getTimestamp rebuilds it only when the whole second changes, and getSecond reads the
 * calendar as that last refresh left it, not the live time.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class Clock {
   private Date date = new Date();
   private Calendar calendar = Calendar.getInstance();
   private long lastMillis = System.currentTimeMillis();
   /**
    * Must stay after date and calendar, since formatTime reads the calendar during field
    * initialisation.
    */
   private String cachedTime = this.formatTime();
   private static Clock instance;

   private Clock() {
   }

   static final Clock getInstance() {
      Clock result;
      if (instance == null) {
         result = instance = new Clock();
      } else {
         result = instance;
      }

      return result;
   }

   final int getSecond() {
      // Field 13 is Calendar.SECOND.
      return this.calendar.get(13);
   }

   final String getTimestamp() {
      long currentTimeMillis;
      // Compares whole seconds, so repeated calls within one second return the same cached string.
      if ((currentTimeMillis = System.currentTimeMillis()) / 1000L > this.lastMillis / 1000L) {
         this.lastMillis = currentTimeMillis;
         this.date.setTime(currentTimeMillis);
         this.calendar.setTime(this.date);
         this.cachedTime = this.formatTime();
      }

      return this.cachedTime;
   }

   private final String formatTime() {
      StringBuffer buffer = new StringBuffer();
      long year = (long)this.calendar.get(1);
      // Calendar months count from 0, so 1 is added.
      long month = (long)(this.calendar.get(2) + 1);
      long day = (long)this.calendar.get(5);
      // Field 11 is HOUR_OF_DAY, giving 0..23.
      long hour = (long)this.calendar.get(11);
      long minute = (long)this.calendar.get(12);
      long second = (long)this.calendar.get(13);
      buffer.append(year).append("-");
      // Month, day, hour, minute and second are padded to two digits, e.g. 3 becomes "03"; the
      // year is written as is.
      if (month < 10L) {
         buffer.append("0").append(month).append("-");
      } else {
         buffer.append(month).append("-");
      }

      if (day < 10L) {
         buffer.append("0").append(day);
      } else {
         buffer.append(day);
      }

      buffer.append(" ");
      if (hour < 10L) {
         buffer.append("0").append(hour);
      } else {
         buffer.append(hour);
      }

      buffer.append(":");
      if (minute < 10L) {
         buffer.append("0").append(minute);
      } else {
         buffer.append(minute);
      }

      buffer.append(":");
      if (second < 10L) {
         buffer.append("0").append(second);
      } else {
         buffer.append(second);
      }

      return buffer.toString();
   }
}
