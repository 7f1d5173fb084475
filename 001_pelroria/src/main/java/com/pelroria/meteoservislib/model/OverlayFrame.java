/*
 * Represents one frame of an overlay animation. The file name is built from the prefix and the
 * frame time, and it is used both to save the downloaded bitmap and to test whether the frame is
 * already on disk.
 */
package com.pelroria.meteoservislib.model;

import android.graphics.Bitmap;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.LocalCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

// One frame of an overlay animation, stored as a PNG file in the data dir
public final class OverlayFrame {

    private LocalCalendar time;
    String fileName;
    private String prefix;

    public OverlayFrame(RadarOverlay overlay, String prefix, LocalCalendar time) {
        this.prefix = prefix;
        this.time = time;
        if (this.time != null) {
            // Name is prefix + four-digit year + two-digit month, day, hour and minute + ".png";
            // Calendar months are 0-based, so month index 2 becomes "3", then "003", then "03".
            // When time is null, fileName stays null.
            this.fileName = this.prefix
                    + Integer.toString(time.get(Calendar.YEAR))
                    + lastTwoChars(
                    "00" + Integer.toString(time.get(Calendar.MONTH) + 1),
                    2)
                    + lastTwoChars(
                    "00" + Integer.toString(time.get(Calendar.DAY_OF_MONTH)),
                    2)
                    + lastTwoChars(
                    "00" + Integer
                            .toString(time.get(Calendar.HOUR_OF_DAY)),
                    2)
                    + lastTwoChars(
                    "00" + Integer.toString(time.get(Calendar.MINUTE)),
                    2) + ".png";
        }

    }

    /**
     * The len argument is ignored; the last two characters are always taken, which is why callers
     * pad with "00" first.
     */
    private static String lastTwoChars(String val, int len) {
        return val.substring(val.length() - 2, val.length());
    }

    public String getFileName() {
        return fileName;
    }

    public void saveBitmap(Bitmap bmp) throws IOException {
        if (bmp != null) {
            // A frame lives at dataDir/fileName. A null bitmap writes nothing, so fileExists stays
            // false and the frame still counts as missing.
            String dataPath = MeteoservisApplication.dataDir + "/" + fileName;
            // written aside, then renamed: no reader meets (and deletes) a half-written frame
            FileOutputStream out = new FileOutputStream(dataPath + ".part");
            // PNG is lossless, so the quality argument of 70 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.close();
            new File(dataPath + ".part").renameTo(new File(dataPath));

        }
    }

    public LocalCalendar getTime() {
        return time;
    }

    /**
     * Returns a copy of the frame time in the default time zone.
     */
    public LocalCalendar getLocalTime() {
        // Returns null when the frame has no time; otherwise it returns a new calendar for the
        // same instant, so changes to it do not reach the stored time.
        LocalCalendar cal = null;
        if (time != null) {
            cal = new LocalCalendar(TimeZone.getDefault());
            cal.setTimeInMillis(time.getTimeInMillis());
        }
        return cal;
    }

    /**
     * Any exception while checking counts as "not present".
     */
    public boolean fileExists() {
        boolean exist = false;
        try {
            if (new File(MeteoservisApplication.dataDir + "/" + fileName).exists())
                exist = true;
        } catch (Exception e) {
        }
        return exist;
    }

}
