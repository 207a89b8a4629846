// Stand-in for the Persian date picker library's PersianCalendar
// (com.mohamadamin.persianmaterialdatetimepicker), not the library itself. Written from this app's
// calls in SubmitCheckFragment and SubmitReceiptFragment; the calendar work is done by ICU4J.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import com.ibm.icu.util.Calendar;

/**
 * Reads today only; the library's class is a settable GregorianCalendar subclass.
 */
public class PersianCalendar {

    private final com.ibm.icu.util.PersianCalendar calendar = new com.ibm.icu.util.PersianCalendar();

    public int getPersianYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** Zero-based (0 = Farvardin), like java.util.Calendar months. */
    public int getPersianMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getPersianDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
