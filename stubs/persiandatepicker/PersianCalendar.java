// Stand-in for the Persian calendar of the Persian range date picker (a library not served here):
// the current date as a plain Gregorian calendar.
package persiandatepicker;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {
}
