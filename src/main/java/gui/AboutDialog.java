/*
 * Shows a single shared, modal, always-on-top About dialog over the main frame. It holds a banner
 * image on a tiled background and a right-hand column with a version label and Mail, Web and reset
 * buttons. Each button sets an action command that actionPerformed matches, either to open the
 * default mail or web handler through the Windows command shell, or to reset the stored settings
 * and offer a restart. Escape hides the dialog while any part of it has focus.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.Settings;
import objects.lang.LanguageStrings;

public class AboutDialog extends JDialog implements ActionListener
{
  private JLabel slika;
  private HCPGreyButton mail;
  private HCPGreyButton web;
  private HCPGreyButton reset;
  private JPanel pane;
  private JPanel buttonPanel;
  /**
   * Built on the first getInstance call and reused by every later call, so the dialog and its
   * components are created only once.
   */
  private static AboutDialog instance=null;
  public static AboutDialog getInstance()
   {
    if(instance==null) instance=new AboutDialog();
    return instance;
   }
  private AboutDialog()
   {
    super(GlavniFrame.getInstance());
    setTitle("About...");
    slika    = new JLabel();
    ImageIcon ico=new ImageIcon("images/hcp-banner.png");
    slika.setIcon(ico);
    slika.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

    mail=new HCPGreyButton("Mail");
    mail.setActionCommand("mail");
    mail.setToolTipText("mailto:support@vendor.example");
    mail.setIcon(new ImageIcon("images/E-Mail.png"));
    mail.addActionListener(this);

    web=new HCPGreyButton("Web");
    web.setActionCommand("web");
    web.setToolTipText("http:/www.vendor.example/");
    web.setIcon(new ImageIcon("images/IE.png"));
    web.addActionListener(this);
    reset=new HCPGreyButton(LanguageStrings.getInstance().getStringByName("RESET_PROGRAM"));
    reset.setActionCommand("reset");
    reset.setToolTipText(LanguageStrings.getInstance().getStringByName("RESET_PROGRAM_TOOLTIP"));
    reset.setIcon(new ImageIcon("images/reset.png"));
    reset.addActionListener(this);

    pane=new ImageTiledPanel(new ImageIcon("images/tile.jpg").getImage());
    pane.setLayout(new BorderLayout());
    pane.add(slika,BorderLayout.CENTER);

    // Five rows in one column, filled in order: version label, Mail, Web, an empty label that
    // serves as a spacer, then reset.
    buttonPanel = new JPanel(new GridLayout(5,1, 5,5));
    buttonPanel.setPreferredSize(new Dimension(170,160));
    buttonPanel.setBorder(new EmptyBorder(10,10,10,10));

    buttonPanel.add(new HCPLabel("ver. 2.02", HCPLabel.RIGHT));
    buttonPanel.add(mail);
    buttonPanel.add(web);
    buttonPanel.add(new JLabel(""));
    buttonPanel.add(reset);
    pane.add(buttonPanel, BorderLayout.EAST);
    setResizable(false);
    setAlwaysOnTop(true);
    setModal(true);
    setLocationRelativeTo(GlavniFrame.getInstance());

    // WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever component of the dialog has focus, and the
    // key stroke reaches the action through the key "2".
    InputMap mapIn = buttonPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "2");
    ActionMap actMap = buttonPanel.getActionMap();
    // The action goes through getInstance rather than this dialog; by the time a key is pressed
    // the constructor has returned and the static instance holds this dialog.
    actMap.put("2", new AbstractAction()
     {
      public void actionPerformed(ActionEvent e) { AboutDialog.getInstance().setVisible(false); }
     });

    buttonPanel.setOpaque(false);
    pane.setPreferredSize(new Dimension(385,165));
    pane.setBorder(new EmptyBorder(5,5,5,5));
    getContentPane().add(pane);
    pack();
    // Centring is repeated after pack because the earlier call ran while the dialog had no size,
    // which put its corner rather than its middle over the frame.
    setLocationRelativeTo(GlavniFrame.getInstance());
   }
  public void actionPerformed(ActionEvent e)
   {
    // Matching ignores case, and a command other than the three set above does nothing.
    String str=e.getActionCommand();
    if(str.equalsIgnoreCase("web"))
     {
      try
       {
        // start hands the target to the shell, which opens it with the default registered handler,
        // and a launch failure is only printed.
        Runtime.getRuntime().exec("cmd.exe /c start  http://www.vendor.example");
       }
       catch(Exception e1)
        {
         e1.printStackTrace();
        }
     }
    else if(str.equalsIgnoreCase("mail"))
     {
      try 
       {
        Runtime.getRuntime().exec("cmd.exe /c start  mailTo:support@vendor.example");
       } 
      catch (IOException e1) 
       {
        e1.printStackTrace();
       }
     }              
    else if(str.equalsIgnoreCase("reset"))
     {
      // Settings are reset before the restart question is asked, so choosing Cancel keeps the
      // reset settings while the program goes on running.
      Settings.getInstance().reset();
      setVisible(false);
      if(JOptionPane.showConfirmDialog(this, LanguageStrings.getRestart(), "PROGRAM RESTART",JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.OK_OPTION)
       {
        // Launches the executable by name relative to the working directory. A launch failure is
        // printed and the program exits anyway.
        try { Runtime.getRuntime().exec(new String[]{"HCP Fiscal.exe"});} catch(IOException e1){ e1.printStackTrace(); }
        System.exit(0);
       }
     }
   }
 }
