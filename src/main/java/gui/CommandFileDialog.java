/*
 * Builds a command file from a single shared dialog. Five independent options down the left
 * (fiscal, journal, articles, command, send) each enable their matching control in the row beside
 * them. TIME opens a chooser and keeps the chosen moment as formatted text. SAVE FILE, on a
 * background thread, asks for a seven-character IBFK and writes one CRLF-terminated line per
 * chosen option to COMMAND_FILES/<IBFK>command.hcp. Saving with SEND chosen needs TIME to have
 * been used first.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class CommandFileDialog extends JDialog implements ActionListener
{
 private JPanel mainPane;
 private HCPRadioButton rbFiscal;
 private HCPRadioButton rbJournal;
 private HCPRadioButton rbArticles;  // article
 private HCPRadioButton rbComand;
 private HCPRadioButton rbSend;
 private HCPRadioButton rbFiscalFISC;
 private HCPRadioButton rbFiscalLAST;
 private ButtonGroup    bgFiscal;   // fisc - last
 private HCPRadioButton rbJournalJORN;
 private HCPRadioButton rbJournalBASE;
 private ButtonGroup    bgJournal; // base - jorn
 private HCPRadioButton rbArticlesARTS;
 private HCPRadioButton rbArticlesARTD;
 private ButtonGroup    bgArticles;
 private HCPTextField tfPath;
 private HCPGreyButton buttonTime;
 private HCPGreyButton buttonSaveFile;
 /**
  * Six digits for day, month and two-digit year, a space, then four digits for hours on a 24-hour
  * clock and minutes; this text follows SEND in the file.
  */
 private SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy HHmm");
 /**
  * Stays null until TIME returns a valid choice; because the dialog is shared, a time set once is
  * reused by later saves until changed.
  */
 private String date;
 
 private static CommandFileDialog instance = null;
 public static CommandFileDialog getInstance()
  {
   if( instance == null ) instance = new CommandFileDialog();
   return instance;
  }
  private CommandFileDialog()
   {
    super(GlavniFrame.getInstance(), "Command file dialog");
    ImageIcon slikaFloppy = new ImageIcon("images/Floppy_Drive_Small.png"); 
    ImageIcon slikaClock = new ImageIcon("images/clock.png");
  
    mainPane = new JPanel(new BorderLayout(10,10));
    mainPane.getComponents();
    TitledBorder title;
    title = BorderFactory.createTitledBorder("choose options");
    title.setTitleFont(GlavniFrame.font);
    mainPane.setBorder(title);
    
    // The five options are not put in a ButtonGroup, so any mix can be chosen, and each listener
    // below reads only its own option's state.
    JPanel leftPanel = new JPanel(new GridLayout(5, 1, 5,5));
    
    rbFiscal = new HCPRadioButton("FISCAL", true);
    leftPanel.add(rbFiscal);
    rbJournal = new HCPRadioButton("JOURNAL", true);
    leftPanel.add(rbJournal);
    rbArticles = new HCPRadioButton("ARTICLES", false);
    leftPanel.add(rbArticles);
    rbComand = new HCPRadioButton("COMMAND", false);
    leftPanel.add(rbComand);
    rbSend = new HCPRadioButton("SEND", false);
    leftPanel.add(rbSend);

    // Row i here lines up with row i of the left panel, so each option's control sits beside it.
    JPanel centerPanel = new JPanel(new GridLayout(5, 1, 5, 5));
    
    JPanel fiscPanel = new JPanel(new GridLayout(1, 2, 5,5));
    fiscPanel.setBorder(new EmptyBorder(5,5,5,5));
    rbFiscalFISC = new HCPRadioButton("FISC", true);
    fiscPanel.add(rbFiscalFISC);
    rbFiscalLAST = new HCPRadioButton("LAST");
    fiscPanel.add(rbFiscalLAST);
    // Each pair is grouped, so only one of FISC/LAST, one of JORN/BASE and one of ARTD/ARTS can be
    // selected at a time.
    bgFiscal = new ButtonGroup();
    bgFiscal.add(rbFiscalFISC);
    bgFiscal.add(rbFiscalLAST);
    
    JPanel journalPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    journalPanel.setBorder(new EmptyBorder(5,5,5,5));
    rbJournalJORN = new HCPRadioButton("JORN", true);
    journalPanel.add(rbJournalJORN);
    rbJournalBASE = new HCPRadioButton("BASE");
    journalPanel.add(rbJournalBASE);
    bgJournal = new ButtonGroup();
    bgJournal.add(rbJournalBASE);
    bgJournal.add(rbJournalJORN);
    
    JPanel artsPanel = new JPanel(new GridLayout(1, 2, 5,5));
    artsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    rbArticlesARTD = new HCPRadioButton("ARTD");
    artsPanel.add(rbArticlesARTD);
    rbArticlesARTS = new HCPRadioButton("ARTS", true);
    artsPanel.add(rbArticlesARTS);
    bgArticles = new ButtonGroup();
    bgArticles.add(rbArticlesARTS);
    bgArticles.add(rbArticlesARTD);
    // The article pair, the command path and TIME start disabled, matching the false passed for
    // ARTICLES, COMMAND and SEND; the listeners below switch them with their option.
    rbArticlesARTD.setEnabled(false);
    rbArticlesARTS.setEnabled(false);
    
    JPanel commandPanel = new JPanel(new GridLayout(1,1, 5,5));
    commandPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    tfPath=new HCPTextField();
    commandPanel.add(tfPath);
    tfPath.setEditable(false);
   
    JPanel sendPanel = new JPanel(new GridLayout(1,1, 5,5));
    sendPanel.setBorder(new EmptyBorder(0,85,0,5));
    buttonTime = new HCPGreyButton("TIME", slikaClock);
    sendPanel.add(buttonTime);
    buttonTime.setEnabled(false);
    
    JPanel southPanel = new JPanel(new GridLayout(1, 1, 5, 5));
    southPanel.setBorder(new EmptyBorder(5, 65, 5, 65));
    buttonSaveFile = new HCPGreyButton("SAVE FILE", slikaFloppy);
    southPanel.add(buttonSaveFile);
    buttonTime.addActionListener(this);
    buttonSaveFile.addActionListener(this);
    
    centerPanel.add(fiscPanel);
    centerPanel.add(journalPanel);
    centerPanel.add(artsPanel);
    centerPanel.add(commandPanel);
    centerPanel.add(sendPanel);
    
    mainPane.add(leftPanel, BorderLayout.WEST);
    mainPane.add(centerPanel, BorderLayout.CENTER);
    mainPane.add(southPanel, BorderLayout.SOUTH);
    
    // The listeners only enable or disable controls; saveFile reads the selections, so a disabled
    // pair keeps its last choice.
    rbFiscal.addActionListener(new ActionListener() 
     {
      public void actionPerformed(ActionEvent e)
       {
        if(rbFiscal.isSelected())
         {
          rbFiscalFISC.setEnabled(true);
          rbFiscalLAST.setEnabled(true);
         }
        else
         {
          rbFiscalFISC.setEnabled(false);
          rbFiscalLAST.setEnabled(false);
         }
       }
     });
    rbJournal.addActionListener(new ActionListener() 
     {
      public void actionPerformed(ActionEvent e)
       {
        if(rbJournal.isSelected())
         {
          rbJournalBASE.setEnabled(true);
          rbJournalJORN.setEnabled(true);
         }
        else
         {
          rbJournalBASE.setEnabled(false);
          rbJournalJORN.setEnabled(false);
         }
       }
     });
    rbArticles.addActionListener(new ActionListener()
     {
      public void actionPerformed(ActionEvent e) 
       {
        if(rbArticles.isSelected())
         {
          rbArticlesARTD.setEnabled(true);
          rbArticlesARTS.setEnabled(true);
         }
        else
          {
           rbArticlesARTD.setEnabled(false);
           rbArticlesARTS.setEnabled(false);
          } 
       }
     });
    rbComand.addActionListener(new ActionListener()
     {
      public void actionPerformed(ActionEvent e)
       {
        if(rbComand.isSelected())
         {
          tfPath.setEditable(true); 
         }
        else
          {
           tfPath.setEditable(false); 
          } 
       }
     });
    rbSend.addActionListener(new ActionListener()
     {
      public void actionPerformed(ActionEvent e)
       {
        if(rbSend.isSelected())
         {
          buttonTime.setEnabled(true);
         }
        else
          {
           buttonTime.setEnabled(false); 
          } 
       }
     });
    
    mainPane.setPreferredSize(new Dimension(320, 240));
    setContentPane(mainPane);
    setResizable(false);
    pack();
    setAlwaysOnTop(true);
    setLocationRelativeTo(GlavniFrame.getInstance());
   }
   public void actionPerformed(ActionEvent cmd)
   { 
    if(cmd.getSource() == buttonTime)
    {
      setTime();
    }
    if(cmd.getSource() == buttonSaveFile)
     {
      // Saving runs on a new thread, so the input prompt and the file write happen off the event
      // thread; any exception, including the IBFK and SEND checks, ends as an error dialog.
      new Thread()
       {
        public void run()
         {
          try { saveFile(); }
          catch (Exception e) 
           {
            JOptionPane.showMessageDialog(mainPane, e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
           }
         }
       }.start();
     }            
  }
  public void setTime()
  {
   // This dialog is hidden and drops always-on-top while the chooser exists, so it does not cover
   // the chooser, and both are restored before the result is read.
   setVisible(false);
   setAlwaysOnTop(false);
   TimeChooserDialog tcd = new TimeChooserDialog();
   setAlwaysOnTop(true);
   setVisible(true);
   // A cancelled or closed chooser gives -1 and leaves the date as it was.
   if(tcd.getTime() >= 0) date = sdf.format(new Date(tcd.getTime()));
  }
  
  public void saveFile()
   throws Exception
   {
    String IBFK = JOptionPane.showInputDialog(mainPane, "Enter IBFK");
    // A null answer means the prompt was cancelled, so nothing is written and no message is shown.
    if(IBFK == null) return;
    // Only the length is checked: "TA12345" has 7 characters and passes, while "TA123" fails.
    if(IBFK.length() != 7) throw new Exception("IBFK error. Enter 7 letters! e.g. TA12345");
    // Checked before any file is touched, so a missing send time leaves an existing file
    // unchanged.
    if(rbSend.isSelected() && date == null) throw new Exception("SEND error. Press TIME to set the send time!");
    
    File file = new File("COMMAND_FILES");
    // The folder is relative to the working directory, and an existing folder is left as it is.
    file.mkdirs();
    
    file = new File("COMMAND_FILES", IBFK + "command.hcp");
    // Removing any earlier file for the same IBFK leaves the new file with only this save's lines.
    if(file.exists()) file.delete();
    
    FileOutputStream out = null;
    try
     {
      out = new FileOutputStream(file);
      BufferedOutputStream buff = new BufferedOutputStream(out);
      // Lines are written in a fixed order: fiscal, journal, articles, command, then send. With
      // FISCAL on FISC, JOURNAL on JORN and nothing else chosen, the file holds FISC, JORN and
      // SEND, each followed by CRLF.
      if(rbFiscal.isSelected()) 
       {
        if(rbFiscalFISC.isSelected())
         {
          buff.write("FISC\r\n".getBytes());
         }
        else buff.write("LAST\r\n".getBytes());
       }
      if(rbJournal.isSelected())
       {
        // BASE is tested and anything else writes JORN; for articles, ARTD is tested and ARTS is
        // the fallback.
        if(rbJournalBASE.isSelected())
         {
          buff.write("BASE\r\n".getBytes());
         }
        else buff.write("JORN\r\n".getBytes());
       }
      if(rbArticles.isSelected()) 
       {
        if(rbArticlesARTD.isSelected())
         {
          buff.write("ARTD\r\n".getBytes());
         }
        else buff.write("ARTS\r\n".getBytes());
       }
      if(rbComand.isSelected())
       {
        // The path text is trimmed and follows COMD after one space, so an empty field gives "COMD
        // " and CRLF.
        buff.write(("COMD " + tfPath.getText().trim() + "\r\n").getBytes());
       }
      // The else belongs to this check, so a SEND line is always written: with the stored time
      // when SEND is chosen and bare otherwise.
      if(rbSend.isSelected())
       {
        buff.write(("SEND " + date + "\r\n").getBytes());
       }
      else buff.write("SEND\r\n".getBytes());
      buff.flush();
      buff.close();
     }
    catch(Exception e)
     {
      out.close(); 
     }  
    
    JOptionPane.showMessageDialog(mainPane, "File is in COMMAND_FILES folder!", " OK", JOptionPane.INFORMATION_MESSAGE);
   }
}
