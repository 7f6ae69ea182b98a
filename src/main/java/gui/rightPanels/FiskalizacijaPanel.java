/*
 * Builds the fiscal-device panel: a Swing grid of buttons and fields whose device operations all
 * run on one background worker thread. Each button except the mode flip reports to
 * actionPerformed, which passes a job code to the ToolsThread. That thread waits for a code, calls
 * the matching method or FiscalCommands routine, shows any exception in an error dialog, then
 * clears the code so the next job can be taken, and a second click while a job runs is refused.
 * The device operations share PortSerial and the static Command.instance or Command.bigInstance
 * buffer, following the cycle reset, set command, send frame, receive reply into the same buffer.
 * Device times are milliseconds shifted by the fixed 946684800000 offset.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;
import cashRegister.FiscalCommands;

import gui.GlavniFrame;
import gui.HCPClockComboBox;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPSpinner;
import gui.HCPTextField;
import gui.HCPfileChooser;
import gui.ProcessDialog;
import gui.ProcessingDialog;
import gui.StatusDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.lang.LanguageStrings;

import org.freixas.jcalendar.JCalendarCombo;

import util.SysUtil;
import util.comPort.PortSerial;

/**
 * Desni panel koji sadrzi dugmice i labele koje sluze za fiskalizaciju i
 * stampanje razlicitih izvestaja.
 */
public class FiskalizacijaPanel extends RightPanel implements ActionListener {
   /* texti i polja u okviru preuzimanja fiskalnih podataka */
   private HCPGreyButton setTimeButton;

   private HCPGreyButton readDataButton;

   private HCPGreyButton fiscButton;

   private HCPGreyButton setCurTimeButton;

   private HCPTextField tfPib;

   private HCPTextField tfIbfm;

   private HCPTextField tfTime;

   /**
    * Time-of-day picker whose calendar fields (hour, minute, second) setVreme adds to the chosen
    * date.
    */
   private HCPClockComboBox comboTime;

   /**
    * Date picker for setting the device clock, read only by setVreme.
    */
   private JCalendarCombo date;

   private JPanel fiscPanel;

   private JPanel datePanel;

   private JPanel dataPanel;

   private JPanel resetPanel;

   private JPanel izvestajiPanel;

   private JPanel periodicniPanel;

   private HCPGreyButton reset1;

   private HCPGreyButton reset2;

   private HCPGreyButton dnevni;

   private HCPGreyButton presek;

   private HCPGreyButton periodicni;

   /**
    * Start date of the periodical report, turned into device milliseconds in periodicni().
    */
   private JCalendarCombo cod;

   /**
    * End date of the periodical report, converted the same way as cod.
    */
   private JCalendarCombo cdo;

   /**
    * Report-number range spinners shown on the "z" card of the periodical panel; the shown methods
    * do not read them.
    */
   private HCPSpinner zFrom;

   private HCPSpinner zTo;

   /**
    * Input for the test command that sends an IBFM and password; testIbfmAndPass requires it to be
    * non-empty.
    */
   private HCPTextField tfIBFM;

   /**
    * Password input paired with tfIBFM; its bytes are appended after the formatted IBFM.
    */
   private HCPTextField tfPass;

   /**
    * Worker created in the constructor, which starts it at once, so it exists and is polling
    * before any button can be clicked.
    */
   public ToolsThread runner;

   private SpringLayout osl;

   /**
    * Starts true and is inverted by the flip listener each time it shows the next card, so it
    * tracks which card is visible.
    */
   private boolean mode = true;

   /**
    * Icons load from relative paths under images/, so they resolve against the working directory
    * the program is started from.
    */
   private ImageIcon slikaTest = new ImageIcon("images/Control-Panel_Small.png");

   private ImageIcon slikaMem = new ImageIcon("images/mem.png");

   private ImageIcon slikaPrint = new ImageIcon("images/print.png");

   private ImageIcon slikaClock = new ImageIcon("images/clock.png");

   /**
    * Free-text input parsed by testDaily as "count,sum,bills", where the trailing parts are
    * optional.
    */
   private JTextField ntfDaily;

   /**
    * Holds the decimal command number that sendUserCommand sends with an empty payload.
    */
   private JTextField ntfCommand;

   public FiskalizacijaPanel() {
      // Passes the localized button label, mnemonic 'F' and tooltip to RightPanel before any child
      // components are built.
      super(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_BUTTON"), 'F',
            LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_BUTTON_TOOLTIP"));
      // The thread starts inside ToolsThread's constructor, so the panel's worker runs from this
      // line onward.
      runner = new ToolsThread();
      osl = new SpringLayout();
      setLayout(osl);

      // Top-left box with the current-time and fiscalise buttons stacked in a 2x1 grid; the wide
      // side insets make the buttons narrower than the box.
      fiscPanel = new JPanel();
      fiscPanel.setLayout( new GridLayout( 2, 1, 15, 15 ) );
      fiscPanel.setPreferredSize( new Dimension( 280, 110 ) );
      fiscPanel.setIgnoreRepaint( true );
      fiscPanel.setBackground( HCPColors.getColorM2st() );
      fiscPanel.setBorder( new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder( 15, 55, 15, 55 ) ) );

      setCurTimeButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName(
            "FISCALISATION_PANEL_BUTTON_SET_TIME"));
      setCurTimeButton.setToolTipText(LanguageStrings.getInstance().getStringByName(
            "FISCALISATION_PANEL_BUTTON_SET_TIME_TOOLTIP"));
      setCurTimeButton.setIcon(slikaClock);
      // The action command string set on the next line is what actionPerformed matches, not the
      // button text.
      setCurTimeButton.addActionListener(this);
      setCurTimeButton.setActionCommand("SET_CURRENT_TIME");
      fiscPanel.add(setCurTimeButton);

      fiscButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName(
            "FISCALISATION_PANEL_BUTTON_FISCALISE"));
      // Wrapping the tooltip in html lets the three localized lines break with br tags, and the
      // third line is underlined.
      fiscButton.setToolTipText(new StringBuilder("<html>").append(
            LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_BUTTON_FISCALISE_TOOLTIP_0")).append(
            "<br>").append(
            LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_BUTTON_FISCALISE_TOOLTIP_1")).append(
            "<br><u>").append(
            LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_BUTTON_FISCALISE_TOOLTIP_2")).append(
            "</u><br></html>").toString());
      fiscButton.setIcon(slikaTest);
      fiscButton.addActionListener(this);
      fiscButton.setActionCommand("FISCAL");
      fiscPanel.add(fiscButton);

      // Box for a manually chosen date and time, with the send button in the south slot of a
      // BorderLayout.
      datePanel = new JPanel(new BorderLayout());
      datePanel.setPreferredSize(new Dimension(280, 200));
      datePanel.setIgnoreRepaint(true);
      datePanel.setBackground(HCPColors.getColorM2st());
      datePanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(15, 15, 15, 15 ) ) );

      JPanel dpp1Panel = new JPanel( new GridLayout( 4, 1, 5, 5 ) );
      dpp1Panel.setBackground( HCPColors.getColorM2st() );
      dpp1Panel.setBorder( new EmptyBorder( 5, 15, 15, 15 ) );
      dpp1Panel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_DATE"),
            SwingConstants.CENTER));
      date = new JCalendarCombo();
      dpp1Panel.add(date);
      dpp1Panel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_TIME"),
            SwingConstants.CENTER));
      comboTime = new HCPClockComboBox();
      dpp1Panel.add(comboTime);
      datePanel.add(dpp1Panel, BorderLayout.CENTER);

      /* prvi red */
      setTimeButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName(
            "FISCALISATION_PANEL_BUTTON_SELECT_TIME"));
      setTimeButton.setToolTipText(LanguageStrings.getInstance().getStringByName(
            "FISCALISATION_PANEL_BUTTON_SELECT_TIME_TOOLTIP"));
      setTimeButton.setIcon(slikaClock);
      setTimeButton.addActionListener(this);
      setTimeButton.setActionCommand("SET_TIME");
      JPanel dpp2Panel = new JPanel( new BorderLayout() );
      dpp2Panel.setBackground( HCPColors.getColorM2st() );
      dpp2Panel.setBorder( new EmptyBorder( 0, 35, 0, 35 ) );
      dpp2Panel.add( setTimeButton, BorderLayout.CENTER );
      datePanel.add( dpp2Panel, BorderLayout.SOUTH );

      /* drugi panel - preuzimanje fiskalnih podataka */
      dataPanel = new JPanel( new BorderLayout() );
      // Read-only display of the PIB, IBFM and fiscalisation time that readFisData fills from the
      // device reply.
      dataPanel.setPreferredSize( new Dimension( 280, 200 ) );
      dataPanel.setIgnoreRepaint( true );
      dataPanel.setBackground( HCPColors.getColorM2st() );
      dataPanel.setBorder( new CompoundBorder( new SoftBevelBorder( SoftBevelBorder.RAISED ), new EmptyBorder( 15, 15, 15, 15 ) ) );

      JPanel dpp11Panel = new JPanel( new GridLayout( 3, 2, 15, 15 ) );
      dpp11Panel.setBackground( HCPColors.getColorM2st() );
      dpp11Panel.setBorder( new EmptyBorder( 15, 5, 15, 5 ) );
      dpp11Panel.add( new HCPLabel( "pib", SwingConstants.RIGHT ) );
      tfPib = new HCPTextField();
      // Not editable because these fields only show values read back from the device.
      tfPib.setEditable( false );
      dpp11Panel.add( tfPib );
      dpp11Panel.add( new HCPLabel( "ibfm", SwingConstants.RIGHT ) );
      tfIbfm = new HCPTextField();
      tfIbfm.setEditable( false );
      dpp11Panel.add( tfIbfm );
      dpp11Panel.add( new HCPLabel( LanguageStrings.getInstance().getStringByName( "FISCALISATION_PANEL_FICSALISATION_TIME" ), SwingConstants.RIGHT ) );
      tfTime = new HCPTextField();
      tfTime.setEditable( false );
      dpp11Panel.add( tfTime );
      dataPanel.add( dpp11Panel, BorderLayout.CENTER );

      /* drugi red */
      readDataButton = new HCPGreyButton( LanguageStrings.getInstance().getStringByName( "FISCALISATION_PANEL_BUTTON_READ_DATA" ) );
      readDataButton.setToolTipText( LanguageStrings.getInstance().getStringByName( "FISCALISATION_PANEL_BUTTON_READ_DATA_TOOLTIP" ) );
      readDataButton.setIcon( slikaPrint );
      readDataButton.addActionListener( this );
      readDataButton.setActionCommand( "READ_DATA" );
      JPanel dpp22Panel = new JPanel( new BorderLayout() );
      dpp22Panel.setBackground( HCPColors.getColorM2st() );
      dpp22Panel.setBorder( new EmptyBorder( 0, 35, 0, 35 ) );
      dpp22Panel.add( readDataButton, BorderLayout.CENTER );
      dataPanel.add( dpp22Panel, BorderLayout.SOUTH );

      /*
       * treci paneo treba da sadzi reset poreznika i reset pametne stampe
       * prikazati dva dugmica: -reset poreznika -reset pametne stampe
       */
      /* drugi panel */
      resetPanel = new JPanel();
      // Box with the two reset buttons; "reset P" sends FiscalCommands.reset(1) and "reset C"
      // sends reset(3) through the worker.
      resetPanel.setLayout(new GridLayout(2, 1, 15, 15));
      resetPanel.setPreferredSize(new Dimension(280, 110));
      resetPanel.setIgnoreRepaint(true);
      resetPanel.setBackground(HCPColors.getColorM2st());
      resetPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(15, 55, 15, 55 ) ) );

      reset1 = new HCPGreyButton( "reset P" );
      reset1.setIcon( slikaMem );
      reset1.addActionListener( this );
      reset1.setActionCommand( "RESET_P" );
      resetPanel.add( reset1 );
      reset2 = new HCPGreyButton( "reset C" );
      reset2.setIcon( slikaMem );
      reset2.addActionListener( this );
      reset2.setActionCommand( "RESET_C" );
      resetPanel.add( reset2 );

      /*
       * Cetvrti panel - Ovaj panene bi trebao da stampa StanjePoreznika /Dnevni
       * izvestaj / Plavi presek
       */
      /* treci panel */
      izvestajiPanel = new JPanel();
      // Box with the daily report and current-state report buttons, both running FiscalCommands
      // print routines on the worker.
      izvestajiPanel.setLayout(new GridLayout(2, 1, 15, 15));
      izvestajiPanel.setPreferredSize(new Dimension(280, 110));
      izvestajiPanel.setIgnoreRepaint(true);
      izvestajiPanel.setBackground(HCPColors.getColorM2st());
      izvestajiPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(15, 55, 15, 55 ) ) );

      dnevni = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_BUTTON_DAILY"));
      dnevni.setIcon(slikaPrint);
      dnevni.addActionListener(this);
      dnevni.setActionCommand("DNEVNI");
      izvestajiPanel.add(dnevni);

      /* drugi red */
      presek = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_BUTTON_STATE"));
      presek.setIcon(slikaPrint);
      presek.addActionListener(this);
      presek.setActionCommand("PRESEK");
      izvestajiPanel.add(presek);

      /* Peti panel - Periodicni izvestaj */
      periodicniPanel = new JPanel(new BorderLayout());
      // Box for the periodical report, with a card area above and the print button below.
      periodicniPanel.setPreferredSize(new Dimension(280, 200));
      periodicniPanel.setIgnoreRepaint(true);
      periodicniPanel.setBackground(HCPColors.getColorM2st());
      periodicniPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(15, 15, 15,15 ) ) );

      // Two separate combos, so the "from" and "to" dates are chosen independently.
      cod = new JCalendarCombo();
      cdo = new JCalendarCombo();

      JPanel dpp33Panel = new JPanel( new GridLayout( 4, 1, 0, 0 ) );
      dpp33Panel.setBackground( HCPColors.getColorM2st() );
      dpp33Panel.setBorder( new EmptyBorder( 5, 15, 15, 15 ) );
      dpp33Panel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_FROM"),
            SwingConstants.CENTER));
      dpp33Panel.add(cod);
      dpp33Panel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_TO"),
            SwingConstants.CENTER));
      dpp33Panel.add( cdo );

      // Model arguments are initial 1, minimum 1, maximum 2500, step 1.
      zFrom = new HCPSpinner( new SpinnerNumberModel( 1, 1, 2500, 1 ) );
      zTo = new HCPSpinner( new SpinnerNumberModel( 1, 1, 2500, 1 ) );
      JPanel dpp55Panel = new JPanel( new GridLayout( 4, 1, 5, 5 ) );
      dpp55Panel.setBackground( HCPColors.getColorM2st() );
      dpp55Panel.setBorder( new EmptyBorder( 5, 15, 15, 15 ) );
      dpp55Panel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_FROM"),
            SwingConstants.CENTER));
      dpp55Panel.add( zFrom );
      dpp55Panel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("FISCALISATION_PANEL_TO"),
            SwingConstants.CENTER));
      dpp55Panel.add( zTo );

      // CardLayout shows one of the two inputs at a time, "date" (dpp33Panel) or "z" (dpp55Panel),
      // and starts on "date".
      final JPanel cardPanel = new JPanel();
      final CardLayout cl = new CardLayout();
      cardPanel.setLayout( cl );
      cardPanel.add( dpp33Panel, "date" );
      cardPanel.add( dpp55Panel, "z" );
      cl.show( cardPanel, "date" );
      periodicniPanel.add(cardPanel, BorderLayout.CENTER);

      // This button has its own listener and no action command, so it never reaches
      // actionPerformed; cl.next moves between the two cards in the order they were added.
      HCPGreyButton flip = new HCPGreyButton( "Change mode" );
      flip.addActionListener( new ActionListener() {
         public void actionPerformed( final ActionEvent e ) {
            cl.next( cardPanel );
            mode = !mode;
         }
      } );

      periodicni = new HCPGreyButton( LanguageStrings.getInstance().getStringByName( "FISCALISATION_PANEL_BUTTON_PERIODICAL" ) );
      periodicni.setIcon( slikaPrint );
      periodicni.addActionListener( this );
      periodicni.setActionCommand( "PERIODICNI" );
      final JPanel dpp44Panel = new JPanel( new BorderLayout() );
      dpp44Panel.setBackground( HCPColors.getColorM2st() );
      dpp44Panel.setBorder( new EmptyBorder( 0, 35, 0, 35 ) );
      dpp44Panel.add( periodicni, BorderLayout.CENTER );
      periodicniPanel.add( dpp44Panel, BorderLayout.SOUTH );

      // The first row is laid out left to right with SpringLayout: fiscPanel at the panel's
      // top-left corner, and each next box 7 px east of the one before, all on the top edge.
      osl.putConstraint( SpringLayout.NORTH, fiscPanel, 0, SpringLayout.NORTH, this);
      osl.putConstraint( SpringLayout.WEST,  fiscPanel, 0, SpringLayout.WEST, this);
      add(fiscPanel);
      osl.putConstraint( SpringLayout.NORTH, resetPanel, 0, SpringLayout.NORTH, this);
      osl.putConstraint( SpringLayout.WEST,  resetPanel, 7, SpringLayout.EAST, fiscPanel);
      add( resetPanel );
      osl.putConstraint( SpringLayout.NORTH, izvestajiPanel, 0, SpringLayout.NORTH, this);
      osl.putConstraint( SpringLayout.WEST,  izvestajiPanel, 7, SpringLayout.EAST, resetPanel);
      add( izvestajiPanel );

      // The second row hangs 7 px below fiscPanel; datePanel, dataPanel and periodicniPanel chain
      // eastward with 7 px gaps, matching the 280 px widths of the row above.
      osl.putConstraint( SpringLayout.NORTH, datePanel, 7, SpringLayout.SOUTH, fiscPanel );
      osl.putConstraint( SpringLayout.WEST,  datePanel,  0, SpringLayout.WEST, this );
      add( datePanel );
      osl.putConstraint( SpringLayout.NORTH, dataPanel, 7, SpringLayout.SOUTH, fiscPanel );
      osl.putConstraint( SpringLayout.WEST,  dataPanel, 7, SpringLayout.EAST, datePanel );
      add( dataPanel );
      osl.putConstraint( SpringLayout.NORTH, periodicniPanel, 7, SpringLayout.SOUTH, fiscPanel );
      osl.putConstraint( SpringLayout.WEST,  periodicniPanel, 7, SpringLayout.EAST, dataPanel );
      add( periodicniPanel );

      JPanel testDailyPanel;
      testDailyPanel = new JPanel();
      testDailyPanel.setLayout( new GridLayout( 2, 1, 15, 15 ) );
      testDailyPanel.setPreferredSize( new Dimension( 150, 110 ) );
      testDailyPanel.setIgnoreRepaint( true );
      testDailyPanel.setBackground( HCPColors.getColorM2st() );
      testDailyPanel.setBorder( new CompoundBorder( new SoftBevelBorder( SoftBevelBorder.RAISED ), new EmptyBorder( 15, 15, 15, 15 ) ) );

      // The tooltip gives the input format that testDaily parses from ntfDaily.
      final HCPGreyButton testDaily = new HCPGreyButton( "test dnevni" );
      testDaily.setToolTipText("Unesi \"BROJ_IZVESTAJA,SUMA_PO_IZVESTAJU,BROJ_RACUNA_PO_IZVESTAJU\"");
      testDaily.setIcon( slikaMem );
      testDaily.addActionListener( this );
      testDaily.setActionCommand( "TEST_DAILY" );
      testDailyPanel.add( testDaily );

      ntfDaily = new HCPTextField();
      testDailyPanel.add( ntfDaily );

      // The test panels sit under the date panel; they are added only in the service build (HCP).
      osl.putConstraint( SpringLayout.NORTH, testDailyPanel, 7, SpringLayout.SOUTH, datePanel );
      osl.putConstraint( SpringLayout.WEST, testDailyPanel, 0, SpringLayout.WEST, this );

      JPanel testTimePanel;
      testTimePanel = new JPanel();
      testTimePanel.setLayout( new GridLayout( 2, 1, 15, 15 ) );
      testTimePanel.setPreferredSize( new Dimension( 172, 110 ) );
      testTimePanel.setIgnoreRepaint( true );
      testTimePanel.setBackground( HCPColors.getColorM2st() );
      testTimePanel.setBorder( new CompoundBorder( new SoftBevelBorder( SoftBevelBorder.RAISED ), new EmptyBorder( 15, 15, 15, 15 ) ) );

      // Sends whatever command number is typed in ntfCommand, through the worker.
      final HCPGreyButton startTest = new HCPGreyButton( "send command" );
      startTest.setIcon( slikaTest );
      startTest.addActionListener( this );
      startTest.setActionCommand( "USER_COMMAND" );
      testTimePanel.add( startTest );

      ntfCommand = new HCPTextField();
      testTimePanel.add( ntfCommand );

      osl.putConstraint( SpringLayout.NORTH, testTimePanel, 7, SpringLayout.SOUTH, datePanel );
      osl.putConstraint( SpringLayout.WEST, testTimePanel, 7, SpringLayout.EAST, testDailyPanel );

      JPanel testPrinterPanel;
      testPrinterPanel = new JPanel();
      testPrinterPanel.setLayout( new GridLayout( 2, 1, 15, 15 ) );
      testPrinterPanel.setPreferredSize( new Dimension( 150, 110 ) );
      testPrinterPanel.setIgnoreRepaint( true );
      testPrinterPanel.setBackground( HCPColors.getColorM2st() );
      testPrinterPanel.setBorder( new CompoundBorder( new SoftBevelBorder( SoftBevelBorder.RAISED ), new EmptyBorder( 15, 15, 15, 15 ) ) );

      // Reads the device clock and shows it in a message dialog.
      final HCPGreyButton testPrinter = new HCPGreyButton( "read time" );
      testPrinter.setIcon( slikaMem );
      testPrinter.addActionListener( this );
      testPrinter.setActionCommand( "READ_TIME" );
      testPrinterPanel.add( testPrinter );

      // Queries device status and lists the values in a StatusDialog.
      final HCPGreyButton testStatus = new HCPGreyButton( "test status" );
      testStatus.setIcon( slikaMem );
      testStatus.addActionListener( this );
      testStatus.setActionCommand( "STATUS" );
      testPrinterPanel.add( testStatus );

      osl.putConstraint( SpringLayout.NORTH, testPrinterPanel, 7, SpringLayout.SOUTH, datePanel );
      osl.putConstraint( SpringLayout.WEST, testPrinterPanel, 7, SpringLayout.EAST, testTimePanel );

      // The IBFM and password labels sit in the top row of a 2x2 grid, with their text fields
      // directly below them.
      JPanel testIBFMPanel = new JPanel();
      testIBFMPanel.setLayout( new BorderLayout() );
      testIBFMPanel.setPreferredSize( new Dimension( 356, 110 ) );
      testIBFMPanel.setIgnoreRepaint( true );
      testIBFMPanel.setBackground( HCPColors.getColorM2st() );
      testIBFMPanel.setBorder( new CompoundBorder( new SoftBevelBorder( SoftBevelBorder.RAISED ), new EmptyBorder( 5, 15, 5, 15 ) ) );

      JPanel pomIBFMPanel = new JPanel();
      pomIBFMPanel.setLayout( new GridLayout( 2, 2, 5, 5 ) );
      pomIBFMPanel.setBackground( HCPColors.getColorM2st() );
      tfIBFM = new HCPTextField();
      tfPass = new HCPTextField();
      pomIBFMPanel.add( new HCPLabel( "IBFM:" ) );
      pomIBFMPanel.add( new HCPLabel( "password:" ) );
      pomIBFMPanel.add( tfIBFM );
      pomIBFMPanel.add( tfPass );
      testIBFMPanel.add( pomIBFMPanel, BorderLayout.NORTH );

      JPanel pomIBFMPanel2 = new JPanel();
      pomIBFMPanel2.setLayout( new BorderLayout() );
      pomIBFMPanel2.setBorder( new EmptyBorder( 0, 75, 0, 75 ) );
      pomIBFMPanel2.setBackground( HCPColors.getColorM2st() );
      final HCPGreyButton testIBFM = new HCPGreyButton( "send" );
      testIBFM.setIcon( slikaMem );
      testIBFM.addActionListener( this );
      testIBFM.setActionCommand( "IBFM_PASS" );
      pomIBFMPanel2.add( testIBFM, BorderLayout.CENTER );
      testIBFMPanel.add( pomIBFMPanel2, BorderLayout.SOUTH );

      osl.putConstraint( SpringLayout.NORTH, testIBFMPanel, 7, SpringLayout.SOUTH, datePanel );
      osl.putConstraint( SpringLayout.WEST, testIBFMPanel, 7, SpringLayout.EAST, testPrinterPanel );
      // Constraints for all four test boxes were already registered, but the boxes only join the
      // panel when GlavniFrame.HCP is true; otherwise they are built and discarded.
      if (GlavniFrame.HCP) { add(testDailyPanel); add(testTimePanel); add(testPrinterPanel); add(testIBFMPanel); }

   }

   /**
    * Fiscalises in two steps: the PIB is sent first, and FiscalCommands.fiscalise runs only if the
    * user entered a PIB and did not cancel the prompt.
    */
   private void fiskalizuj() throws Exception {
      if (!saljiPib())
         return;
      FiscalCommands.fiscalise();
   }

   /**
    * Resets Command.instance and sets command 7 before prompting, then hands the typed string to
    * FiscalCommands.sendPIB. Returns false on cancel (null input) without sending anything; an
    * empty string is still sent.
    */
   private boolean saljiPib() throws Exception {
      Command.instance.reset();
      Command.instance.setCmd(7);
      final String tt = LanguageStrings.getInstance()
            .getStringByName("FISCALISATION_PANEL_ENTER_PIB");
      final String spib = JOptionPane.showInputDialog(GlavniFrame.getInstance(), tt);
      if (spib == null)
         return false;
      FiscalCommands.sendPIB(spib);
      return true;
   }

   /**
    * Shows the processing dialog while the chosen date plus clock time is sent to the device, and
    * hides it in finally even if the send fails.
    */
   private void setVreme() throws Exception {
      final ProcessingDialog pd = ProcessingDialog.getInstance();
      pd.setInstanceVisible(true);
      try {
         long time = date.getDate().getTime();
         // Adds the clock's hour, minute and second as milliseconds; for 10:30:15 that is 36000000
         // + 1800000 + 15000 = 37815000 ms on top of the date combo's instant.
         time += comboTime.getDateFormat().getCalendar().get(Calendar.HOUR_OF_DAY) * 3600000;
         time += comboTime.getDateFormat().getCalendar().get(Calendar.MINUTE) * 60000;
         time += comboTime.getDateFormat().getCalendar().get(Calendar.SECOND) * 1000;
         // Converts Java epoch milliseconds into the device's time base before
         // FiscalCommands.setTime.
         time -= 946684800000l;
         FiscalCommands.setTime(time);
      } finally {
         pd.setInstanceVisible(false);
      }

   }

   /**
    * Sends command 3 with no payload and unpacks the reply into the three read-only fields; the
    * processing dialog is hidden in finally on every path.
    */
   private void readFisData() throws Exception {
      final ProcessingDialog pd = ProcessingDialog.getInstance();
      pd.setInstanceVisible(true);
      try {
         final PortSerial port = PortSerial.getInstance();
         Command.instance.reset();
         Command.instance.setCmd(3);
         port.sendFrame(Command.instance);
         port.receiveFrame(Command.instance);

         // The error check used throughout this file: an error is passed to
         // CommandsErrors.instanceMain.setError only when the reply's command is neither the one
         // sent nor 128 and its first data byte is nonzero. Whenever setError returns, parsing
         // continues.
         int e = Command.instance.getArray()[0] & 0xFF;
         int cmd = Command.instance.getCmd();
         if (cmd != 3 && cmd != 128 && e != 0) {
            CommandsErrors.instanceMain.setError(e);
         }

         // The reply starts with a long time value (ms since 2000-01-01, like every device time),
         // followed by 8 bytes at offset 8 formatted as the IBFM and 9 characters at offsets 16 to
         // 24 forming the PIB.
         long pom = Command.instance.getLong(0);
         // The time is formatted in GMT, so the display matches the device's raw value and not the
         // local zone.
         SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy,HH:mm:ss");
         Date d = new Date(pom + 946684800000l);
         sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
         tfTime.setText(sdf.format(d));

         // Copies reply bytes 8 to 15 into an 8-byte array for SysUtil.formatForReceive.
         byte[] b = new byte[8];
         System.arraycopy(Command.instance.getArray(), 8, b, 0, b.length);
         String spom = SysUtil.formatForReceive(b);
         tfIbfm.setText(spom);

         spom = "";
         // Bytes 16 through 24 inclusive are cast one by one to chars, nine characters in all,
         // with no charset decoding.
         for (int i = 16; i < 25; i++) {
            spom += (char) Command.instance.getArray()[i];
         }
         tfPib.setText(spom);
      } finally {
         pd.setInstanceVisible(false);
      }
   }

   /**
    * Both dates go through the same conversion: the 946684800000 offset is subtracted and 43200000
    * ms (12 hours) is added. The range comes only from the date combos, whichever card is showing.
    */
   private void periodicni() throws Exception {
      FiscalCommands.printPeriodicalReport( cod.getDate().getTime() - 946684800000l + 43200000l,
                                          cdo.getDate().getTime() - 946684800000l + 43200000l);
   }

   /**
    * Runs on the event thread and only queues work; the matching is case-insensitive, and an
    * unknown command string does nothing.
    */
   public void actionPerformed(final ActionEvent e) {
      final String s = e.getActionCommand();

      try {
         if (s.equalsIgnoreCase("SET_CURRENT_TIME")) {
            runner.setJob(ToolsThread.SET_CURRENT_TIME);
         } else if (s.equalsIgnoreCase("FISCAL")) {
            runner.setJob(ToolsThread.FISCAL);
         } else if (s.equalsIgnoreCase("SET_TIME")) {
            runner.setJob(ToolsThread.SET_TIME);
         } else if (s.equalsIgnoreCase("READ_DATA")) {
            runner.setJob(ToolsThread.READ_DATA);
         } else if (s.equalsIgnoreCase("RESET_C")) {
            runner.setJob(ToolsThread.RESET_C);
         } else if (s.equalsIgnoreCase("RESET_P")) {
            runner.setJob(ToolsThread.RESET_P);
         } else if (s.equalsIgnoreCase("DNEVNI")) {
            runner.setJob(ToolsThread.DNEVNI);
         } else if (s.equalsIgnoreCase("PRESEK")) {
            runner.setJob(ToolsThread.PRESEK);
         } else if (s.equalsIgnoreCase("PERIODICNI")) {
            runner.setJob(ToolsThread.PERIODICNI);
         } else if( s.equalsIgnoreCase("TEST_DAILY") ) {
            runner.setJob(ToolsThread.TEST_DAILY);
         } else if( s.equalsIgnoreCase("STATUS") ) {
            runner.setJob(ToolsThread.STATUS);
         } else if( s.equalsIgnoreCase("IBFM_PASS") ) {         
            runner.setJob(ToolsThread.IBFM_PASS);
         } else if( s.equalsIgnoreCase("UP__SOFTWARE") ) {         
            runner.setJob(ToolsThread.UP__SOFTWARE);
         } else if( s.equalsIgnoreCase("ST__SOFTWARE") ) {         
            runner.setJob(ToolsThread.ST__SOFTWARE);
         } else if( s.equalsIgnoreCase("READ_TIME") ) {         
            runner.setJob(ToolsThread.READ_TIME);
         } else if( s.equalsIgnoreCase("USER_COMMAND") ) {         
            runner.setJob(ToolsThread.USER_COMMAND);
         }
      } catch (final Exception exc) {
         // The usual exception here is setJob's busy message, thrown when a job is already
         // running.
         JOptionPane.showMessageDialog(this, exc.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Nit koja izvrsava zadatke pokrenute dugmicima ovog panela
    */
   private class ToolsThread extends Thread {

      /**
       * Job codes run from 0x01 to 0x10; 0 is reserved to mean idle, so none of them may be 0.
       */
      public static final byte READ_TIME= 0x01;

      public static final byte STATUS= 0x02;

      public static final byte SET_CURRENT_TIME = 0x03;

      public static final byte FISCAL = 0x04;

      public static final byte SET_TIME = 0x05;

      public static final byte READ_DATA = 0x06;

      public static final byte RESET_P = 0x07;

      public static final byte RESET_C = 0x08;

      public static final byte DNEVNI = 0x09;

      public static final byte PRESEK = 0x0A;

      public static final byte PERIODICNI = 0x0B;

      public static final byte TEST_DAILY = 0x0C;

      public static final byte IBFM_PASS = 0x0D;

      public static final byte UP__SOFTWARE = 0x0E;

      public static final byte ST__SOFTWARE = 0x0F;

      public static final byte USER_COMMAND = 0x10;

      /**
       * Current job code, where 0 means idle. setJob sets it, run clears it after each job, and
       * its being nonzero is what blocks new jobs.
       */
      private int job = 0;

      /**
       * Starting in the constructor means the thread is running as soon as the panel builds its
       * runner.
       */
      public ToolsThread() {
         start();
      }

      /**
       * Synchronized with getJob. It accepts a new code only while idle and otherwise throws with
       * the localized busy message, so jobs never queue; notify wakes a getJob that is waiting.
       */
      public final synchronized void setJob(final int j) throws Exception {
         /* program je zauzet */
         if (job != 0) {
            throw new Exception(LanguageStrings.getProgramIsBusy());
         }
         job = j;
         notify();
      }

      /**
       * Waits on this monitor in 100 ms slices until job is nonzero, ignoring interrupts, then
       * returns the code.
       */
      public final synchronized int getJob() {
         /* kada dema posla, pickace cov loop */
         while (job == 0) {
            try {
               wait(100);
            } catch (final InterruptedException e) {
            }
         }
         return job;
      }

      /**
       * Endless worker loop: wait for a job, dispatch it, report any exception in an error dialog,
       * then reset job to 0 so setJob accepts the next one.
       */
      public void run() {
         while (true) {
            getJob();
            try {
               // The dispatch reads the job field directly rather than getJob's return value; both
               // are the same code set by setJob.
               switch (job) {
               case TEST_DAILY:
                  testDaily();
                  break;
                  case PERIODICNI:
                     periodicni();
                     break;
                  case PRESEK:
                     FiscalCommands.printCurrentStateReport();
                     break;
                  case READ_TIME:
                     readTime();
                     break;
                  case STATUS:
                     testStatus();
                     break;
               // The block scope lets this case declare its own processing dialog; it is hidden
               // before the success message and again in finally for the failure path.
               case SET_CURRENT_TIME: {
                  final ProcessingDialog pd = ProcessingDialog.getInstance();
                  pd.setInstanceVisible(true);
                  try {
                     FiscalCommands.setCurrentTime();
                     pd.setInstanceVisible(false);
                     JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings
                           .getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
                  } finally {
                     pd.setInstanceVisible(false);
                  }
               } break;
               case FISCAL:
                  fiskalizuj();
                  break;
               case IBFM_PASS:
                  testIbfmAndPass();
                  break;
               // The success message shows only if setVreme returned without an exception;
               // otherwise the catch below shows the error.
               case SET_TIME:
                  setVreme();
                  JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings
                        .getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
                  break;
               case READ_DATA:
                  readFisData();
                  break;
               case DNEVNI:
                  FiscalCommands.printDailyReport();
                  break;
               case RESET_C:
                  // The shown code passes 3 for "reset C" and 1 for "reset P"; the numbers are
                  // given as they stand.
                  FiscalCommands.reset( 3 );
                  break;
               case UP__SOFTWARE:
                  updateSoftware();
                  break;
               case RESET_P:
                  FiscalCommands.reset( 1 );
                  break;
               case ST__SOFTWARE:
                  startSoftware();
                  break;
               case USER_COMMAND:
                  sendUserCommand();
                  break;
               }
            } catch (final Exception e) {
               JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR",
                     JOptionPane.ERROR_MESSAGE);
            }
            // Cleared after both success and failure, so one failed job does not lock the panel.
            job = 0;
         }
      }

   }

   /**
    * Sends command 0x43 with no payload and applies the file's reply error check against 67, the
    * same value in decimal.
    */
   public void startSoftware() throws Exception {
      final PortSerial port= PortSerial.getInstance();
      Command.instance.reset();
      Command.instance.setCmd(0x43);
      port.sendFrame(Command.instance);
      port.receiveFrame(Command.instance);

      int e= Command.instance.getArray()[0]&0xFF;
      final int cmd= Command.instance.getCmd();
      if (cmd!= 67 && cmd!= 128
            && e!= 0) {
         CommandsErrors.instanceMain.setError(e);
      }

   }

   /**
    * Parses ntfCommand as a decimal int, for example "55", and sends it as the command with an
    * empty payload. Non-numeric or empty input ends with the "Pogeresan broj komande!" exception
    * before anything is sent.
    */
   public void sendUserCommand() throws Exception {

      final ProcessingDialog pd = ProcessingDialog.getInstance();
      pd.setInstanceVisible(true);
      try {
         int  numTest = 0;
         String s= ntfCommand.getText();
         try {
            numTest = Integer.parseInt( s );
         }
         catch( Exception e ) {
            throw new Exception("Pogeresan broj komande!");
         }

         Command.instance.reset();
         Command.instance.setCmd( numTest );
         final PortSerial port= PortSerial.getInstance();
         port.sendFrame( Command.instance );
         port.receiveFrame( Command.instance );

         int e= Command.instance.getArray()[0]&0xFF;
         final int cmd= Command.instance.getCmd();
         // Compares the reply against the number typed, so the error check follows whatever
         // command was sent.
         if( cmd != numTest && cmd != 128
               && e != 0 ) {
            CommandsErrors.instanceMain.setError(e);
         }
      }finally{
         pd.setInstanceVisible( false );
      }
   }


   /**
    * Sends command 2 and shows the returned time in a message dialog.
    */
   public void readTime() throws Exception {
      final PortSerial port= PortSerial.getInstance();
      Command.instance.reset();
      Command.instance.setCmd(2);
      port.sendFrame(Command.instance);
      port.receiveFrame(Command.instance);

      int e= Command.instance.getArray()[0]&0xFF;
      final int cmd= Command.instance.getCmd();
      if (cmd!= 2 && cmd!= 128
            && e!= 0) {
         CommandsErrors.instanceMain.setError(e);
      }

      // Adds the offset back to get Java epoch milliseconds; unlike readFisData, no time zone is
      // set, so the formatter uses the JVM default zone.
      final long time= Command.instance.getLong(0) + 946684800000l;
      final SimpleDateFormat dataf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      final String s=dataf.format(new Date(time));
      JOptionPane.showMessageDialog(GlavniFrame.getInstance(), s);

   }

   /**
    * Streams a user-chosen file to the device as command 66 frames, each with an int offset
    * followed by up to 462 data bytes, then sends a closing frame with offset -1. Cancelling the
    * chooser returns before anything is opened or sent.
    */
   public void updateSoftware() throws Exception {
      final int cc= 66;

      final int BLOCK_SIZE= 462;

      final Command command= Command.bigInstance;
      final PortSerial port= PortSerial.getInstance();
      final ProcessDialog pd= ProcessDialog.getInstance();
      final HCPfileChooser fc= new HCPfileChooser("bin");
      fc.setAcceptAllFileFilterUsed(true);
      final File file= fc.openFile();
      if (file== null) {
         return;
      }
      final InputStream in= new FileInputStream(file);
      final BufferedInputStream buff= new BufferedInputStream(in, BLOCK_SIZE);
      // Block count is length/462 + 1; a 1000-byte file gives 2 + 1 = 3 passes (462, 462, 76
      // bytes). An exact multiple such as 924 bytes also gives 3, and the last pass reads nothing
      // and sends a frame with only the offset.
      int fl= (int) (file.length()/ BLOCK_SIZE);
      fl++;
      // The progress bar maximum equals the pass count, and increaseBar runs once per pass.
      pd.setMaximum(fl);
      pd.setVisible(true);
      final byte[] buffer= new byte[BLOCK_SIZE];
      try {
         /*
          * citaj blok po blok i salji u fiskalnu
          */
         int sss= 0;
         int offset;
         int commandOffset= 0;
         for (int i= 0; i< fl; i++) {
            offset= 0;
            // Repeats read until the 462-byte buffer is full or end of stream (-1), because a
            // single read may return fewer bytes than asked.
            while ((sss= buff.read(buffer, offset, (buffer.length- offset)))>= 0) {
               offset+= sss;
               if (offset== buffer.length) {
                  break;
               }
            }
            command.reset();
            command.setCmd(cc);
            // Each frame carries the device-side offset before the data, then the bytes actually
            // read (offset), not the full buffer.
            command.addInt(commandOffset);
            command.addToArray(buffer,0,offset);
            port.sendFrame(command);
            port.receiveFrame(command);

            final int e= command.getArray()[0]&0xFF;
            final int c= command.getCmd();
            if (c!= cc && c!= 128
                  && e!= 0) {
               CommandsErrors.instanceMain.setError(e);
            }
            pd.increaseBar();
            // The offset advances by the bytes sent minus 14, so for the 1000-byte example the
            // frames carry offsets 0, 448 and 896.
            commandOffset+= offset;
            /* sledeci blok pocinje 14 bajtova pre kraja poslatog */
            commandOffset-= 14;
         }
         /*
          * Saljem end metod
          */
         command.reset();
         // The closing frame has offset -1 and no data bytes; its reply is checked the same way as
         // the blocks'.
         command.setCmd(cc);
         command.addInt( -1 );
         port.sendFrame(command);
         port.receiveFrame(command);

         final int e= command.getArray()[0]&0xFF;
         final int c= command.getCmd();
         if (c!= cc && c!= 128
               && e!= 0) {
            CommandsErrors.instanceMain.setError(e);
         }

      } finally {
         in.close();
         pd.setVisible(false);
      }

   }

   /**
    * Builds command 224 from ntfDaily text. The defaults are 10 reports, sum 100000 and 1 bill,
    * and the trailing fields fall back to these when left out.
    */
   public void testDaily() throws Exception {
      int numTest = 10;
      long   valueFin = 100000;
      int  numBill = 1;
      String s= ntfDaily.getText();
      try {
         // A comma is used only at index greater than 0; a leading comma such as ",5" fails the
         // later parseInt and gives the "Pogeresan broj dnevnih izvestaja!" exception.
         int n = s.indexOf( ',' );
         if( n > 0 ){
            numTest = Integer.parseInt( s.substring( 0, n ) );
            s = s.substring( n + 1 );
            n = s.indexOf( ',' );
            if( n > 0 ) {
               // The sum is masked to its low 44 bits and the bill count to its low 20 bits, so
               // "3,5000,12" yields 3, 5000 and 12 unchanged.
               valueFin = Long.parseLong( s.substring( 0, n ) ) & 0xFFFFFFFFFFFl;
               s = s.substring( n + 1 );
               n = s.indexOf( ',' );
               if( n > 0 ) {
                  numBill = Integer.parseInt( s.substring( 0, n ) ) & 0xFFFFF;
               }
               else {
                  numBill = Integer.parseInt( s ) & 0xFFFFF;
               }
            }
            else {
               valueFin = Long.parseLong( s ) & 0xFFFFFFFFFFFl;
            }
         }
         else {
            // With no comma the whole text is the report count; empty text throws here and becomes
            // the localized format error.
            numTest = Integer.parseInt( s.substring( 0, s.length() ) );
         }

         // A count outside 0..255 is replaced by 255, so "-1" and "300" both send 255.
         if( numTest > 255 || numTest < 0 ) {
            numTest = 0xFF;
         }
      }
      catch( Exception e ) {
         throw new Exception("Pogeresan broj dnevnih izvestaja!");
      }

      Command.instance.reset();
      Command.instance.setCmd( 224 );
      Command.instance.addByte( numTest );
      // With a count of 0 the frame carries only the count byte, and the sum and bill fields are
      // left out.
      if( numTest != 0 ) {
         Command.instance.addLong( valueFin );
         Command.instance.addInt( numBill );
      }
      final PortSerial port= PortSerial.getInstance();
      port.sendFrame(Command.instance);
      port.receiveFrame(Command.instance);

      int e= Command.instance.getArray()[0]&0xFF;
      final int cmd= Command.instance.getCmd();
      if (cmd!= 224 && cmd!= 128
            && e!= 0) {
         CommandsErrors.instanceMain.setError(e);
      }
   }

   /**
    * Sends command 113 with the formatted IBFM followed by the raw password bytes; either field
    * being empty throws before the buffer is touched.
    */
   public void testIbfmAndPass() throws Exception{
      final int commandNumber = 113;
      final PortSerial port = PortSerial.getInstance();
      final Command instance = Command.instance;
      final String IBFM = tfIBFM.getText();
      final String pass = tfPass.getText();
      final int l1 = IBFM.length();
      final int l2 = pass.length();
      if( l1 > 0 && l2 > 0 ) {
         instance.reset();
         instance.setCmd( commandNumber );
         // SysUtil.formatForSend writes the IBFM into the command buffer before the password bytes
         // are appended after it.
         SysUtil.formatForSend( IBFM, instance );
         instance.addToArray( pass.getBytes(), 0, l2 );
         port.sendFrame( instance );
         port.receiveFrame( instance );
         final int e = instance.getArray()[0] & 0xFF;
         final int command = instance.getCmd();
         // Unlike the other checks in this file, reply command 128 is not excluded here; an error
         // is raised when the command differs from 113 and the first byte is nonzero.
         if( command != commandNumber && e != 0 ) {
            CommandsErrors.instanceMain.setError( e );
         }
      } else {
         throw new Exception("Unesite  IBFM i pasword!");
      }
   }

   /**
    * Sends command 55 through the big buffer and lists fixed reply fields in a new StatusDialog:
    * ints at offsets 0, 4, 12 and 16, and single bytes at offsets 8 to 11.
    */
   public void testStatus() throws Exception{
      final int OFFSET_FREE_MEMORY = 0;
      final int OFFSET_POWER  = 4;
      final int COMMAND_FS  = 8;
      final int COMMAND_FD  = 9;
      final int COMMAND_FB  = 10;
      final int COMMAND_FR  = 11;
      final int COMMAND_DFP = 12;
      final int COMMAND_DNM = 16;

      StatusDialog sd = new StatusDialog();
      Command com = Command.bigInstance;
      PortSerial port = PortSerial.getInstance();
      com.reset();
      com.setCmd( 55 );
      port.sendFrame( com );
      // The no-argument receiveFrame returns a Command, which replaces the local reference, so all
      // later reads come from the returned object.
      com = port.receiveFrame();
      final int e = com.getArray()[0] & 0xFF;
      final int command = com.getCmd();
      if( command != 55 && e != 0 ) {
         CommandsErrors.instanceMain.setError( e );
      }

      int value;
      // Each field is added as a label and decimal string in reply order, and the dialog opens
      // only after all eight entries are added.
      value = com.getInt( OFFSET_FREE_MEMORY );
      sd.addEntry( "FREE MEMORY", value + "" );
      value = com.getInt( OFFSET_POWER );
      sd.addEntry( "POW:", value + "" );
      value = com.getByte( COMMAND_FS );
      sd.addEntry( "FS:", value + "" );
      value = com.getByte( COMMAND_FD );
      sd.addEntry( "FD:", value + "" );
      value = com.getByte( COMMAND_FB );
      sd.addEntry( "FB:", value + "" );
      value = com.getByte( COMMAND_FR );
      sd.addEntry( "FR:", value + "" );
      value = com.getInt( COMMAND_DFP );
      sd.addEntry( "DFP:", value + "" );
      value = com.getInt( COMMAND_DNM );
      sd.addEntry( "DNM:", value + "" );

      sd.setVisible( true );
   }
}
