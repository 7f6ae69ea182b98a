/*
 * Shows spreadsheet cells in a preview table and turns a chosen range of rows into PLU records.
 * All import settings live in static fields of ImportXlsTableModel, which the table model and
 * renderer also read: the first and last row, which source column feeds each field, and whether
 * the code, barcode, measure and department columns are used. Each control changes one of those
 * statics and then calls repaintTable. importAll parses every row in the range on a worker thread.
 * Only if all rows pass does it replace PLU.vec, refresh the article table and close the dialog;
 * otherwise it shows the first error.
 */
package gui.importXls;

import gui.GlavniFrame;
import gui.HCPCheckBox;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.ProcessingDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.FiscallObjects;
import objects.PLU;
import objects.lang.LanguageStrings;

@SuppressWarnings("serial")
public class ImportXlsPanel extends JPanel implements ActionListener
{

    /**
     * One button pair per mapped field, indexing ImportXlsTableModel.columns 0 to 6 in the order
     * importAll reads them: description, code, barcode, price, vat, measure unit, department.
     */
    private static final int COLUMN_SIZE = 7;
    private JPanel tablePanel,
            northPanel,
            westPanel,
            southPanel;
    public ImportXlsTable table;
    private ColumnButton[] upButtons = new ColumnButton[COLUMN_SIZE],
            downButtons = new ColumnButton[COLUMN_SIZE];
    private HCPGreyButton startUp,
            startDown,
            endUp,
            endDown;
    private HCPLabel startLabel,
            endLabel;
    private HCPCheckBox useCode,
            useBarcode,
            useMeasure,
            useDepartment;
    private HCPGreyButton importAll;
    private int i;
    /**
     * Owning dialog, hidden and disposed by importAll once every row has been imported.
     */
    private ImportXlsDialog d;

    public ImportXlsPanel(String[][] strings,ImportXlsDialog dialog)
    {
        d=dialog;
        ImageIcon slikaPlus = new ImageIcon("images/plus.png");
        ImageIcon slikaMinus = new ImageIcon("images/minus.png");
        ImageIcon slikaPrint = new ImageIcon("images/print.png");
        setLayout(new BorderLayout(5, 5));
        setBorder(new EmptyBorder(5, 5, 5, 5));
        tablePanel = new JPanel(new BorderLayout(10, 10));
        tablePanel.setBackground(HCPColors.getColorM2st());
        tablePanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
        // Must come before the labels below: building the table creates a new model that stores
        // the data, sets startRow to 0 and sets endRow to the sheet's row count, and the labels
        // read those values.
        table = new ImportXlsTable(strings);
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);

