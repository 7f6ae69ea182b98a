/*
 * Stand-in for the JCalendar date combo, which no registry serves. An editable combo box that
 * shows a date in its date format (today at start) and offers the days around it; only the members
 * the program calls.
 */
package org.freixas.jcalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;

public class JCalendarCombo extends JComboBox
{
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public JCalendarCombo()
    {
        setEditable(true);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -31);
        for (int i = 0; i < 63; i++) {
            addItem(dateFormat.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        setSelectedIndex(31);
    }

    /** The chosen day, at the start of that day in the date format's time zone. */
    public Date getDate()
    {
        try {
            return dateFormat.parse(String.valueOf(getSelectedItem()));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public DateFormat getDateFormat()
    {
        return dateFormat;
    }
}
