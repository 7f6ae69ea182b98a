/*
 * A modal dialog that edits the FTP connection settings kept as static fields on HcpFtpClient. The
 * constructor copies the current static values into the text fields, lays out the panels and
 * leaves the dialog hidden. OK validates the input, writes it back to HcpFtpClient and sets
 * configured to true. Cancel sets configured to false. Escape only hides the dialog, so configured
 * keeps whatever value it had before.
 */
package ftp;

import gui.GlavniFrame;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPNumTextField;
import gui.HCPTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class FtpConfigDialog extends JDialog implements ActionListener{
    public HCPTextField commandsRemotePath;
    public HCPTextField ipAddress;
    public HCPNumTextField port;
    public HCPTextField username;
    public HCPTextField password;
    private JPanel mainPane;
    private HCPGreyButton okButton;
    private HCPGreyButton cancelButton;

    /**
     * Callers should read this after setVisible(true) returns, because the modal dialog blocks
     * until it is hidden; closing with Escape or the window frame leaves the previous value.
     */
    public boolean configured = false;

    public FtpConfigDialog() {
        setTitle("FTP SERVER");
        mainPane = new JPanel(new BorderLayout());
        mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        //BUTTONS
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        buttonPanel.setPreferredSize(new Dimension(300, 30));
        buttonPanel.setBorder(new EmptyBorder(5, 35, 5, 35));
        okButton = new HCPGreyButton("Ok");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        cancelButton = new HCPGreyButton("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        JPanel ftpAddressPanel = new JPanel(new GridLayout(2, 2, 5, 5));
        ftpAddressPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("FTP adresa"), new EmptyBorder(5, 5, 5, 5)));

        ftpAddressPanel.add(new HCPLabel("address: "));
        // The fields are filled once, from the static values at construction time, so later
        // changes to HcpFtpClient are not shown in an existing dialog instance.
        ipAddress = new HCPTextField(HcpFtpClient.ftpAddress);
        ftpAddressPanel.add(ipAddress);
        ftpAddressPanel.add(new HCPLabel("port: "));
        port = new HCPNumTextField(HcpFtpClient.ftpPort +"");
        ftpAddressPanel.add(port);
        centerPanel.add(ftpAddressPanel);
        JPanel ftpUserPanel = new JPanel(new GridLayout(2, 2, 5, 5));
        ftpUserPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("FTP korisnik"), new EmptyBorder(5, 5, 5, 5)));

        ftpUserPanel.add(new HCPLabel("username: "));
        username = new HCPTextField(HcpFtpClient.ftpUsername);
        ftpUserPanel.add(username);
        ftpUserPanel.add(new HCPLabel("password: "));
        password = new HCPTextField(HcpFtpClient.ftpPassword +"");
        ftpUserPanel.add(password);
        centerPanel.add(ftpUserPanel);
        JPanel ftpPathsPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        ftpPathsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("FTP putanja"), new EmptyBorder(5, 5, 5, 5)));

        ftpPathsPanel.add(new HCPLabel("command path: "));
        commandsRemotePath = new HCPTextField(HcpFtpClient.commandsRemotePath);
        ftpPathsPanel.add(commandsRemotePath);
        centerPanel.add(ftpPathsPanel);
        //ESC - EXIT
        InputMap inputMap  = mainPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape works whichever field has focus; the
        // action hides the dialog without touching configured or the static settings.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "2");
         
        ActionMap actionMap = mainPane.getActionMap();
        actionMap.put("2", new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
                setVisible(false);
          }
        });
        
        mainPane.add(centerPanel, BorderLayout.CENTER);
        mainPane.add(buttonPanel, BorderLayout.SOUTH);
        // Enter anywhere in the dialog presses OK and runs the same validation as a click.
        getRootPane().setDefaultButton(okButton);
        setContentPane(mainPane);
        pack();
        setLocationRelativeTo(GlavniFrame.getInstance());
        // The dialog is made modal before it is first shown, so a later setVisible(true) blocks
        // the calling code until OK, Cancel or Escape hides it.
        setModal(true);
        setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == okButton){
            //KONTROLISE UNOS
            int portNumber;
            try {
                // Checks run in a fixed order and only the first failure is reported. For example,
                // with port "abc" and an empty username, the port is parsed before the username is
                // checked, so the message is "Wrong port!".
                if(ipAddress.getText().length() <= 0){
                    throw new Exception("FTP server error!");
                }
                portNumber = Integer.parseInt(port.getText());
                if(username.getText().length() <= 0){
                    throw new Exception("FTP server username error!");
                }else if(password.getText().length() <= 0){
                    throw new Exception("FTP server password error!");
                }else if(commandsRemotePath.getText().length() <= 0){
                    throw new Exception("FTP server command path error!");
                }else if(!commandsRemotePath.getText().startsWith("/")){
                    throw new Exception("FTP server command path error! Start from root folder (/path)");
                }else if(!commandsRemotePath.getText().endsWith("/")){
                    throw new Exception("FTP server command path error! End path with /");
                }
            }catch(NumberFormatException nfe){
                JOptionPane.showMessageDialog(this, "Wrong port!","ERROR", JOptionPane.ERROR_MESSAGE);
                return;
            }catch(Exception ex){
                JOptionPane.showMessageDialog(this, ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The static fields are written only after every check has passed, so a rejected entry
            // never changes HcpFtpClient. HcpFtpClient.init reads these values only when it
            // creates a new client.
            HcpFtpClient.ftpAddress = ipAddress.getText();
            HcpFtpClient.ftpPort = portNumber;
            HcpFtpClient.ftpUsername = username.getText();
            HcpFtpClient.ftpPassword = password.getText();
            HcpFtpClient.commandsRemotePath = commandsRemotePath.getText();
            configured = true;
            setVisible(false);
        }else if(e.getSource() == cancelButton){
            configured = false;
            setVisible(false);
        }
    }
}
