package de.valvorio.nk.app.data;

import android.content.Context;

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
    }
}
