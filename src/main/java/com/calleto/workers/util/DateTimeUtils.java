/*
 * Converts date strings from the server into display labels and compares them with the current
 * time. Every method builds its own SimpleDateFormat fixed to Locale.US, so English month names
 * are used whatever the device language, and no formatter instance is shared between threads.
 * Input is parsed in the device's default time zone because none of the patterns includes a zone.
 * On a ParseException, each method prints the trace and returns a neutral value (an empty string,
 * false or 0), so callers cannot tell a failure from a genuine result of that value.
 */
package com.calleto.workers.util;

import android.text.TextUtils;

import com.calleto.workers.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
  private static final String PATTERN_DATE = "MM/dd/yy";
  /**
   * Parsed with no zone, so fractional seconds are read but any trailing offset text is ignored.
   */
  private static final String PATTERN_REFERRAL_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS";
  private static final String PATTERN_GROUP_DATE = "MMMM yyyy";
  private static final String PATTERN_SURVEY_DATE = "yyyy-MM-dd";
  private static final String PATTERN_SURVEY_CLOSE = "yyyy-MM-dd'T'HH:mm:ss";
  private static final String PATTERN_PAYOUT = "MM/dd";
  /**
   * Day is zero-padded. For example, month 3, day 7 formats as "Mar 07".
   */
  private static final String PATTERN_TAKEN_SURVEY = "MMM dd"; // MMM = Mar, MMMM = March
  private static final String PATTERN_TAKEN_SURVEYOR = "MMMM";

  private static final String STR_EMPTY = "";

  /**
   * Turns a full timestamp into a MM/dd/yy label, for example month 3, day 7 becomes "03/07/"
   * followed by the two-digit year.
   */
  public static String referralHistoryDate(String date) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_REFERRAL_DATE, Locale.US);
    try {
      Date parsedDate = simpleDateFormat.parse(date);
      SimpleDateFormat referralDateFormat = new SimpleDateFormat(PATTERN_DATE, Locale.US);
      return referralDateFormat.format(parsedDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return STR_EMPTY;
  }

  /**
   * Produces a full month name and four-digit year, used as a group heading.
   */
  public static String referralGroupDate(String date) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_REFERRAL_DATE, Locale.US);
    try {
      Date parsedDate = simpleDateFormat.parse(date);
      SimpleDateFormat referralDateFormat = new SimpleDateFormat(PATTERN_GROUP_DATE, Locale.US);
      return referralDateFormat.format(parsedDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return STR_EMPTY;
  }

  /**
   * Removes every occurrence of the current year's digits. The space before the year stays, so a
   * "<Month> <current year>" label keeps a trailing space. Null or empty input is returned
   * unchanged.
   */
  public static String monthGroupView(String date) {
    String currentYear = String.format("%d", Calendar.getInstance().get(Calendar.YEAR));
    if (!TextUtils.isEmpty(date) && date.contains(currentYear)) {
      return date.replace(currentYear, STR_EMPTY);
    } else {
      return date;
    }
  }

  public static boolean isSameMonth(String checkDate) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_SURVEY_DATE, Locale.US);
    Calendar today = Calendar.getInstance();
    Calendar checkedDate = Calendar.getInstance();
    boolean isSame = false;
    try {
      today.setTime(new Date());
      // The parsed value is local midnight of that day, but only the month and year are compared.
      checkedDate.setTime(dateFormat.parse(checkDate));
      if (today.get(Calendar.MONTH) == checkedDate.get(Calendar.MONTH)
          && today.get(Calendar.YEAR) == checkedDate.get(Calendar.YEAR)) {
        isSame = true;
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return isSame;
  }

  /**
   * Returns Date.compareTo of now against local midnight at the start of expireDate. That gives 1
   * during the whole expiry day itself, -1 before it, and 0 on a parse failure.
   */
  public static int compareDate(String expireDate) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_SURVEY_DATE, Locale.US);
    int result = 0;
    Calendar today = Calendar.getInstance();
    Calendar checkedDate = Calendar.getInstance();
    try {
      Date now = new Date();
      today.setTime(now);
      Date expire = dateFormat.parse(expireDate);
      checkedDate.setTime(expire);
      result = now.compareTo(expire);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Compares now with the last second of the given close date.
   * @param closeDate Close date of the survey, yyyy-MM-dd
   *
   * @return: 1 if now is past the close date
   * */
  public static int compareCloseDate(String closeDate) {
    // Moving the cutoff to the day's last second means the result becomes 1 only after the close
    // day has fully passed. Because parse(String) stops at the pattern's end, the appended ".00"
    // is ignored. A null date becomes the text "nullT23:59:59.00", which fails to parse and yields
    // 0.
    closeDate += "T23:59:59.00";
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_SURVEY_CLOSE, Locale.US);
    int result = 0;
    Calendar today = Calendar.getInstance();
    Calendar checkedDate = Calendar.getInstance();
    try {
      Date now = new Date();
      today.setTime(now);
      Date close = dateFormat.parse(closeDate);
      checkedDate.setTime(close);
      result = now.compareTo(close);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return result;
  }

  public static int daysRemaining(String expireDate) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_SURVEY_DATE, Locale.US);
    try {
      Date expire = dateFormat.parse(expireDate);
      Calendar today = Calendar.getInstance();
      // Moves today to 23:59 with the current seconds and milliseconds kept, while expire stays at
      // midnight, before taking the day difference.
      today.set(Calendar.HOUR_OF_DAY, 23);
      today.set(Calendar.MINUTE, 59);
      return Utils.getDayDifference(today.getTime(), expire);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public static int daysCloseRemaining(String closeDate) {
    // Same as daysRemaining except the target is the close day's last second rather than its
    // midnight.
    closeDate += "T23:59:59.00";
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_SURVEY_CLOSE, Locale.US);
    try {
      Date expire = dateFormat.parse(closeDate);
      Calendar today = Calendar.getInstance();
      today.set(Calendar.HOUR_OF_DAY, 23);
      today.set(Calendar.MINUTE, 59);
      return Utils.getDayDifference(today.getTime(), expire);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public static String surveyGroupDate(String date) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_SURVEY_DATE, Locale.US);
    try {
      Date parsedDate = simpleDateFormat.parse(date);
      SimpleDateFormat referralDateFormat = new SimpleDateFormat(PATTERN_GROUP_DATE, Locale.US);
      return referralDateFormat.format(parsedDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return STR_EMPTY;
  }

  /**
   * Returns epoch milliseconds of local midnight on that day, or 0 when parsing fails.
   */
  public static long surveyOpenDate(String date) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_SURVEY_DATE, Locale.US);
    try {
      Date parsedDate = simpleDateFormat.parse(date);
      return parsedDate.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Keeps only the month and day of a full timestamp, in MM/dd form.
   */
  public static String surveyPayout(String date) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_REFERRAL_DATE, Locale.US);
    try {
      Date parsedDate = simpleDateFormat.parse(date);
      SimpleDateFormat referralDateFormat = new SimpleDateFormat(PATTERN_PAYOUT, Locale.US);
      return referralDateFormat.format(parsedDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return STR_EMPTY;
  }

  public static String surveyComplete(String date) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_REFERRAL_DATE, Locale.US);
    try {
      Date parsedDate = simpleDateFormat.parse(date);
      SimpleDateFormat referralDateFormat = new SimpleDateFormat(PATTERN_TAKEN_SURVEY, Locale.US);
      return referralDateFormat.format(parsedDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return STR_EMPTY;
  }

  /**
   * Returns only the full English month name of a yyyy-MM-dd date; the year is dropped.
   */
  public static String surveyorActive(String date) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_SURVEY_DATE, Locale.US);
    try {
      Date parsedDate = simpleDateFormat.parse(date);
      SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_TAKEN_SURVEYOR, Locale.US);
      return dateFormat.format(parsedDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return STR_EMPTY;
  }
}