        southPanel = new JPanel(new BorderLayout());
        southPanel.setBackground(HCPColors.getColorM2st());
        southPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 375, 5, 375)));
        importAll = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_IMPORT_BUTTON"), slikaPrint);
        importAll.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                importAll();
            }
        });
        southPanel.add(importAll, BorderLayout.CENTER);

        // With the row count fixed at 12, GridLayout derives the column count from the 12
        // components added below, so they stack in a single column, with the blank JComponents as
        // spacers.
        westPanel = new JPanel(new GridLayout(12, 2, 5, 5));
        westPanel.setBackground(HCPColors.getColorM2st());
        westPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
        // startRow is 0-based, so 1 is added. endRow is exclusive, so it already equals the
        // 1-based last row. For startRow 0 and endRow 10 the labels read 1 and 10.
        startLabel = new HCPLabel(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_START") + (ImportXlsTableModel.startRow + 1));
        startUp = new HCPGreyButton("", slikaPlus);
        startUp.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Keeps at least one row in range: with endRow 10, startRow can rise only to 9.
                if (ImportXlsTableModel.startRow < ImportXlsTableModel.endRow - 1)
                {
                    ImportXlsTableModel.startRow++;
                    repaintTable();
                }
            }
        });
        startDown = new HCPGreyButton("", slikaMinus);
        startDown.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                if (ImportXlsTableModel.startRow > 0)
                {
                    ImportXlsTableModel.startRow--;
                    repaintTable();
                }
            }
        });
        endLabel = new HCPLabel(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_END") + ImportXlsTableModel.endRow);
        endUp = new HCPGreyButton("", slikaPlus);
        endUp.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // data is indexed [column][row], so data[0].length is the number of sheet rows and
                // the highest value endRow may take.
                if (ImportXlsTableModel.endRow < ImportXlsTableModel.data[0].length)
                {
                    ImportXlsTableModel.endRow++;
                    repaintTable();
                }
            }
        });
        endDown = new HCPGreyButton("", slikaMinus);
        endDown.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Stops one row above startRow, so the range never becomes empty.
                if (ImportXlsTableModel.endRow > ImportXlsTableModel.startRow + 1)
                {
                    ImportXlsTableModel.endRow--;
                    repaintTable();
                }
            }
        });
        useCode = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_USE_CODE"), ImportXlsTableModel.useCode);
        useCode.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Flips the shared flag and then forces the box to match it. The flags start true
                // and the model constructor does not reset them, so the choice carries over to the
                // next import in the same run.
                ImportXlsTableModel.useCode = !ImportXlsTableModel.useCode;
                useCode.setSelected(ImportXlsTableModel.useCode);
                repaintTable();
            }
        });
        useBarcode = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_USE_BARCODE"), ImportXlsTableModel.useBarcode);
        useBarcode.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                ImportXlsTableModel.useBarcode = !ImportXlsTableModel.useBarcode;
                useBarcode.setSelected(ImportXlsTableModel.useBarcode);
                repaintTable();
            }
        });

        useMeasure = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_USE_MEASURE_UNIT"), ImportXlsTableModel.useMeasure);
        useMeasure.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                ImportXlsTableModel.useMeasure = !ImportXlsTableModel.useMeasure;
                useMeasure.setSelected(ImportXlsTableModel.useMeasure);
                repaintTable();
            }
        });

        useDepartment = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_USE_DEPARTMENT"), ImportXlsTableModel.useDepartment);
        useDepartment.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                ImportXlsTableModel.useDepartment = !ImportXlsTableModel.useDepartment;
                useDepartment.setSelected(ImportXlsTableModel.useDepartment);
                repaintTable();
            }
        });

        westPanel.add(startLabel);
        westPanel.add(startUp);
        westPanel.add(startDown);
        westPanel.add(new JComponent()
        {
        });
        westPanel.add(endLabel);
        westPanel.add(endUp);
        westPanel.add(endDown);
        westPanel.add(new JComponent()
        {
        });
        westPanel.add(useCode);
        westPanel.add(useBarcode);
        westPanel.add(useMeasure);
        westPanel.add(useDepartment);


        // Each of the two rows holds two spacers and then seven buttons, so up button i sits
        // directly above down button i for the same field.
        northPanel = new JPanel(new GridLayout(2, 9, 15, 5));
        northPanel.setBackground(HCPColors.getColorM2st());
        northPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 25, 5, 25)));
        northPanel.add(new JComponent()
        {
        });
        northPanel.add(new JComponent()
        {
        });
        for (i = 0; i < COLUMN_SIZE; i++)
        {
            upButtons[i] = new ColumnButton("", slikaPlus);
            // Field index i also drives table column i + 1, since the model shows data[columns[c -
            // 1]] in column c.
            upButtons[i].num = i;
            upButtons[i].up=true;
            upButtons[i].addActionListener(this);
            northPanel.add(upButtons[i]);
        }
        northPanel.add(new JComponent()
        {
        });
        northPanel.add(new JComponent()
        {
        });
        for (i = 0; i < COLUMN_SIZE; i++)
        {
            downButtons[i] = new ColumnButton("", slikaMinus);
            downButtons[i].num = i;
            downButtons[i].up=false;
            downButtons[i].addActionListener(this);
            northPanel.add(downButtons[i]);
        }

        add(northPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        add(westPanel, BorderLayout.WEST);
        add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * The model keeps no listeners, so every change to the shared statics must be followed by this
     * call. revalidate lets the table pick up a changed row count from getRowCount.
     */
    public void repaintTable()
    {
        table.revalidate();
        table.repaint();
        startLabel.setText(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_START") + (ImportXlsTableModel.startRow + 1));
        endLabel.setText(LanguageStrings.getInstance().getStringByName("IMPORT_EXCEL_PANEL_END") + (ImportXlsTableModel.endRow));
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only ColumnButtons register this panel as their listener, so the cast holds for every
        // event received here.
        ColumnButton pointer=(ColumnButton)e.getSource();
        if(pointer.up) pointer.plusCol();
        else pointer.minusCol();
        repaintTable();
    }

    /**
     * Button that moves the source column of one field: num indexes ImportXlsTableModel.columns,
     * and up chooses between plusCol and minusCol.
     */
    @SuppressWarnings("serial")
    private class ColumnButton extends HCPGreyButton
    {

        public int num = 0;
        public boolean up;

        public void plusCol()
        {
            // data.length is the number of source columns, so the mapping stops at the last one.
            // With 5 columns, columns[num] can reach 4 at most.
            if((ImportXlsTableModel.data.length-1)>ImportXlsTableModel.columns[num])ImportXlsTableModel.columns[num]++;
        }

        public void minusCol()
        {
            // Keeps the mapping at or above the first source column.
            if(ImportXlsTableModel.columns[num]>0)ImportXlsTableModel.columns[num]--;
        }

        public ColumnButton()
        {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public ColumnButton(Action action)
        {
            super(action);
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public ColumnButton(Icon icon)
        {
            super(icon);
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public ColumnButton(String text,Icon icon)
        {
            super(text,icon);
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public ColumnButton(String text)
        {
            super(text);
            setHorizontalAlignment(SwingConstants.CENTER);
        }
    }

    /**
     * Builds one PLU per row from startRow up to but not including endRow, reading each field from
     * the source column chosen in ImportXlsTableModel.columns. The first bad value throws with its
     * row number and ends the import, leaving PLU.vec as it was.
     */
    @SuppressWarnings({"unchecked", "static-access"})
    private void importAll()
    {
        // The parsing runs on a new thread, not on the thread that delivered the button click,
        // while the processing dialog is shown.
        new Thread()
        {

            public void run()
            {
                ProcessingDialog pd = ProcessingDialog.getInstance();
                pd.setInstanceVisible(true);
                try
                {
                    // Parsed records are collected here first, so a failure partway through does
                    // not touch PLU.vec.
                    Vector vec = new Vector();
                    String s = null;
                    int i=0,ii=0;
                    long ll = 0;
                    double dd = 0;
                    for (i = ImportXlsTableModel.startRow; i < ImportXlsTableModel.endRow; i++)
                    {
                        PLU plu = new PLU();                        
                        //desc
                        s=null;
                        // Cleared for each row so that no value parsed for the previous row
                        // carries into the checks below.
                        ii=0;
                        ll=0;
                        dd=0;
                            // The description is required and is cut to its first 32 characters;
                            // for example, a 40-character name keeps only characters 1 to 32.
                            s = (String) ImportXlsTableModel.data[ImportXlsTableModel.columns[0]][i];
                            if (s != null && s.length() > 0)
                            {
                                s=s.length()>32?s.substring(0,32):s;
                                plu.setDesc(s);
                            }
                            else
                            {
                                // The reported number is the row's 1-based position in the
                                // preview, matching table column 0: with startRow 2, sheet row i =
                                // 2 is reported as 1.
                                throw new Exception("PLU description error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                            }                          
                        //code
                            if (ImportXlsTableModel.useCode)
                            {
                                s = (String) ImportXlsTableModel.data[ImportXlsTableModel.columns[1]][i];
                                // A null cell is not trimmed, so it is treated as blank below.
                                if (s != null) s=s.trim();
                                if (s != null && s.length() > 0)
                                {
                                    try
                                    {
                                        ii = Integer.parseInt(s);
                                        // An accepted code is 1 to 32000, or -1. Zero, other
                                        // negatives and values above 32000 are rejected.
                                        if ((ii>32000) || (ii<=0 && ii!=-1))
                                        {
                                            throw new Exception("PLU code error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                        };
                                    }
                                    catch (Exception e)
                                    {
                                        // This also catches the range error thrown just above and
                                        // parse failures, so both report the same message.
                                        throw new Exception("PLU code error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                    }
                                }
                                else
                                {
                                    // -1 is stored when the code is blank or its column is
                                    // switched off.
                                    ii = -1;
                                }
                            }
                            else ii = -1;
                            plu.setCode(ii);
                        //barcode
                            if (ImportXlsTableModel.useBarcode)
                            {
                                s = (String) ImportXlsTableModel.data[ImportXlsTableModel.columns[2]][i];
                                if (s != null) s=s.trim();
                                if (s != null && s.length() > 0)
                                {
                                    try
                                    {
                                        ll = Long.parseLong(s);
                                        // The barcode must be positive or -1; a blank cell or an
                                        // unused column also gives -1.
                                        if (ll<=0 && ll!=-1)
                                        {
                                            throw new Exception("PLU barcode value error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                        };
                                    }
                                    catch (Exception e)
                                    {
                                        // Replaces both the range error above and any parse
                                        // failure, so the user always sees this message for a bad
                                        // barcode.
                                        throw new Exception("PLU barcode error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                    }
                                }
                                else
                                {
                                     ll = -1;
                                }
                            }
                            else ll = -1;
                            plu.setBarCode(ll);
                        //price
                            s = (String) ImportXlsTableModel.data[ImportXlsTableModel.columns[3]][i];
                            s=s.trim();
                            if (s != null && s.length() > 0)
                            {
                                try
                                {
                                    // Turns a decimal comma into a point so that both separators
                                    // parse; "3,99" becomes 3.99.
                                    s=s.replace(',','.');
                                    dd = Double.parseDouble(s);
                                }
                                catch (Exception e)
                                {
                                    throw new Exception("PLU price error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                }
                            }
                            else
                            {
                                throw new Exception("PLU price error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                            }
                            // The price is stored in hundredths, rounded to the nearest. For
                            // example, "12,5" becomes 1250. A price that rounds to 0 or below
                            // is rejected.
                            dd = dd * 100;
                            ii = (int) Math.round(dd);
                            if (ii>0)plu.setCena(ii);
                            else throw new Exception("PLU price error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                        //vat
                            s = (String) ImportXlsTableModel.data[ImportXlsTableModel.columns[4]][i];
                            s=s.trim();
                            if (s != null && s.length() > 0)
                            {
                                try
                                {
                                    ii = Integer.parseInt(s);
                                    // A numeric vat cell is 1-based in the sheet and stored
                                    // 0-based: "2" becomes index 1.
                                    ii--;
                                }
                                catch (Exception e)
                                {
                                    boolean found=false;
                                    // A non-numeric cell is matched by searching it for each
                                    // rate's opis text; the first rate found inside the cell gives
                                    // the index.
                                    for (int j = 0; j < FiscallObjects.poreskeStope.length; j++)
                                    {
                                        if(s.indexOf(FiscallObjects.poreskeStope[j].opis)>=0)
                                        {
                                            found=true;
                                            ii=j;
                                            break;
                                        };
                                    }
                                    if(!found)throw new Exception("PLU vat error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                }
                            }
                            else
                            {
                                throw new Exception("PLU vat error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                            }
                            // Whether it came from a number or from a text match, the index must
                            // fall between 0 and 9.
                            if (ii < 0 || ii > 9)
                            {
                                throw new Exception("PLU vat error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                            }
                            plu.setPoreskaStopa((byte)ii);

                        //measure
                            if (ImportXlsTableModel.useMeasure)
                            {
                                s = (String) ImportXlsTableModel.data[ImportXlsTableModel.columns[5]][i];
                                s=s.trim();
                                if (s != null && s.length() > 0)
                                {
                                    try
                                    {
                                        ii = Integer.parseInt(s);
                                    }
                                    catch (Exception e)
                                    {
                                        throw new Exception("PLU measure unit error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                    }
                                }
                                else
                                {
                                    throw new Exception("PLU measure unit error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                }
                            }
                            else ii = 1;
                            // The sheet value is 1-based; when the column is off, the default 1
                            // becomes 0. Sheet values 1 to 16 map to 0 to 15, so "17" or "0" is
                            // rejected.
                            ii--;
                            if (ii >= 0 && ii <= 15)
                            {
                                plu.setJedinicaMere((byte)ii);
                            }
                            else
                            {
                                throw new Exception("PLU measure unit error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                            }
                        //department
                            if (ImportXlsTableModel.useDepartment)
                            {
                                s = (String) ImportXlsTableModel.data[ImportXlsTableModel.columns[6]][i];
                                s=s.trim();
                                if (s != null && s.length() > 0)
                                {
                                    try
                                    {
                                        ii = Integer.parseInt(s);
                                    }
                                    catch (Exception e)
                                    {
                                        throw new Exception("PLU department error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                    }
                                }
                                else
                                {
                                    throw new Exception("PLU department error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                                }
                            }
                            else ii = 1;
                            // Same 1-based mapping as the measure unit: an unused column gives 0,
                            // and sheet values 1 to 16 become 0 to 15.
                            ii--;
                            if (ii >= 0 && ii <= 15)
                            {
                                plu.setOdeljenje((byte)ii);
                            }
                            else
                            {
                                throw new Exception("PLU department error at n.o. " + ((i + 1) - ImportXlsTableModel.startRow) + " - " + s);
                            }
                        vec.add(plu);
                    }
                    // Reached only after every row has parsed, so the old PLU list is replaced in
                    // full, in sheet order.
                    PLU.vec.removeAllElements();
                    for(i=0;i<vec.size();i++) PLU.vec.add(vec.elementAt(i));
                    // Redraws the main window's article table so that it shows the new list.
                    GlavniFrame.getInstance().articlePanel.ta.revalidate();
                    GlavniFrame.getInstance().articlePanel.ta.repaint();
                    // Closes the import dialog only after a successful import; after an error it
                    // stays open so the user can change the settings and retry.
                    d.setVisible(false);
                    d.dispose();
                }
                catch (Exception e)
                {
                        // The processing dialog is hidden before the error box opens, so it does
                        // not stay on screen while the message waits for the user.
                        pd.setInstanceVisible(false);
                        JOptionPane.showMessageDialog(ImportXlsPanel.this, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
                }
                finally
                {
                    pd.setInstanceVisible(false);
                }
            }
        }.start();
    }
}
