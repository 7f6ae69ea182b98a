/*
 * Modal dialog that asks for one whole number, either a rabat or a marza as chosen with two radio
 * buttons, and returns it through public fields. The constructor shows the dialog itself, so it
 * blocks until Snimi or Odbaci is pressed. After that the caller reads value and option from the
 * finished object. The window's close button does nothing, so only those two buttons end the
 * dialog.
 */
package gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

public class RabatMarzaDialog extends JDialog implements ActionListener{

    private HCPLabel jlName;
    private HCPNumTextField jtfKolicina;
    private HCPRadioButton jrbRabat;
    private HCPRadioButton jrbMarza;
    private HCPGreyButton jbOK, jbCANCEL;    
    private SpringLayout springLayout;
    private JPanel mainPane;
    
    /**
     * Holds the parsed number. It is -1 when the text is not an integer and keeps its initial 0
     * after Odbaci.
     */
    public int value=0;
    /**
     * Ends up as 0 for Rabat, 1 for Marza, or -1 after Odbaci.
     */
    public int option=0;
    public ButtonGroup bg;
    
    public RabatMarzaDialog(int rabat, int marza){

        super(GlavniFrame.getInstance(), "Placanje", true);
        this.setAlwaysOnTop(true);
        setModal( true );
        setLocationRelativeTo((GlavniFrame)GlavniFrame.getInstance());
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        springLayout = new SpringLayout();
        mainPane = new JPanel(springLayout);
        mainPane.getComponents();

        TitledBorder title = BorderFactory.createTitledBorder(
            "Podaci o nedodeljenoj korporaciji");
        title.setTitleFont(GlavniFrame.font);
        mainPane.setBorder(title);

        jlName = new HCPLabel("Kolicina: ");
        springLayout.putConstraint("North", jlName, 5, "North", mainPane);
        springLayout.putConstraint("West", jlName, 5, "West", mainPane);
        mainPane.add(jlName);
        jtfKolicina = new HCPNumTextField(20);
        springLayout.putConstraint("North", jtfKolicina, 3, "North", mainPane);
        springLayout.putConstraint("West", jtfKolicina, 50, "West", mainPane);
        mainPane.add(jtfKolicina);
        jrbRabat = new HCPRadioButton("Rabat");
        springLayout.putConstraint("North", jrbRabat, 5, "South", jtfKolicina);
        springLayout.putConstraint("West", jrbRabat, 5, "West", mainPane);
        jrbRabat.setSelected(true);
        mainPane.add(jrbRabat);
        jrbMarza = new HCPRadioButton("Marza");
        springLayout.putConstraint("North", jrbMarza, 1, "South", jrbRabat);
        springLayout.putConstraint("West", jrbMarza, 5, "West", mainPane);
        mainPane.add(jrbMarza);
        bg = new ButtonGroup();
        bg.add(jrbRabat);
        bg.add(jrbMarza);
        // A positive marza takes priority. With rabat 5 and marza 3, the dialog opens on Marza
        // showing 3. With marza 0, it opens on Rabat showing the rabat, even when that is 0.
        if(marza>0){
            jrbMarza.setSelected(true);
            jtfKolicina.setText(marza+"");
        }
        else{
            jrbRabat.setSelected(true);
            jtfKolicina.setText(rabat+"");
        }
        JPanel pomPane = new JPanel(new GridLayout(1, 2, 5, 5));
        jbOK = new HCPGreyButton("Snimi");
        jbOK.addActionListener(this);
        jbOK.setActionCommand("OK");
        pomPane.add(jbOK);
        getRootPane().setDefaultButton(jbOK);
        jbCANCEL = new HCPGreyButton("Odbaci");
        jbCANCEL.addActionListener(this);
        jbCANCEL.setActionCommand("CANCEL");
        pomPane.add(jbCANCEL);

        springLayout.putConstraint("North", pomPane, 50, "South", jtfKolicina);
        springLayout.putConstraint("West", pomPane, 120, "West", mainPane);
        mainPane.add(pomPane);

        Container contentPane = getContentPane();
        contentPane.add(mainPane, "Center");
        contentPane.setPreferredSize(new Dimension(270,130));
        setResizable(false);
        pack();
        // Showing the modal dialog is the last step, so the constructor returns only after
        // actionPerformed has hidden it and set value and option.
        this.setVisible(true);
    }

    /**
     * Both buttons carry an action command, and the dispatch compares those strings rather than
     * the event source.
     */
    public void actionPerformed(ActionEvent cmd){
        String command = cmd.getActionCommand();
        if(command.equals("OK")){
            // The enumeration follows the order the buttons were added, Rabat then Marza. With
            // Marza selected, one unselected button is passed first, which gives option 1.
            Enumeration e = bg.getElements();
            // option becomes the index of the selected radio button
            while(e.hasMoreElements() && !((JRadioButton)e.nextElement()).isSelected()){
                option++;
            }
            String poms = jtfKolicina.getText();
            // An empty field counts as 0 rather than as a parse error, so only text that is not an
            // integer, such as 12a, yields -1.
            if(poms==null || poms.length()<=0) poms="0";
            try{
                value=Integer.parseInt(poms);
            }
            catch(Exception e1){
                value=-1;
            }
            this.setVisible(false);
        }
        else if(command.equals("CANCEL")){
            // Cancel sets only option, leaving value untouched.
            option=-1;
            this.setVisible(false);
        }
    }
}
