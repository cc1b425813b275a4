package de.valvorio.nk.app.data;

import android.content.Context;

import de.valvorio.nk.app.util.Util;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds one gig's details. The constructor takes the date as "yyyy-MM-dd" text and converts it
 * through GigContract.getDateFromDb.
 */
public class Gig {

    private Context context;
    public String  location;     // Ort
    public String  city;         // Stadt
    public String  zipCode;      // PLZ, Stadt
    public String  event;        // Projekt
    public String  info;         // weitere Infos
    public boolean noNKGig;      // kein Gig von NK
    public boolean cancelled;    // Gig cancelled?
    public Date    date;         // Starttag
    public Date    dateBegin;    // Tag, Zeit
    public Date    dateEnd;      // Tag, Zeit
    public String  fuzzyTime;    // 19-20, 13 bis 17, ...

    public Gig(String date,
               String begin, String end,
               String location,
               String city,
               String zipCode,
               String event,
               String info,
               String cancelled,
               String noNKGig,
               Context context) {
        this.context = context;

        this.location = location;
        this.city = city;
        this.zipCode = zipCode;
        this.event = event;
        this.info = info;
        // This stays null if the text does not parse, because getDateFromDb logs the failure and
        // returns null.
        this.date = GigContract.getDateFromDb(date);
        // The flags come as stored, "1" for set.
        this.cancelled = "1".equals(cancelled);
        this.noNKGig = "1".equals(noNKGig);
        if (this.date != null) {
            Calendar calendar = Util.calendarFromDate(this.date);
            calendar.set(Calendar.HOUR_OF_DAY, Util.getHours(begin));
            calendar.set(Calendar.MINUTE, Util.getMinutes(begin));
            this.dateBegin = calendar.getTime();
            // An end hour before the begin hour ends on the next day.
            if (Util.getHours(begin) > Util.getHours(end)) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, Util.getHours(end));
            calendar.set(Calendar.MINUTE, Util.getMinutes(end));
            this.dateEnd = calendar.getTime();
        }
    }
}
