package com.welberia.talk.dialog;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {

    public static Calendar parseDate(String dateTime){
        // If parsing fails, the stack trace is printed and the current time is returned.
        Calendar c = Calendar.getInstance();
        // This must stay the pattern NotesDatabase writes dates in.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            c.setTime(df.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns the last word of the text that forms a valid URL,
     * or null if there is none.
     */
    public static String extractUrl(String text){
        // Splits on single whitespace characters; runs of spaces give empty words, which fail to
        // parse and are skipped.
        String[] split = text.split("\\s");
        String url = null;
        for (String s : split) {
            String myUrl = null;
            if (s.startsWith("www.")) myUrl = "http://" + s;
            else {
                myUrl = s;
            }
            try {
                URL test = new URL(myUrl);
                url = test.toString();
            } catch(MalformedURLException e){

            }
        }
        return url;
    }

    /**
     * Pixels to scale independent dimensions for independence
     * to density.
     * @param context Need to get the scaledDensity of device
     * @param r Pixel value
     * @return Sp pixels (Scaled pixels)
     */
    public static float pixelsToSp(Context context, float r) {
        // E.g. 48 px at a scaledDensity of 2.0 gives 24.
        return r / context.getResources().getDisplayMetrics().scaledDensity;
    }

}
