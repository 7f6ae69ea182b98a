/*
 * Table model for the tax-rate table, with one row per entry of the shared
 * FiscallObjects.poreskeStope array up to Constants.VATS_MAX_NUMBER. Column 0 shows the read-only
 * description. Column 1 shows and edits the rate, which is held both as a double in pravaVrednost
 * and as hundredths in vrednost, where 65535 marks a rate that has not been entered. setValueAt
 * turns typed text into both fields, and getValueAt formats them back.
 */
package tables.PSJMOTables;

import gui.PPSDialog;

import hcp.constants.Constants;

import java.text.DecimalFormat;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import objects.FiscallObjects;
import objects.lang.LanguageStrings;

/**
 * <p>Title: PSTableModel</p> Model radne skrupe (JTable) u kojoj se prikazuju poreske
 * stope i njihova % vrednost
 *        </p>
 */

public final class PSTableModel extends DefaultTableModel implements TableModel {

  private static final String decFor = "######0.00";
  private static final String NPS = "*.**";

    /**
     * Static, so the last parsed or formatted text is shared by every instance and by both
     * getValueAt and setValueAt.
     */
    private static String str;

    private DecimalFormat df;

    public PSTableModel()
    {
    }

    public final void addTableModelListener(TableModelListener l) {}

    public final Class getColumnClass(int col) { return String.class; }

    public final int getColumnCount() { return 2; }

    public final String getColumnName(int c)
    {
        if(c == 0)
            return LanguageStrings.getInstance().getStringByName("DEPARTMENT_TABLE_COLUMN_0");
        else
            return LanguageStrings.getInstance().getStringByName("DEPARTMENT_TABLE_COLUMN_1");
    } // getColumnName

    public final int getRowCount() { return Constants.VATS_MAX_NUMBER; }

    public final Object getValueAt(int row, int column)
    {
        FiscallObjects.porStopa ps;
        ps = FiscallObjects.poreskeStope[row];
        switch(column)
        {
            case 0:
                return ps.opis;
            case 1:
                // The 65535 marker is shown as *.** instead of the stored zero.
                if (ps.vrednost == 65535)
                {
                    return NPS;
                }
                else
                {
                    df = new DecimalFormat(PSTableModel.decFor);
                    str = df.format(ps.pravaVrednost);
                    return str;
                } // if else

            default: return null;
        } // switch
    } // getValueAt

    public final boolean isCellEditable(int r, int c)
    {
        if (c == 0)
            return false;
        else
            return true;
    } // isCellEditable

    public final void removeTableModelListener(TableModelListener l) { }

    public final void setValueAt(Object value, int row, int col)
    {
        if(value == null)
            return;

        FiscallObjects.porStopa ps = FiscallObjects.poreskeStope[row];

        PSTableModel.str = (String) value;

        switch(col)
        { case 0:
            break;

            case 1:
                // Empty input opens PPSDialog for this row, with the row cast to byte, and then
                // marks the rate as not entered.
                if (PSTableModel.str.length() < 1)
                {
                    PPSDialog pps = new PPSDialog();
                    pps.initialize((byte)row);
                    ps.pravaVrednost = 0.00;
                    ps.vrednost = 65535; // nije unesena
                    return;
                }	// if

                // Text longer than two characters needs a separator after its first position;
                // indexOf below 1 covers both a missing and a leading separator, so 123 and .55
                // both become a zero rate.
                if(PSTableModel.str.length() > 2 && PSTableModel.str.indexOf('.') < 1
                && PSTableModel.str.indexOf(',') < 1)
                { ps.pravaVrednost = 0.00;
                    ps.vrednost = 0; //nebitno
                    return;
                }	// if

                // A trailing separator gets padded, e.g. 18. becomes 18.0; 18,5 becomes 18,50
                // before commas are turned into dots.
                if(PSTableModel.str.indexOf('.') >= 0 || PSTableModel.str.indexOf(',') >= 0)
                    PSTableModel.str += '0';

                try
                { PSTableModel.str = PSTableModel.str.replaceAll(",", ".");
                    // 18,50 then parses as 18.5, while a two-digit entry such as 12 needs no
                    // separator and parses as 12.
                    ps.pravaVrednost = Double.parseDouble(PSTableModel.str);
                }	// try
                catch (NumberFormatException ex)
                { ps.pravaVrednost = 0.00;
                    ps.vrednost = 0; //nebitno
                }	// catch
                // Runs after the catch as well, so a failed parse leaves vrednost at 0; e.g. 18.5
                // gives 1850, rounded to the nearest whole number.
                ps.vrednost = (int)Math.round(ps.pravaVrednost*100.);
                break; // sa kolone

            default: break;
        } // switch po kolonama
    } // setValueAt
}
