/*
 * Gives every combo box the shared font GlavniFrame.font, applied after each JComboBox
 * constructor, including the one HCPClockComboBox calls.
 */
package gui;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class HCPComboBox extends JComboBox{

    public HCPComboBox(){
        super();
        this.setFont(GlavniFrame.font);
    }

    public HCPComboBox(ComboBoxModel aModel){
        super(aModel);
        this.setFont(GlavniFrame.font);
    }

    public HCPComboBox(Vector ramVec){
        super(ramVec);
        this.setFont(GlavniFrame.font);
    }
}
