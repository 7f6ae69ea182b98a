/*
 * Builds the advertisement screen, with a table, a helper table, a scrolling help text and two
 * rows of buttons, and drives picture, header and advertisement commands to a cash register over
 * the serial port. Button clicks never talk to the device directly: actionPerformed hands a job
 * code to the single ToolsThread worker, which runs one job at a time and shows any exception as
 * an error dialog. Each device exchange resets the shared Command.instance, sends it as a frame,
 * reads the reply back into the same object, and then checks the reply command and status byte. A
 * picture is loaded by setPic into bi and later streamed row by row by sendPic, which clears bi on
 * success.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPfileChooser;
import gui.HelpLabel;
import gui.ProcessingDialog;
import gui.SavePanel;

import hcp.bmpParser.BmpFileToObject;
import hcp.bmpParser.BmpImage;
import hcp.bmpParser.ImageError;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.Settings;
import objects.lang.LanguageStrings;

import tables.zagRekPomTable.RekPomTable;
import tables.zagRekTable.TableZagRek;

import util.comPort.PortSerial;

public final class ReklamaPanel extends RightPanel implements ActionListener {
  private SavePanel sp;

  private JPanel tp;

  /**
   * bp1 holds the set, send and reset picture buttons at the top of tp, and bp2 holds the three
   * print buttons placed further down.
   */
  private JPanel bp1,bp2;

  private HCPGreyButton sZag, sRek, printPics, setPic, sendPic, resetPic;

  /**
   * This field is static, so each constructed ReklamaPanel overwrites it with its own table, and
   * the same holds for rpt.
   */
  public static TableZagRek t;

  public static RekPomTable rpt;

  private SpringLayout sl;

  /**
   * Holds the bitmap chosen by setPic, which sendPic then uses; null means no picture is ready,
   * and sendPic then shows the no-picture message.
   */
  private BmpImage bi;

  /**
   * This worker is started at construction, and actionPerformed gives it one job at a time.
   */
  public ToolsThread runner;

  /**
   * Lays out the panel and starts the worker; the super call adds the panel's menu button, with
   * mnemonic R, to the main frame and adds the panel as a card there.
   */
  public ReklamaPanel() {
    super(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON"), 'R', LanguageStrings.getInstance()
        .getStringByName("ADVERTISEMENT_PANEL_BUTTON_TOOLTIP"));

    setLayout(new BorderLayout(10, 10));

    sp = new SavePanel(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_LABEL"));

    // The worker thread starts inside its own constructor, so it is already polling for jobs
    // before any button exists.
    runner = new ReklamaPanel.ToolsThread();

    tp = new JPanel();
    tp.setPreferredSize(new Dimension(590, 300));
    tp.setBackground(HCPColors.getColorM2st());
    tp.setOpaque(false);

    t = new TableZagRek(false);
    t.setPreferredSize(new Dimension(410, 280));
    rpt = new RekPomTable();
    rpt.setPreferredSize(new Dimension(130, 240));
    
    // In printer mode the helper table is cut down to a 32 px high strip.
    if (GlavniFrame.PRINTER)
      rpt.setPreferredSize(new Dimension(130, 32));

    sl = new SpringLayout();

    bp1 = new JPanel();
    bp1.setOpaque(false);
    bp1.setLayout(new GridLayout(1, 3, 15, 15));
    bp1.setPreferredSize(new Dimension(590, 40));
    bp1.setIgnoreRepaint(true);
    bp1.setBackground(HCPColors.getColorM2st());
    bp1.setBorder(new EmptyBorder(5, 15, 5, 15));

    
    bp2 = new JPanel();
    bp2.setOpaque(false);
    bp2.setLayout(new GridLayout(1, 3, 15, 15));
    bp2.setPreferredSize(new Dimension(590, 40));
    bp2.setIgnoreRepaint(true);
    bp2.setBackground(HCPColors.getColorM2st());
    bp2.setBorder(new EmptyBorder(5, 15, 5, 15));
   
    
    

    // These icon paths are relative to the working directory.
    ImageIcon slikaComp = new ImageIcon("images/ComputerSmall.png");
    ImageIcon slikaCash = new ImageIcon("images/CashSmall.png");
    ImageIcon slikaPrint = new ImageIcon("images/print.png");

    setPic = new HCPGreyButton(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_SET_PICTURE"));
    setPic.setIcon(slikaComp);
    setPic.setToolTipText("");
    // The tooltip is HTML so that the three help strings show on separate lines; the keys are
    // appended in the order 0, 2, 1.
    setPic.setToolTipText(new StringBuilder().append("<html>").append(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_SET_PICTURE_TOOLTIP_0")).append("<br>").
        append(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_SET_PICTURE_TOOLTIP_2")).append("<br>").
        append(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_SET_PICTURE_TOOLTIP_1")).append("<br></html>").toString());
    setPic.addActionListener(this);
    // actionPerformed matches these action command strings, ignoring case, to choose a job.
    setPic.setActionCommand("SETPIC");

    bp1.add(setPic);

    sendPic = new HCPGreyButton(LanguageStrings.getInstance()
        .getStringByName("ADVERTISEMENT_PANEL_BUTTON_SEND_PICTURE"));
    sendPic.setToolTipText(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_SEND_PICTURE_TOOLTIP"));
    sendPic.setIcon(slikaCash);
    sendPic.addActionListener(this);
    sendPic.setActionCommand("SENDPIC");

    bp1.add(sendPic);

    resetPic = new HCPGreyButton(LanguageStrings.getInstance()
        .getStringByName("ADVERTISEMENT_PANEL_BUTTON_RESET_ALL"));
    resetPic.setToolTipText(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_RESET_ALL_TOOLTIP"));
    resetPic.setIcon(slikaCash);
    resetPic.addActionListener(this);
    resetPic.setActionCommand("RESETPIC");

    bp1.add(resetPic);

    
    printPics = new HCPGreyButton(LanguageStrings.getInstance()
        .getStringByName("ADVERTISEMENT_PANEL_BUTTON_PRINT_PICTURES"));

    printPics.setToolTipText(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_PRINT_PICTURES_TOOLTIP"));

    printPics.setIcon(slikaPrint);
    printPics.addActionListener(this);
    printPics.setActionCommand("PRINTPIC");

    bp2.add(printPics);
    
    sZag = new HCPGreyButton(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_PRINT_HEADER"));

    sZag.setToolTipText(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_PRINT_HEADER_TOOLTIP"));

    sZag.setIcon(slikaPrint);
    sZag.addActionListener(this);
    sZag.setActionCommand("SZAG");

    bp2.add(sZag);
    
    sRek = new HCPGreyButton(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_PRINT_ADVERTISEMENT"));

    sRek.setToolTipText(LanguageStrings.getInstance().getStringByName(
        "ADVERTISEMENT_PANEL_BUTTON_PRINT_ADVERTISEMENT_TOOLTIP"));

    sRek.setIcon(slikaPrint);
    sRek.addActionListener(this);
    sRek.setActionCommand("SREK");

    bp2.add(sRek);
    
    
    // The SpringLayout offsets are measured from tp's top edge: bp1 at 10 px, the table at 80 px,
    // the helper table at 100 px and bp2 at 380 px.
    tp.setLayout(sl);

    
    sl.putConstraint(SpringLayout.NORTH, bp1, 10, SpringLayout.NORTH, tp);
    sl.putConstraint(SpringLayout.WEST, bp1, 0, SpringLayout.WEST, tp);
    tp.add(bp1);
    
    sl.putConstraint(SpringLayout.NORTH, bp2, 380, SpringLayout.NORTH, tp);
    sl.putConstraint(SpringLayout.WEST, bp2, 0, SpringLayout.WEST, tp);
    tp.add(bp2);
    
    
    
    sl.putConstraint(SpringLayout.NORTH, t, 80, SpringLayout.NORTH, tp);
    sl.putConstraint(SpringLayout.WEST, t, 15, SpringLayout.WEST, tp);
    tp.add(t);

    sl.putConstraint(SpringLayout.NORTH, rpt, 100, SpringLayout.NORTH, tp);
    // The helper table is anchored 20 px right of the main table's east edge, so it moves with the
    // table's width.
    sl.putConstraint(SpringLayout.WEST, rpt, 20, SpringLayout.EAST, t);
    tp.add(rpt);
   
    add(tp, BorderLayout.WEST);
    add(sp, BorderLayout.NORTH);
    
    JPanel outerPanel=new JPanel();
    outerPanel.setLayout(new BorderLayout(10,10));
    outerPanel.setIgnoreRepaint(true);
    outerPanel.setBackground(HCPColors.getColorM2st());
    outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(
        SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
    
    outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_HELP_LABEL")),BorderLayout.NORTH);
    add(outerPanel, BorderLayout.CENTER);
    
    JPanel inPanel = new JPanel();
    inPanel.setLayout(new BorderLayout(10,10));
    inPanel.setIgnoreRepaint(true);
    inPanel.setBackground(HCPColors.getColorM2st());
    inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(
        SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
    
    
    JTextArea text = new JTextArea();
    
    text.setWrapStyleWord(true);
    text.setLineWrap(true);
    text.setEditable(false);
    text.setFont(GlavniFrame.font);   
    text.setText(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_HELP_TEXT_0"));
    
    // Help key 0 is already in the text, so the appended keys are numbered from 1.
    int i=1;
    
    // help texts are appended until the next numbered key is missing
    try{
    
    	// The loop has no break and ends only by an exception; the separator is appended before
    	// each lookup, so the one added before the failing lookup stays in the text.
    	for (;;)
    	{
    		text.append("\r\n\r\n");
    		text.append(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_HELP_TEXT_"+(i++)));  
    		
    	}
    }
    catch(Exception e)
    {
    	
    
	    // The scroll pane, its placement and the BEST_LC button disabling all run inside the catch
	    // block, which is reached once the help loop throws.
	    JScrollPane scrText = new JScrollPane(text,
	        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
	        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    inPanel.add(scrText,BorderLayout.CENTER);
	    outerPanel.add(inPanel,BorderLayout.CENTER);
	    
	    
	    // With BEST_LC set, the set, send and print picture buttons are disabled, while reset,
	    // header print and advertisement print stay active.
	    if (GlavniFrame.BEST_LC)
	    {
	      setPic.setEnabled(false);
	      sendPic.setEnabled(false);
	      printPics.setEnabled(false);
	    }
    }
  }

  /**
   * Sends command 45 with no payload. The reply is accepted when it echoes 45, carries 0x80, or
   * has a zero first status byte; any other status value is passed to CommandsErrors.
   */
  private void printPic() throws Exception {
    PortSerial serial = PortSerial.getInstance();
    Command.instance.reset();
    Command.instance.setCmd(45);
    serial.sendFrame(Command.instance);
    serial.receiveFrame(Command.instance);
    // The & 0xFF mask turns the signed status byte into 0..255, e.g. byte -1 becomes 255.
    int e = Command.instance.getArray()[0] & 0xFF;
    int command = Command.instance.getCmd();
    if (command == 45 || command == 0x80 || e == 0) return;
    CommandsErrors.instanceMain.setError(e);
  }

  /**
   * Sends command 46 with the same reply check as printPic. An exception whose message contains
   * "Time out" is swallowed, so no reply still counts as done; any other exception reaches the
   * worker's error dialog.
   */
  private void resetAll() throws Exception {
    try {
      PortSerial serial = PortSerial.getInstance();
      Command.instance.reset();
      Command.instance.setCmd(46);
      serial.sendFrame(Command.instance);
      serial.receiveFrame(Command.instance);
      int e = Command.instance.getArray()[0] & 0xFF;
      int command = Command.instance.getCmd();
      if (command == 46 || command == 0x80 || e == 0) return;
      CommandsErrors.instanceMain.setError(e);
    }
    catch (Exception e) {
      if (e.getMessage().indexOf("Time out") < 0) throw e;
    }
  }

  /**
   * Runs on the worker thread, asks for a .bmp file and parses it into bi. Cancelling leaves bi
   * unchanged. A parse failure shows the exception message and clears bi, discarding any earlier
   * picture. Success shows a confirmation.
   */
  private void setPic() {
    HCPfileChooser fc = new HCPfileChooser("bmp", this);
    File file = fc.openFile();
    if (file == null) return;
    BmpFileToObject bfto = new BmpFileToObject(file);
    if (bfto == null) return;
    try {
      bi = bfto.getImage();
    }
    catch (Exception e1) {
      JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage());
      bi = null;
      return;
    }
    if (bi != null) {
      JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings
          .getInstance().getStringByName("ADVERTISEMENT_PANEL_OK_PICTURE"));
      return;
    }
  }

  /**
   * Queries free slots, then sends one frame per pixel row, then a closing frame. It returns early
   * with the no-picture message when bi is null or has zero width, zero height or no matrix. The
   * processing dialog is hidden in finally whatever the outcome.
   */
  private void sendPic() throws Exception {
    if (bi == null) {
      JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings
          .getInstance().getStringByName("ADVERTISEMENT_PANEL_NO_PICTURE"));
      return;
    }
    int x = bi.getSizex();
    int y = bi.getSizey();
    byte[] array = bi.getMatrix();
    if (x * y == 0 || array == null) {
      JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings
          .getInstance().getStringByName("ADVERTISEMENT_PANEL_NO_PICTURE"));
      return;
    }
    boolean center = false;
    // Answering Yes pads each row on the left; any other answer, including closing the dialog,
    // places the image at byte 0.
    int r = JOptionPane.showConfirmDialog(GlavniFrame.getInstance(),
        LanguageStrings.getInstance()
            .getStringByName("ADVERTISEMENT_PANEL_CENTER"), "CENTER",
        JOptionPane.YES_NO_OPTION);
    if (r == JOptionPane.YES_OPTION) center = true;
    ProcessingDialog.getInstance().setInstanceVisible(true);
    try {
      // Sets the row width in bytes: 32 by default, 25 when the configured cash type is BEST, and
      // 48 in printer mode, which overrides BEST.
      int cash = 32;
      if (Settings.getInstance().getCash().equalsIgnoreCase("BEST"))
        cash = 25;
      
      if (GlavniFrame.PRINTER)
        cash=48;
      
      int VEL = cash;
      // ab is the row buffer sent in each frame, and ab0 is an all-ones template used to reset it
      // before each row.
      byte[] ab = new byte[VEL];
      byte[] ab0 = new byte[VEL];
      for (int i = 0; i < VEL; i++)
        ab0[i] = (byte) 0xFF;
      int pos=0;
      // Left padding for centering, e.g. a 160 px wide image is 20 bytes, so (32-20)/2 = 6 bytes
      // each side. An image wider than the row is refused with the picture size message.
      if (x / 8 > VEL) {
        ImageError ie = new ImageError();
        ie.setError(ImageError.IMAGE_SIZE_ERROR);
        throw ie;
      }
      // With the 25-byte BEST row and a 120 px wide image there are 15 image bytes, so (25-15)/2 =
      // 5 bytes of left padding.
      int pom = cash - x / 8;
      pom /= 2;
      PortSerial serial = PortSerial.getInstance();
      Command.instance.reset();
      Command.instance.setCmd(47);
      
      int cmd=47;
      
      // Printer mode uses commands 75, 73 and 74 where the register uses 47, 43 and 44 for the
      // same three steps.
      if (GlavniFrame.PRINTER)
      {
          Command.instance.setCmd(75);
          cmd=75;
      }
    
      serial.sendFrame(Command.instance);
      serial.receiveFrame(Command.instance);
      int e = Command.instance.getArray()[0] & 0xFF;
      int command = Command.instance.getCmd();
      // Unlike the other handlers, this reports the error and carries on instead of returning.
      if (command != cmd && command != 0x80 && e != 0)
        CommandsErrors.instanceMain.setError(e);
      // Byte 8 of the reply is a bit mask of free slots; zero aborts with the cash-is-full message
      // before any row is sent.
      int t = Command.instance.getArray()[8];
      if (t == 0)
        throw new Exception(LanguageStrings.getInstance().getStringByName(
            "ADVERTISEMENT_PANEL_CASH_IS_FULL"));
      // the first set bit gives the free picture slot
      int p, yy;
      // Picks the lowest set bit, e.g. mask 6 (binary 0110) gives slot 1. Byte 8 is read as a
      // signed value, but only bits 0 to 7 are tested.
      for (yy = 0; yy < 8; yy++) {
        p = 1 << yy;
        if ((t & p) != 0) break;
      }
      // Rows are read from the end of the matrix backwards: row i=0 takes the last x/8 bytes, and
      // each later row takes the bytes just before. x/8 rounds down, e.g. a 100 px width gives 12
      // bytes.
      pos = array.length;
      pos -= x / 8;
      int size = x / 8;
      for (int i = 0; i < y; i++) {
        // The buffer is refilled with 0xFF before the copy so that bytes outside the image become
        // 0x00 after the inversion below.
        System.arraycopy(ab0, 0, ab, 0, VEL);
        System.arraycopy(array, pos, ab, (center) ? (pom) : (0), x / 8);
        // XOR with all ones inverts every bit of each byte, e.g. 0xF0 becomes 0x0F.
        for (int ii = 0; ii < VEL; ii++) ab[ii] ^= 0xFFFFFFFF;
        pos -= size;
        Command.instance.reset();
        Command.instance.setCmd(43);
        
        int e1;
        int command1;
        
        cmd=43;
        if (GlavniFrame.PRINTER)
        {
            Command.instance.setCmd(73);
            cmd=73;
        }
        
        // The payload is the slot index, then the row index, then exactly VEL bytes.
        Command.instance.addByte(yy);
        Command.instance.addByte(i);
        Command.instance.addToArray(ab, 0, VEL);
        serial.sendFrame(Command.instance);
        serial.receiveFrame(Command.instance);
        e1 = Command.instance.getArray()[0] & 0xFF;
        command1 = Command.instance.getCmd();
        if (command1 != cmd && command1 != 0x80 && e1 != 0)
          CommandsErrors.instanceMain.setError(e1);
      }
      Command.instance.reset();
      Command.instance.setCmd(44);
      
      cmd=44;
      
      if (GlavniFrame.PRINTER)
      {
          Command.instance.setCmd(74);
          cmd=74;
      }
      
      // The closing frame names the slot and the number of rows that were sent.
      Command.instance.addByte(yy);
      Command.instance.addByte(y);
      serial.sendFrame(Command.instance);
      serial.receiveFrame(Command.instance);
      int e2 = Command.instance.getArray()[0] & 0xFF;
      int command2 = Command.instance.getCmd();
      if (command2 != cmd && command2 != 0x80 && e2 != 0)
        CommandsErrors.instanceMain.setError(e2);
      
      
      // Clearing bi means a picture must be chosen again before another send.
      bi = null;
      ProcessingDialog.getInstance().setInstanceVisible(false);
      JOptionPane.showMessageDialog(GlavniFrame.getInstance(),
          LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
    }
    finally {
      ProcessingDialog.getInstance().setInstanceVisible(false);
    }
  }

  /**
   * Sends command 25 with no payload, using the same reply check as printPic.
   */
  private void stampajRekl() throws Exception {
    Command instance = Command.instance;
    instance.reset();
    instance.setCmd(25);
    PortSerial port = PortSerial.getInstance();
    port.sendFrame(instance);
    port.receiveFrame(instance);
    int e = Command.instance.getArray()[0] & 0xFF;
    int command = Command.instance.getCmd();
    if (command == 25 || command == 0x80 || e == 0) return;
    CommandsErrors.instanceMain.setError(e);
  }

  /**
   * Sends command 24 with no payload, using the same reply check as printPic.
   */
  private void stampajZagl() throws Exception {
    Command instance = Command.instance;
    instance.reset();
    instance.setCmd(24);
    PortSerial port = PortSerial.getInstance();
    port.sendFrame(instance);
    port.receiveFrame(instance);
    int e = Command.instance.getArray()[0] & 0xFF;
    int command = Command.instance.getCmd();
    if (command == 24 || command == 0x80 || e == 0) return;
    CommandsErrors.instanceMain.setError(e);
  }

  /**
   * Maps the clicked button's action command to a job. While a job is still running, setJob throws
   * the busy message, which is shown here as an error dialog, and the click is dropped.
   */
  @Override public void actionPerformed(ActionEvent e) {
    String s = e.getActionCommand();
    try {
      if (s.equalsIgnoreCase("SZAG"))
        runner.setJob(ToolsThread.STAMPAJ_ZAGLAVLJE);
      else if (s.equalsIgnoreCase("SREK"))
        runner.setJob(ToolsThread.STAMPAJ_REKLAME);
      else if (s.equalsIgnoreCase("SETPIC"))
        runner.setJob(ToolsThread.ODABERI_SLIKU);
      else if (s.equalsIgnoreCase("SENDPIC"))
        runner.setJob(ToolsThread.POSALJI_SLIKU);
      else if (s.equalsIgnoreCase("RESETPIC"))
        runner.setJob((ToolsThread.RESETUJ_SLIKE));
      else if (s.equalsIgnoreCase("PRINTPIC"))
            runner.setJob((ToolsThread.STAMPAJ_SLIKE));
    }
    catch (Exception e1) {
      JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(),
          "ERROR", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Single background worker, where job holds the pending or running code and 0 means idle.
   */
  private class ToolsThread extends Thread {
    public static final byte STAMPAJ_ZAGLAVLJE = 1;

    public static final byte STAMPAJ_REKLAME = 2;

    public static final byte STAMPAJ_SLIKE = 3;

    public static final byte ODABERI_SLIKU = 4;

    public static final byte POSALJI_SLIKU = 5;

    public static final byte RESETUJ_SLIKE = 6;

    private int job = 0;

    public ToolsThread() {
      start();
    }

    /**
     * Refuses a new job unless the worker is idle, so clicks never queue up; notify wakes the
     * worker from its wait.
     */
    public synchronized final void setJob(int j) throws Exception {
      if (job != 0) throw new Exception(LanguageStrings.getProgramIsBusy());
      job = j;
      notify();
    }

    /**
     * Blocks until job is nonzero, waking every 100 ms or on notify; an interrupt is ignored and
     * the loop keeps waiting.
     */
    public synchronized final int getJob() {
      for (;;) {
        if (job != 0) break;
        try {
          wait(100);
        }
        catch (InterruptedException interruptedexception) {
        }
      }
      return job;
    }

    /**
     * Loops forever: it waits for a job, runs the matching method, shows any exception's message,
     * and then resets job to 0 so setJob accepts the next click. An unknown code does nothing.
     */
    @Override public void run() {
      for (;;) {
        getJob();
        try {
          switch (job) {
          default:
            break;
          case STAMPAJ_ZAGLAVLJE:
            stampajZagl();
            break;
          case STAMPAJ_REKLAME:
            stampajRekl();
            break;
          case RESETUJ_SLIKE:
            resetAll();
            break;
          case ODABERI_SLIKU:
            setPic();
            break;
          case POSALJI_SLIKU:
            sendPic();
            break;
          case STAMPAJ_SLIKE:
            printPic();
            break;
          }
        }
        catch (Exception e1) {
          JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1
              .getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
        job = 0;
      }
    }
  }
}
