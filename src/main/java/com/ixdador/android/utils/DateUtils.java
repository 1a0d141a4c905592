/*
 * Date and time helpers: ISO-8601 parsing and formatting, short elapsed-time labels, an experience
 * date-range string, month/year extraction and a review-prompt timer kept in Preferences. Several
 * methods read the static ctx, so setContext must run before them. getRelativeTimeSpanString turns
 * a timestamp into whole minutes and passes them to getStringForDistance, which picks a unit by
 * range.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.ProfileItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils extends android.text.format.DateUtils{

    /**
     * Used by getExactTime, reviewPromptTimerExpired, resetPromptReviewTimer and
     * formatExperienceTimeString.
     */
    private static Context ctx;
    public static final int MINUTE_MILLIS = 60 * 1000;
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    public static final int SECOND_MILLIS = 1000;
    public static final long REVIEW_PROMPT_TIMER = 120000;
    // private constants are use in getStringForDistance method
    final static int MINUTE = 1; // By default: Time is set in minutes
    final static int HOUR = 60 * MINUTE;
    final static int DAY = 24 * HOUR;
    final static int MONTH = 30 * DAY;
    /**
     * In minutes: 525600.
     */
    final static int YEAR = 365 * DAY;
    public final static int MONTH_LIMIT = 12;

    /**
     * One instance is shared by getMonthFromDate and getYearFromDate, and each call resets it with
     * setTime.
     */
    private static Calendar calendar = Calendar.getInstance();
    private static final String dateFormate = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static void setContext(Context context){
        // Only the first non-null context is kept; later calls are ignored.
        ctx = (ctx ==null) ? context : ctx;
    }


    public static Date parseIso8601Date(String str) {
        try {
            return ISO8601Utils.parse(str);
        } catch (ParseException pe) {
            throw new RuntimeException(pe);
        }
    }

    public static String getExactTime(Date d){
        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(ctx);
        String format = ((SimpleDateFormat)df).toPattern();
        // The pattern becomes month name and day, a quoted literal from the resource, then the
        // locale's time pattern; "LLLL" is used from API 18 on, "MMMM" before.
        String longString = ( (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) ? "MMMM d '" : "LLLL d '");
        format = longString+ctx.getString(R.string.at)+"' "+format;
        return android.text.format.DateFormat.format(format, d).toString();
    }

    public static String formatIso8601Date(Date date) {
        return ISO8601Utils.format(date, true);
    }

    /**
     * Return true if the review prompt have let inactive for 2 minutes or more
     */
    public static boolean reviewPromptTimerExpired(){
        boolean result = false;
        // A stored 0 means no earlier prompt, or a reset from resetPromptReviewTimer(true).
        long timeOfLast = Preferences.getPreference(R.string.review_prompt_date_key, 0l);
        //check if the user hit never in our prompt
        if(!Preferences.getPreference(R.string.stop_prompt_forever, false)){
            long timeNow = System.currentTimeMillis();
            // With timeOfLast 0 the result is true at once, but the stop flag is not set.
            result = timeNow - timeOfLast > REVIEW_PROMPT_TIMER;
            //once expired after an earlier prompt, stop prompting for good
            if(result && timeOfLast != 0){
                Preferences.getShared().edit().putBoolean(ctx.getString(R.string.stop_prompt_forever), true).apply();
            }
        }
        return  result;
    }

    public static void resetPromptReviewTimer(boolean resetOnKill){
        // Storing 0 makes the next check return true without stopping future prompts.
        long timeNow = resetOnKill ? 0 : System.currentTimeMillis();
        Preferences.getShared().edit().putLong(ctx.getString(R.string.review_prompt_date_key), timeNow).apply();
    }



    public static String getTimeAgo(Date pastDate){

        long time = pastDate.getTime();
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future and non-positive times give null.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "1m";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // For example, a 10.5-minute difference gives "10m"; 50 to 90 minutes gives "1h", and
            // 150 minutes gives "2h".
            return diff / MINUTE_MILLIS + "m";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "1h";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + "h";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "1d";
        } else {
            // For example, 72 hours gives "3d".
            return diff / DAY_MILLIS + "d";
        }
    }

    public static String formatExperienceTimeString(ProfileItem experienceEntry){
        StringBuilder buffer = new StringBuilder();
        Integer startMonth = experienceEntry.getStartMonth();
        Integer startYear = experienceEntry.getStartYear();
        Integer endMonth = experienceEntry.getEndMonth();
        Integer endYear = experienceEntry.getEndYear();
        boolean isCurrent = experienceEntry.isIsCurrent()!=null && experienceEntry.isIsCurrent();
        String[] abvMonths = ctx.getResources().getStringArray(R.array.months_abv);

        // Only months 1 to 12 index the abbreviation array; other values are left out.
        if(startMonth !=null && startMonth<=12 && startMonth>0) {
            buffer.append(abvMonths[startMonth -1]).append(" ");
        }
        if(startYear !=null){
            buffer.append(startYear.toString()).append(" ");
        }
        // The separator appears only when a start part exists and some end exists; a start of
        // March 2015 and an end year of 2018 gives the abbreviation, "2015  - 2018".
        if(buffer.length()!=0 && (isCurrent || endMonth != null || endYear!= null)){
            buffer.append(" - ");
        }
        if(isCurrent){
            buffer.append("present");
        }else {
            if (endMonth != null && endMonth<=12 && endMonth>0 ) {
                buffer.append(abvMonths[endMonth -1]).append(" ");
            }
            if (endYear != null) {
                buffer.append(endYear.toString());
            }
        }
        return buffer.toString();
    }

    public static String getRelativeTimeSpanString(Context context, Date m, boolean b){
        if(m != null){
            return getRelativeTimeSpanString(context, m.getTime(), b);
        } else {
            // A null date passes 0, which the long overload treats as now, so the result is "1 m".
            return getRelativeTimeSpanString(context,0,b);
        }
    }

    public static String getRelativeTimeSpanString(@NonNull Context context, long l, boolean b){
        Long currentTime = System.currentTimeMillis(); //get current time
        long aux = l;
        if(l == 0){
            aux = currentTime;
        }
        // A future time gives negative minutes, which also fall into the "1 m" branch.
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentTime - aux);
        return getStringForDistance(minutes);
    }

    private static String getStringForDistance(int distance){
        String result ="0";

        if (distance < 1) { //less than one minute
            result = 1 + " m"; //return standard string for minute
        } else if (distance >= 1 && distance < 60) {
            result = distance + " m"; //return standard string for minute
        } else if (distance >= 60 && distance < 1440) {
            // Integer division runs before rounding, so 119 minutes gives "1 h".
            result = (int) Math.floor( Math.round((distance / HOUR))) + " h";
        } else if (distance >= 1440 && distance < 30*1440) {
            result = (int) Math.floor(Math.round(distance / DAY)) + " d";
        } else if (distance >= 30*1440 && distance < 365*1440) {
            // Capped at 11; for example, 360 days is 518400 minutes, divided by 43200 gives 12,
            // shown as "11 mth".
            result = (int) Math.min(11, Math.floor(Math.round(distance / MONTH))) + " mth";
        } else { //distance > 365days in minutes
            // For example, 800 days gives 1152000 / 525600 = 2, shown as "2 y".
            result = (int) Math.floor (Math.round(distance / YEAR)) + " y";
        }
        return result;
    }

    public static Integer getMonthFromDate(Date date){
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so January returns 0.
        return calendar.get(Calendar.MONTH);
    }

    public static Integer getYearFromDate(Date date){
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns the ISO-style pattern with a literal 'Z'.
     */
    public static String getDateFormate(){
        return dateFormate;
    }

}
