/*
 * Modal dialog that collects a name, address, username and password for a remote base. On Ok it
 * builds a RemoteBases from them and appends it to the shared RemoteBases.vec list. If
 * construction throws, the message is shown and the dialog stays open for correction, while Cancel
 * just hides it.
 */
package gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import objects.RemoteBases;
import objects.lang.LanguageStrings;

public class BaseDialog extends JDialog implements ActionListener
{
 private JPanel mainPanel;
 private HCPGreyButton okButton;
 private HCPGreyButton cancelButton;
 private HCPTextField tfName;
 private HCPTextField tfAddres;
 private HCPTextField tfUser;
 private HCPTextField tfPass;
 /**
  * Read by the caller after the modal dialog closes; it stays null if Cancel comes before any
  * successful Ok, and otherwise keeps the last base built.
  */
 public RemoteBases base=null;
 public BaseDialog()
  {
   setTitle(LanguageStrings.getInstance().getStringByName("BASE_CHOOSER"));
   // With the rows fixed at five, GridLayout derives the columns from the ten components added: 10
   // / 5 = 2, so each label sits beside its field and the two buttons share the last row.
   mainPanel=new JPanel(new GridLayout(5,1,15,15));
   mainPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
   setContentPane(mainPanel);
   mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("BASE_NAME"),HCPLabel.RIGHT));
   tfName=new HCPTextField(15);
   mainPanel.add(tfName);
   mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("BASE_ADDRESS"), HCPLabel.RIGHT));
   tfAddres=new HCPTextField(15);
   mainPanel.add(tfAddres);
   mainPanel.add(new HCPLabel("username",HCPLabel.RIGHT));
   tfUser=new HCPTextField(15);
   mainPanel.add(tfUser);
   mainPanel.add(new HCPLabel("password",HCPLabel.RIGHT));
   tfPass=new HCPTextField(15);
   mainPanel.add(tfPass);
   okButton=new HCPGreyButton("Ok");
   okButton.addActionListener(this);
   mainPanel.add(okButton);
   cancelButton=new HCPGreyButton("Cancel");
   cancelButton.addActionListener(this);
   mainPanel.add(cancelButton);
   pack();
   setResizable(false);
   setModal(true);
   setLocationRelativeTo(GlavniFrame.getInstance());
   // Enter in any field presses Ok.
   getRootPane().setDefaultButton(okButton);
  }
 public void actionPerformed(ActionEvent e) 
  {
   if(e.getSource()==okButton)
    {
     String name=tfName.getText();
     String addres=tfAddres.getText();
     String user=tfUser.getText();
     String pass=tfPass.getText();
     try
      {
       base=new RemoteBases(name, addres, user, pass);
      }
     catch(Exception e1)
      {
       JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
       // Returning here skips the list add and keeps the dialog visible.
       return;
      }
     RemoteBases.vec.add(base);
     setVisible(false);
    }
   else
    setVisible(false); 
  }
}
