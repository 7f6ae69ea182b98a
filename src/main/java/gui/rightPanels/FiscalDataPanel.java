/*
 * Reads fiscal memory tables (daily records, tax-rate records and reset records) from a cash
 * register over the serial port and shows them as text in a Swing panel, or combines all three
 * into a periodical report for a chosen date range. Each button click becomes a job code handed to
 * one background thread, which runs one job at a time and clears the text area before each. Each
 * reading loop sends command 8 with an address, cuts the reply into fixed-size records and stops
 * at the first record made only of 0xFF bytes. Results go into the public static vectors, and
 * testPeriodical trims them in place to the selected dates before starting PeriodicalDialog. The
 * static start addresses and date formatter are shared by every instance.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.HCPCheckBox;
import gui.HCPColors;
import gui.HCPLabel;
import gui.HCPPopButton;
import gui.PeriodicalDialog;
import gui.ProcessingDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.FiscallObjects;

import org.freixas.jcalendar.JCalendarCombo;

import util.comPort.PortSerial;

/**
 * Panel with read buttons and date pickers on the left and a read-only text area in the centre; it
 * also acts as the listener for its own buttons.
 */
public class FiscalDataPanel extends RightPanel implements ActionListener
        {

     private JPanel buttonPanel;

     private HCPPopButton readReset;
     private HCPPopButton readTax;
     private HCPPopButton readDaily;
     
     private HCPPopButton readDepartureClosure;
     private HCPPopButton readLastDeparture;
     private HCPPopButton readDepartureRange;
     private HCPPopButton readDeparturesFromFile;
          

     /**
      * Output area written only through append by the reading methods; MainThread.run empties it
      * before every job.
      */
     private JTextArea text;

     /**
      * When selected, testPeriodical also sends command 0x5A with both picker dates before it
      * trims the data.
      */
     private HCPCheckBox printCash;
     /**
      * Start and end of the periodical range; testPeriodical rejects a start later than the end.
      */
     private JCalendarCombo odTest;
     private JCalendarCombo doTest;
     private HCPPopButton testPeriodical;
     /**
      * The single worker thread; it is started by its own constructor, so it waits for jobs as
      * soon as the panel exists.
      */
     private MainThread runner;

     //statickii vektori za vrednostti
     public static Vector vecDaily = new Vector();
     /**
      * Reset records from the last reset read, kept in reading order; testPeriodical drops those
      * outside the range.
      */
     public static Vector vecReset = new Vector();
     /**
      * Tax records in reading order, refilled by citajPorez, readAllData and readDepTax and
      * trimmed by testPeriodical.
      */
     public static Vector vecTax = new Vector();
     
     public static Vector vecDep = new Vector();

     /**
      * Byte lengths of one record per table; a reply length divided by one of these gives how many
      * records the loop cuts from that reply.
      */
     private static final int DAILY_SIZE = 64;
     private static final int RESET_SIZE = 8;
     private static final int TAX_SIZE = 26;
     private static final int DEP_SIZE = 268;
     
     
     /**
      * Address where each table is read from; being public and static, a change here affects every
      * later read.
      */
     public static int dailyStartAddress = 0x1000;
     public static int taxStartAddress = 0x800;
     public static int resetStartAddress = 0x400;
     
     public static int departureStartAddress = 0x400;

     /**
      * Amounts are stored in hundredths and divided by 100 before formatting, so 12345 prints as
      * 123.45 (the separator follows the default locale).
      */
     private static DecimalFormat df = new DecimalFormat("######0.00");

     /**
      * Shared by every display method; the constructor fixes its zone to GMT so decoded times are
      * printed without a local offset.
      */
     private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy,HH:mm:ss");

     public FiscalDataPanel()
             {
          super("Fiskalni podaci", 'Y', "Fiskalni podaci u kasi");
          // Record times are seconds from 2000-01-01 UTC turned into milliseconds, so formatting
          // in GMT prints them exactly as decoded.
          sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
          runner = new MainThread();

          this.setLayout(new BorderLayout(10,10));

          buttonPanel = new JPanel();
          buttonPanel.setPreferredSize(new Dimension(187,400));
          // One column of equal-height rows with 10 pixel gaps; components appear top to bottom in
          // the order they are added below.
          buttonPanel.setLayout(new GridLayout(11,1,10,10));
          buttonPanel.setIgnoreRepaint(true);
          buttonPanel.setBackground(HCPColors.getColorM2st());
          buttonPanel.setBorder(
        		  new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));

          ImageIcon slikaMem = new ImageIcon("images/mem.png");
          ImageIcon slikaPrint = new ImageIcon("images/print.png");
          ImageIcon slikaComp = new ImageIcon("images/ComputerSmall.png");


          // Each button only sets an action command; actionPerformed turns that command into a
          // MainThread job code.
          readReset = new HCPPopButton("citaj resete");
          readReset.setHorizontalAlignment(SwingConstants.LEFT);
          readReset.addActionListener(this);
          readReset.setActionCommand("RESET");
          readReset.setIcon(slikaMem);
          
          readTax = new HCPPopButton("citaj porez");
          readTax.setHorizontalAlignment(SwingConstants.LEFT);
          readTax.addActionListener(this);
          readTax.setActionCommand("TAX");
          readTax.setIcon(slikaMem);
          
          readDaily = new HCPPopButton("citaj dnevne");
          readDaily.setHorizontalAlignment(SwingConstants.LEFT);
          readDaily.addActionListener(this);
          readDaily.setActionCommand("DAILY");
          readDaily.setIcon(slikaMem);
          
          readDepartureClosure = new HCPPopButton("read all departure closures");
          readDepartureClosure.setHorizontalAlignment(SwingConstants.LEFT);
          readDepartureClosure.addActionListener(this);
          readDepartureClosure.setActionCommand("DEPARTURE");
          readDepartureClosure.setIcon(slikaMem);
          
          readLastDeparture = new HCPPopButton("read last departure closure");
          readLastDeparture.setHorizontalAlignment(SwingConstants.LEFT);
          readLastDeparture.addActionListener(this);
          readLastDeparture.setActionCommand("LDC");
          readLastDeparture.setIcon(slikaMem);
          
          readDepartureRange = new HCPPopButton("read departure closure range");
          readDepartureRange.setHorizontalAlignment(SwingConstants.LEFT);
          readDepartureRange.addActionListener(this);
          readDepartureRange.setActionCommand("RANGE");
          readDepartureRange.setIcon(slikaMem);
          
          readDeparturesFromFile = new HCPPopButton("read departures from file");
          readDeparturesFromFile.setHorizontalAlignment(SwingConstants.LEFT);
          readDeparturesFromFile.addActionListener(this);
          readDeparturesFromFile.setActionCommand("RFF");
          readDeparturesFromFile.setIcon(slikaComp);

          buttonPanel.add(readReset);
          buttonPanel.add(readTax);
          buttonPanel.add(readDaily);
          
          // Empty label used as a spacer row between the read buttons and the date pickers.
          buttonPanel.add(new JLabel());

          odTest = new JCalendarCombo();
          buttonPanel.add(new HCPLabel("od datuma"));
          buttonPanel.add(odTest);

          doTest = new JCalendarCombo();
          buttonPanel.add(new HCPLabel("do datuma"));
          buttonPanel.add(doTest);
          //check
          printCash = new HCPCheckBox("Stampaj na kasi");
          buttonPanel.add(printCash);

          testPeriodical = new HCPPopButton("periodicni izvestaj");
          testPeriodical.setIcon(slikaPrint);
          testPeriodical.addActionListener(this);
          testPeriodical.setActionCommand("TEST_PERIODICNI");
          buttonPanel.add(testPeriodical);

          add(buttonPanel, BorderLayout.WEST);

          text = new JTextArea();
          text.setFont(GlavniFrame.font);
          text.setEditable(false);

          // Scroll bars appear only when the report text is wider or taller than the visible area.
          JScrollPane scr = new JScrollPane(text, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          scr.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
          add(scr, BorderLayout.CENTER);
         }

    /**
     * Maps the action command, ignoring case, to a job code; setJob throws when a job is still
     * running and that message is shown in an error dialog, while commands matched by no branch do
     * nothing.
     */
    public void actionPerformed(ActionEvent e)
            {
         String s = e.getActionCommand();
         try
                  {
               if (s.equalsIgnoreCase("RESET"))
                       {
                    runner.setJob(MainThread.READ_RESET);
                   }
               else if (s.equalsIgnoreCase("TAX"))
                       {
                    runner.setJob(MainThread.READ_TAX);
                   }
               else if (s.equalsIgnoreCase("DAILY"))
                       {
                    runner.setJob(MainThread.READ_DAILY);
                   }
               else if (s.equalsIgnoreCase("TEST_PERIODICNI"))
                       {
                    runner.setJob(MainThread.TEST_PERIODICNI);
                   }
              }
         catch (Exception e1)
                  {
               JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
              }
        }


    /**
     * Worker that turns job codes into reading work: setJob stores a code and notifies, getJob
     * waits until a code is present, and run executes it, then sets the code back to 0 so the next
     * job can be accepted.
     */
    private class MainThread extends Thread
            {

         public static final byte READ_DAILY = 1;
         public static final byte READ_RESET = 2;
         public static final byte READ_TAX = 3;
         public static final byte TEST_PERIODICNI = 4;

         /**
          * 0 means idle; any other value is a job that is pending or still running.
          */
         private int job = 0;

         public MainThread()
                 {
              start();
             }

         /**
          * Holds both this thread's monitor and the main frame's monitor while it checks and sets
          * the job, so a second click before the current job ends gets the "busy" exception
          * instead of replacing the job.
          */
         public synchronized void setJob(int j) throws Exception
                 {
              synchronized(GlavniFrame.getInstance())
                      {
                   if (job != 0)
                           {
                        throw new Exception("Program je zauzet!");
                       }
                   job = j;
                   notify();
                  }
             }

         /**
          * wait releases the monitor so setJob can get in; the 100 ms timeout means the field is
          * checked again even if a notify is missed, and interrupts are ignored so the loop only
          * ends once a job is set.
          */
         public synchronized int getJob()
                 {
              while (job == 0)
                      {
                   try
                           {
                        this.wait(100);
                       }
                   catch (InterruptedException ie)
                           {
                       }
                  }
              return job;
             }

         public void run()
                 {
              while(true)
                      {
                   // The returned value is not used; the switch below reads the job field, which
                   // stays set until the end of this round.
                   getJob();
                   try
                           {
                        text.setText("");
                        switch(job)
                                {
                             case MainThread.READ_DAILY:
                                  citajDnevne();
                                break;
                             case MainThread.READ_RESET:
                                  citajResete();
                                break;
                             case MainThread.READ_TAX:
                                  citajPorez();
                                break;
                             case MainThread.TEST_PERIODICNI:
                                  testPeriodical();
                                break;
                            }
                       }
                   catch (Exception e)
                           {
                        // Any failure in a job is shown in a dialog and the loop goes on to wait
                        // for the next job, so the thread never ends because of a bad read.
                        JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
                       }
                   // Resetting only after the job has finished keeps setJob refusing new jobs for
                   // the whole run.
                   job = 0;
                  }
             }
        } ; //end MainThread

    /**
     * Same paging as citajPorez, but it sends command 0x4C starting from the fixed address 0x8C00
     * and then prints the tax table to the text area.
     */
    public void readDepTax() throws Exception{
    	ProcessingDialog pd = ProcessingDialog.getInstance();
        pd.setTitle("Working...");
        pd.setInstanceVisible(true);
        int len;
        boolean loop = true;
        int start = 0x8C00;
        Command instance, outComm;
        vecTax.removeAllElements();
        int ppp = 4;
        try
        {
	        while (loop)
	        {
	             // The same shared Command object is reused for every request, so it is reset
	             // before the command and address are set.
	             instance = Command.bigInstance;
	             instance.reset();
	             instance.setCmd(0x4C);
	             instance.addInt(start);
	
	             PortSerial port = PortSerial.getInstance();
	             port.sendFrame(instance);
	             outComm = port.receiveFrame();
	
	             // The first byte of the reply is taken as a status code; it is passed to
	             // CommandsErrors only when the reply command is neither the sent command nor 0x80
	             // and that byte is non-zero.
	             int e = (outComm.getArray()[0] & 0xFF);
	             int command = outComm.getCmd();
	
	             if (command != 0x4C && command != 0x80 && e != 0x00)
	             {
	              CommandsErrors.instanceMain.setError(e);
	             }
	             len = outComm.getLength();
	             // Records are cut from offset ppp onward; a record made only of 0xFF bytes ends
	             // both this loop and the outer one.
	             for (int i = 0; i < (len / 26); i++)
	             {
	                 TaxObj obj = new TaxObj();
	                 System.arraycopy(outComm.getArray(), ppp, obj.dataArrey, 0, TAX_SIZE);
	                 if (isEmptyArray(obj.dataArrey))
	                 {
	                     loop = false;
	                     break;
	                 }
	                 vecTax.addElement(obj);
	
	                 ppp += TAX_SIZE;
	             }
	             // Advances past the last record read, including any skipped leading bytes. With
	             // 26-byte records the address can stop 2 bytes past a 4-byte boundary. For
	             // example, 0x800 + 26 = 0x81A leaves a remainder of 2, so the read address is
	             // pulled back 2 bytes and the data starts at offset 6 instead of 4.
	             start += ppp - 4;
	             ppp = 4;
	             // keep the read address 4-byte aligned and skip the 2 extra leading bytes
	             if (start % 4 != 0)
	             {
	                 start -= 2;
	                 ppp = 6;
	             }
	        }
        }
        finally
        {
            pd.setInstanceVisible(false);
        }
        // ispisuvanje na tabela za porez
        for (int i = 0; i < vecTax.size(); i++)
        {
            TaxObj pom = (TaxObj)vecTax.elementAt(i);
            Date d = new Date(pom.getTime());
            text.append("r.b. " + (i + 1) + "\r\n");
            text.append("   " + sdf.format(d) + "\r\n");
            for (int j = 0; j < FiscallObjects.poreskeStope.length; j++)
            {
         	   text.append("          " + FiscallObjects.poreskeStope[j].opis + ":\t");
         	   text.append(pom.getTax(4+ j*2) != 0 ? df.format((pom.getTax(4+ j*2)) / 100.0) : "*.**");
         	   text.append("\r\n");
            }

        }
    	
    }

    /**
     * Builds the periodical report: checks the dates, rereads all three tables, turns the picker
     * dates into time bounds, optionally asks the register to print, trims vecDaily, vecTax and
     * vecReset to the range and then calls PeriodicalDialog.calculate.
     */
    public void testPeriodical() throws Exception
            {
    	
    	 // Equal start and end dates pass, which gives a one-day range.
    	 if (odTest.getDate().getTime() > doTest.getDate().getTime()) 
         {
               throw new Exception("Nepravilan odabir datuma.");
         }
    	
    	//ova se ucitate od podatocnata
         readAllData();

         Calendar calOd = Calendar.getInstance();
         // Adding 12 hours before setting the clock keeps the picker's day whenever its value is
         // within 12 hours either side of that day's local midnight; seconds and milliseconds keep
         // the picker's values, and one extra hour is added to the result.
         calOd.setTimeInMillis(odTest.getDate().getTime() + 12 * 3600 *1000);
         calOd.set(Calendar.HOUR_OF_DAY,0);
         calOd.set(Calendar.MINUTE,1);
         long timeOd = calOd.getTimeInMillis()+3600000;
         
         Calendar calDo = Calendar.getInstance();
         // The end bound uses the same 12-hour step and becomes 23:59 of the end day in the
         // default zone, plus one hour.
         calDo.setTimeInMillis(doTest.getDate().getTime() + 12 * 3600 *1000);
         calDo.set(Calendar.HOUR_OF_DAY,23);
         calDo.set(Calendar.MINUTE,59);
         long timeDo = calDo.getTimeInMillis()+3600000;

         // Optionally asks the register to print its own report too. The dates sent are the picker
         // times in milliseconds from 2000-01-01 UTC.
         if(printCash.isSelected())
      		{
	      		 // Uses the small shared Command rather than bigInstance; receiveFrame fills that
	      		 // same object, which is why the status is read back from Command.instance.
	      		 Command instance = Command.instance;
	      		 instance.reset();
	      		 instance.setCmd(0x5A);
	      		 
	      		 instance.addLong(odTest.getDate().getTime() - 946684800000l);
	      		 instance.addLong(doTest.getDate().getTime() - 946684800000l);
	      		 
	      		 PortSerial.getInstance().sendFrame(instance);
	      		 PortSerial.getInstance().receiveFrame(instance);
	      		 
	      		 int e = Command.instance.getArray()[0] & 0xFF;
	      		 int command = Command.instance.getCmd();
	      		 if (command != 0x5A && command != 0x80 && e != 0x00)
	      		 {
		      	   CommandsErrors.instanceMain.setError(e);
	      		 }
      		}
         // Walks vecDaily from newest to oldest. Records after timeDo are removed until the first
         // one at or before it, whose time becomes the new timeDo. Records are then kept until the
         // first one before timeOd; its time becomes the new timeOd and it and all older records
         // are removed. Example with times d1<d2<d3<d4 and a range around d2..d3: d4 is removed,
         // timeDo becomes d3, d3 and d2 stay, and timeOd becomes d1 before d1 is removed.
         boolean doChanged = false;
         boolean odSeted = false;

         int i = vecDaily.size();
         while (--i >= 0)
         {
             DailyObj dob = (DailyObj)vecDaily.elementAt(i);
             long dt = dob.getTime();
             if (doChanged == false)
             {
                 if (dt > timeDo)
                 {
                     vecDaily.removeElementAt(i);
                     continue;
                 }
                 doChanged = true;
                 timeDo = dt;
             }
             if (odSeted == false && dt < timeOd)
             {
                 odSeted = true;
                 dob = (DailyObj)vecDaily.elementAt(i);
                 timeOd = dob.getTime();
             }
             else if (odSeted == false)
             {
                 // Records inside the range are skipped here so they are not removed.
                 continue;
             }
             if (odSeted == true)
             vecDaily.removeElementAt(i);
         }

         // Collects tax indices to drop, newest first: every record after timeDo and every record
         // before timeOd except the newest of those, which stays as the starting state. For times
         // t0..t4 with t4 after timeDo and t0, t1 before timeOd, the list is [4, 0] and t1, t2 and
         // t3 remain.
         Vector tmpVec = new Vector();
         boolean mark = true;

         int j = vecTax.size();
         while (--j >= 0)
         {
             TaxObj tob = (TaxObj)vecTax.elementAt(j);
             long dt = tob.getTime();
             if (dt > timeDo)
             {
                 tmpVec.add(new Integer((int)j));
             }
             if (dt < timeOd)
             {
                 if (mark)
                 {
                     mark = false;
                     continue;
                 }
                 tmpVec.add(new Integer((int)j));
             }
         }
         // The indices were collected in descending order, so removing them in list order never
         // shifts an index that is still to be removed.
         for (int j1 = 0; j1 < tmpVec.size(); j1++)
         {
             vecTax.removeElementAt(((Integer)tmpVec.get(j1)).intValue());
         }

         // Reset records are kept only when both adjusted bounds include them; a time equal to
         // either bound is kept.
         j = vecReset.size();

         while (--j >= 0)
         {
             ResetObj rob = (ResetObj)vecReset.elementAt(j);
             long dt = rob.getTime();
             if (dt < timeOd || dt > timeDo)
             {
                 vecReset.removeElementAt(j);
             }
         }

         // Local formatter that hides the static one; it uses the default time zone and a
         // day-month-year form for the strings passed to calculate.
         SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
         PeriodicalDialog rd = new PeriodicalDialog();

         rd.calculate(sdf.format(new Date(odTest.getDate().getTime())), sdf.format(new Date(doTest.getDate().getTime())));

        }

    /**
     * Rereads the daily, tax and reset tables in that order into their static vectors without
     * writing any text; the processing dialog is hidden in finally, even when a read throws.
     */
    public void readAllData() throws Exception
            {
         ProcessingDialog pd = ProcessingDialog.getInstance();
         pd.setTitle("Working...");
         pd.setInstanceVisible(true);
         int len;
         boolean loop = true;
         int start = dailyStartAddress;
         Command instance, outComm;
         vecDaily.removeAllElements();
         // Counts only records that pass isValidDaily, so the numbers given to DailyObj run
         // without gaps.
         int numDaily = 1;
         try
         	{
             while (loop)
             {
                  instance = Command.bigInstance;
                  instance.reset();
                  instance.setCmd(8);
                  instance.addInt(start);

                  PortSerial port = PortSerial.getInstance();
                  port.sendFrame(instance);
                  outComm = port.receiveFrame();

                  int e = (outComm.getArray()[0] & 0xFF);
                  int command = outComm.getCmd();

                  if (command != 8 && command != 0x80 && e != 0x00)
                  {
                   CommandsErrors.instanceMain.setError(e);
                  }
                  len = outComm.getLength();

                  int ppp = 4;

                  for (int i = 0; i < (len / DAILY_SIZE); i++)
                  {
                      DailyObj obj = new DailyObj(numDaily);
                      System.arraycopy(outComm.getArray(), ppp, obj.dataArrey, 0, DAILY_SIZE);

                      if (isEmptyArray(obj.dataArrey))
                      {
                          loop = false;
                          break;
                      }
                      // Records whose first byte fails isValidDaily are skipped but still use up
                      // their 64 bytes of the reply.
                      if (isValidDaily(obj.dataArrey[0]))
                      {
                          vecDaily.addElement(obj);
                          numDaily++;
                      }
                      ppp += DAILY_SIZE;
                  }

                  // Moves on by whole records as the reply length allows; for example a length of
                  // 200 gives 3 records and moves the address by 192 bytes.
                  start += (len / DAILY_SIZE) * DAILY_SIZE;
              }
         	
            start = taxStartAddress;
            loop = true;
            vecTax.removeAllElements();
            // Where the records start in a reply: 4, or 6 after an unaligned step.
            int pppTax = 4;
            while (loop)
            {
                 instance = Command.bigInstance;
                 instance.reset();
                 instance.setCmd(8);
                 instance.addInt(start);

                 PortSerial port = PortSerial.getInstance();
                 port.sendFrame(instance);
                 outComm = port.receiveFrame();

                 int e = (outComm.getArray()[0] & 0xFF);
                 int command = outComm.getCmd();

                 if (command != 8 && command != 0x80 && e != 0x00)
                 {
                  CommandsErrors.instanceMain.setError(e);
                 }
                 len = outComm.getLength();
                 for (int i = 0; i < (len / TAX_SIZE); i++)
                 {
                     TaxObj obj = new TaxObj();
                     System.arraycopy(outComm.getArray(), pppTax, obj.dataArrey, 0, TAX_SIZE);
                     if (isEmptyArray(obj.dataArrey))
                     {
                         loop = false;
                         break;
                     }
                     vecTax.addElement(obj);

                     pppTax += TAX_SIZE;
                 }
                 // Two rounds of 9 records: 0x800 + 234 = 0x8EA is unaligned, so the next read is
                 // at 0x8E8 from offset 6; that round ends at 240, adding 236 gives 0x9D4, which
                 // is aligned, so the offset is back to 4.
                 start += pppTax - 4;
                 pppTax = 4;
                 // keep the read address 4-byte aligned and skip the 2 extra leading bytes
                 if (start % 4 != 0)
                 {
                     start -= 2;
                     pppTax = 6;
                 }
            }
            start = resetStartAddress;
            loop = true;
            vecReset.removeAllElements();

            while (loop)
            {
                 instance = Command.bigInstance;
                 instance.reset();
                 instance.setCmd(8);
                 instance.addInt(start);

                 PortSerial port = PortSerial.getInstance();
                 port.sendFrame(instance);
                 outComm = port.receiveFrame();

                 int e = (outComm.getArray()[0] & 0xFF);
                 int command = outComm.getCmd();

                 if (command != 8 && command != 0x80 && e != 0x00)
                 {
                  CommandsErrors.instanceMain.setError(e);
                 }
                 len = outComm.getLength();
                 // The reset table is paged like the daily table: the offset is always 4 and the
                 // address moves by whole records.
                 int ppp = 4;
                 for (int i = 0; i < (len / RESET_SIZE); i++)
                 {
                     ResetObj obj = new ResetObj();
                     System.arraycopy(outComm.getArray(), ppp, obj.dataArrey, 0, RESET_SIZE);
                     if (isEmptyArray(obj.dataArrey))
                     {
                         loop = false;
                         break;
                     }
                     vecReset.addElement(obj);
                     ppp += RESET_SIZE;
                 }
                 start += (len / RESET_SIZE) * RESET_SIZE;
            }

         	}
         finally
         	{
         	 pd.setInstanceVisible(false);
         	}
        }

    /**
     * Reads the daily table as readAllData does, then lists each valid record with its number,
     * bill number and time, followed by one sold amount per tax rate.
     */
    public void citajDnevne() throws Exception
    	{
         ProcessingDialog pd = ProcessingDialog.getInstance();
         pd.setTitle("Working...");
         pd.setInstanceVisible(true);
         int len;
         boolean loop = true;
         int start = dailyStartAddress;
         Command instance, outComm;
         vecDaily.removeAllElements();
         int numDaily = 1;
         try
         	{
             while (loop)
                 {
                  instance = Command.bigInstance;
                  instance.reset();
                  instance.setCmd(8);
                  instance.addInt(start);

                  PortSerial port = PortSerial.getInstance();
                  port.sendFrame(instance);
                  outComm = port.receiveFrame();

                  int e = (outComm.getArray()[0] & 0xFF);
                  int command = outComm.getCmd();

                  if (command != 8 && command != 0x80 && e != 0x00)
                  {
                   CommandsErrors.instanceMain.setError(e);
                  }
                  len = outComm.getLength();

                  int ppp = 4;

                  for (int i = 0; i < (len / DAILY_SIZE); i++)
                  {
                      DailyObj obj = new DailyObj(numDaily);
                      System.arraycopy(outComm.getArray(), ppp, obj.dataArrey, 0, DAILY_SIZE);

                      if (isEmptyArray(obj.dataArrey))
                      {
                          loop = false;
                          break;
                      }
                      if (isValidDaily(obj.dataArrey[0]))
                      {
                          vecDaily.addElement(obj);
                          numDaily++;
                      }
                      ppp += DAILY_SIZE;
                  }

                  start += (len / DAILY_SIZE) * DAILY_SIZE;
                 }
         	}
         finally
         	{
         	 pd.setInstanceVisible(false);
         	}
         	
         //ispisuvanje na tabela za dnevni
         for (int i = 0; i < vecDaily.size(); i++)
         {
             DailyObj pom = (DailyObj)vecDaily.elementAt(i);
             Date d = new Date(pom.getTime());
             text.append("r.b. " + pom.getNum() + " :: " + pom.getBillNum() + "\r\n");
             text.append("   " + sdf.format(d) + "\r\n");
             for (int j = 0; j < FiscallObjects.poreskeStope.length; j++)
             {
            	 text.append("          " + FiscallObjects.poreskeStope[j].opis + ":\t");
            	 // Each tax rate has a 6-byte amount at offset 6 + 6j, so rate 0 is at 6 and rate
            	 // 1 at 12; getSold returns it in hundredths.
            	 text.append(df.format((pom.getSold(6 + j * 6)) / 100.0) + "\r\n");
             }
         }
    }

    /**
     * Reads the tax table with the 4-or-6 offset paging and lists each record's time and per-rate
     * values like readDepTax.
     */
    public void citajPorez() throws Exception
        {
         ProcessingDialog pd = ProcessingDialog.getInstance();
         pd.setTitle("Working...");
         pd.setInstanceVisible(true);
         int len;
         boolean loop = true;
         int start = taxStartAddress;
         Command instance, outComm;
         vecTax.removeAllElements();

         int ppp = 4;
         try
         {

             while (loop)
             {
                  instance = Command.bigInstance;
                  instance.reset();
                  instance.setCmd(8);
                  instance.addInt(start);

                  PortSerial port = PortSerial.getInstance();
                  port.sendFrame(instance);
                  outComm = port.receiveFrame();

                  int e = (outComm.getArray()[0] & 0xFF);
                  int command = outComm.getCmd();

                  if (command != 8 && command != 0x80 && e != 0x00)
                  {
                   CommandsErrors.instanceMain.setError(e);
                  }
                  len = outComm.getLength();
                  for (int i = 0; i < (len / TAX_SIZE); i++)
                  {
                      TaxObj obj = new TaxObj();
                      System.arraycopy(outComm.getArray(), ppp, obj.dataArrey, 0, TAX_SIZE);
                      if (isEmptyArray(obj.dataArrey))
                      {
                          loop = false;
                          break;
                      }
                      vecTax.addElement(obj);

                      ppp += TAX_SIZE;
                  }
                  // the next record follows the last one read, past any skipped leading bytes
                  start += ppp - 4;
                  ppp = 4;
                  // keep the read address 4-byte aligned and skip the 2 extra leading bytes
                  if (start % 4 != 0)
                  {
                      start -= 2;
                      ppp = 6;
                  }
             }
         }
         finally
         {
             pd.setInstanceVisible(false);
         }
         // ispisuvanje na tabela za porez
         for (int i = 0; i < vecTax.size(); i++)
         {
             TaxObj pom = (TaxObj)vecTax.elementAt(i);
             Date d = new Date(pom.getTime());
             text.append("r.b. " + (i + 1) + "\r\n");
             text.append("   " + sdf.format(d) + "\r\n");
             for (int j = 0; j < FiscallObjects.poreskeStope.length; j++)
             {
            	 text.append("          " + FiscallObjects.poreskeStope[j].opis + ":\t");
            	 text.append(pom.getTax(4+ j*2) != 0 ? df.format((pom.getTax(4+ j*2)) / 100.0) : "*.**");
            	 text.append("\r\n");
             }

         }
        }

    /**
     * Reads the reset table and prints one line per record: its number from 1, type P when byte 3
     * equals 1 and C for any other value, and its time.
     */
    public void citajResete() throws Exception
        {
         ProcessingDialog pd = ProcessingDialog.getInstance();
         pd.setTitle("Working...");
         pd.setInstanceVisible(true);
         int len;
         boolean loop = true;
         int start = resetStartAddress;
         Command instance, outComm;
         vecReset.removeAllElements();
         try
         {
             while (loop)
             {
                  instance = Command.bigInstance;
                  instance.reset();
                  instance.setCmd(8);
                  instance.addInt(start);

                  PortSerial port = PortSerial.getInstance();
                  port.sendFrame(instance);
                  outComm = port.receiveFrame();

                  int e = (outComm.getArray()[0] & 0xFF);
                  int command = outComm.getCmd();

                  if (command != 8 && command != 0x80 && e != 0x00)
                  {
                   CommandsErrors.instanceMain.setError(e);
                  }
                  len = outComm.getLength();
                  int ppp = 4;
                  for (int i = 0; i < (len / RESET_SIZE); i++)
                  {
                      ResetObj obj = new ResetObj();
                      System.arraycopy(outComm.getArray(), ppp, obj.dataArrey, 0, RESET_SIZE);
                      if (isEmptyArray(obj.dataArrey))
                      {
                          loop = false;
                          break;
                      }
                      vecReset.addElement(obj);
                      ppp += RESET_SIZE;
                  }
                  start += (len / RESET_SIZE) * RESET_SIZE;
             }
         }
         finally
         {
             pd.setInstanceVisible(false);
         }
         
         for (int i = 0; i < vecReset.size(); i++)
         {
             ResetObj pom = (ResetObj)vecReset.elementAt(i);
             char c = (pom.getType() == 1 ? 'P' : 'C');
             text.append("r.b. " + (i + 1) + "\t");
             text.append("type " + c);
             Date d = new Date(pom.getTime());
             text.append("\t" + sdf.format(d) + "\r\n");
         }
        }

    /**
     * True when every byte equals 0xFF (-1 as a signed byte); a zero-length array also counts as
     * empty. Every reading loop uses this as its end-of-table marker.
     */
    private boolean isEmptyArray(byte[] b)
            {
         boolean isEmpty = true;
         for (int i = 0; i < b.length; i++)
                 {
              if (b[i] != -1)
                      {
                   isEmpty = false;
                   break;
                  }
             }
         return isEmpty;
        }

    /**
     * View over one 268-byte departure record: little-endian fields at fixed offsets, with time
     * fields in seconds from 2000 converted to milliseconds; the append methods write into the
     * panel's text area.
     */
    public class DepartureObj{
    	
    	private int num;
    	
    	public DepartureObj(int num)
            {
         this.num = num;
        }
    	
    	private byte[] dataArrey = new byte[DEP_SIZE];
    	
    	 public int getNum()
         {
          return num;
         }
    	 
    	 /**
    	  * Joins lenght bytes from offset, lowest byte first, so 0x34 then 0x12 gives 0x1234; a
    	  * 4-byte value with its top byte at 0x80 or above comes out negative in the int.
    	  */
    	 public int getInt(int offset, int lenght)
         {
    		int serNum = 0;
			
			for(int i=offset; i<offset+lenght; i++){
			int t = dataArrey[i] & 0xff;
			serNum |= (t<<((i-offset)*8));
			}
			
			return serNum;
         }
    	
    	 public int getSerialNumber()
         {
    		 // Three bytes at offsets 4 to 6, after the 4-byte last ticket number at offset 0.
    		 return getInt(4, 3);
         }
    	 
    	 public int getLastSoldTicket()
         {
          return getInt(0, 4);
         }
    	 
         public int getNumOfIdCards()
         {
          return getInt(173, 4);
         }
         
         
         public long getRealDepartureTime()
         {
          long time = getInt(177, 4);
          
          time *= 1000;
          time += 946684800000L;
          return time;
        }
         
         public String getEnteredDepartureTime()
         {
           // The 2-byte value is shown as hex digits padded to four and split into hours and
           // minutes, so 0x0930 becomes "0930" and then "09:30".
           String s = Integer.toHexString(getInt(181, 2));
           
           while (s.length() < 4)
               s = '0' +s; 

           s = s.substring(0, 2) + ':' + s.substring(2, 4);
           return s;
        }
         public int getLineNumber()
         {
        	 return getInt(183, 2);
         }
         
         public int getDriverId()
         {
        	 return getInt(185, 3);
         }
         
         public long getExecTime()
         {
        	 long time = getInt(188, 4);
        	 
        	 time *= 1000;
             time += 946684800000L;
             return time;
         }
         
         public long getPriceListTime()
         {
         
        	 long time = getInt(258, 4);
             
         	 time *= 1000;
             time += 946684800000L;
             return time;
         }
         
         
         public long getVatTableTime()
         {
           
        	 long time = getInt(262, 4);
             
           	 time *= 1000;
           	 time += 946684800000L;
           	 return time;
         }
         
         public int getFlags()
         {
           
        	 return getInt(266, 2);
         }
         
        
         /**
          * One line per tax rate j: TF is 4 bytes at 8 + 4j and SF is 3 bytes at 62 + 3j, both in
          * hundredths, with counts TN at 44 + 2j and SN at 89 + 2j; a zero amount is written as
          * the literal "0,00" instead of going through df.
          */
         public void appendVatsToText()
         {
        	 int pom = 0;
        	 for (int j = 0; j < FiscallObjects.poreskeStope.length; j++)
             {
            	 text.append("          " + FiscallObjects.poreskeStope[j].opis + ":");
            	 
            	 pom = getInt(8 + j*4 , 4);
            	 text.append( "\tTF: "+(pom != 0 ? df.format(pom/100.0) : "0,00"));
            	 text.append( "  TN: "+(getInt(44 + j*2, 2)));
            	 
            	 
            	 pom = getInt(62 + j*3, 3);
            	 text.append( "\tSF: "+(pom != 0 ? df.format(pom/100.0) : "0,00"));
            	 text.append( "  SN: "+(getInt(89 + j*2, 2)));

              
            	 text.append("\r\n");
             }

         }
         
         public void appendTarifsToText()
         {
        	 
        	 // 0xB gives 11 rows, j from 0 to 10: TF at 107 + 4j ends at byte 150 just before TN
        	 // at 151 + 2j, which ends at 172; TRF at 192 + 4j ends at 235 just before TRN at 236
        	 // + 2j, which ends at 257, before the price list time at 258.
        	 for (int j = 0; j < 0xB; j++)
             {
            	 text.append("          T "+j  + ":");
            	 
            	 int pom = getInt(107 + j*4 , 4);
            	 
                 text.append( "\tTF: "+(pom != 0 ? df.format(pom/100.0) : "0,00"));
                 text.append( "  TN: "+(getInt(151 + j*2, 2)));
            	
                 pom = getInt(192 + j*4 , 4);
                 
                 text.append( "\tTRF: "+(pom != 0 ? df.format(pom/100.0) : "0,00"));
            	 text.append( "  TRN: "+(getInt(236 + j*2, 2)));
            	  
             
            	 text.append("\r\n");
             }

         }
        }

    /**
     * Accepts a daily record only when both lowest bits of its first byte are 0; for example 0x04
     * passes while 0x05 and 0x06 do not.
     */
    private boolean isValidDaily(byte b)
            {
         if ((b & 0x03) != 0) return false;
         return true;
        }

    /**
     * One 64-byte daily record plus the sequence number it was given when read; DAILY_SIZE fixes
     * the array length the reading loops copy into.
     */
    public class DailyObj
            {
         int num; //redni broj
         public DailyObj(int num)
                 {
              this.num = num;
             }

         byte[] dataArrey = new byte[DAILY_SIZE];

         public int getNum()
                 {
              return num;
             }
//2 bytes of the bill number
         public int getBillNum()
                 {
              // Little-endian over bytes 0x3C and 0x3D, so 0x10 then 0x27 gives 0x2710 = 10000.
              int time = 0;
              for (int i = 0x3C; i < 0x3E; i++)
                      {
                   int t = dataArrey[i] & 0xFF;
                   time |= (t << ((i - 0x3C) * 8));
                  }

              return time;
             }
         /**
          * Seconds since 2000 stored little-endian in bytes 2 to 5, multiplied by 1000 and shifted
          * by the 2000 epoch offset to Java milliseconds.
          */
         public long getTime()
                 {
              long time = 0;
              for (int i = 2; i < 6; i++)
                      {
                   int t = (int)dataArrey[i] & 0xFF;
                   time |= ((long)(t << ((i - 2) * 8)));
                  }
              time *= 1000;
              time += 946684800000L;
              return time;
             }
         /**
          * Amounts are stored bit-inverted: six bytes are joined lowest first, all bits are
          * flipped and the result is masked to 48 bits. All 0xFF bytes give 0, and FE followed by
          * five FF bytes gives 1.
          */
         public long getSold(int start)
                 {
              long sold = 0;
              for (int i = start; i < start + 6; i++)
                      {
                   long t = (long)dataArrey[i] & 0xFF;
                   sold |= (t << ((i - start) * 8));
                  }

              sold ^= 0xFFFFFFFFFFFFFFFFl;
              sold &= 0xFFFFFFFFFFFFl;
              return sold;
             }
        }

    /**
     * One 8-byte reset record: type in byte 3 and time in seconds since 2000 in bytes 4 to 7,
     * lowest byte first.
     */
    public class ResetObj
            {

         byte[] dataArrey = new byte[RESET_SIZE];
         public byte getType()
                 {
              return dataArrey[3];
             }
         public long getTime()
                 {
              long time = 0;
              for (int i = 4; i < 8; i++)
                      {
                   int t = (int)dataArrey[i] & 0xFF;
                   time |= ((long)(t << ((i - 4) * 8)));
                  }
              time *= 1000;
              time += 946684800000L;
              return time;
             }

        }

    /**
     * One 26-byte tax record: time in seconds since 2000 in bytes 0 to 3, then 2-byte values from
     * offset 4 read by getTax.
     */
    public class TaxObj
            {

         byte[] dataArrey = new byte[TAX_SIZE];

         public long getTime()
                 {
              long time = 0;
              for (int i = 0; i < 4; i++)
                      {
                   int t = (int)dataArrey[i] & 0xFF;
                   time |= ((long)(t << ((i) * 8)));
                  }
              time *= 1000;
              time += 946684800000L;
              return time;
             }
         public long getTax(int start)
                 {
              long sold = 0;
              for (int i = start; i < start + 2; i++)
                      {
                   long t = dataArrey[i] & 0xFF;
                   sold |= (t << ((i - start) * 8));
                  }
              // A value of 0xFFFF is returned as 0, so an unwritten slot reads the same as a zero
              // one; for example 0x39 then 0x30 gives 12345.
              sold &= 0xFFFF;
              
              return sold == 0xFFFF ? 0 : sold;
             }
        }

}
