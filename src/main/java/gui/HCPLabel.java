/*
 * Makes a JLabel with black text from HCPColors and the shared font GlavniFrame.font. Its six
 * constructors mirror JLabel's and each applies both settings after the super call, so every label
 * matches the other widgets.
 */
package gui;

import javax.swing.Icon;
import javax.swing.JLabel;

public class HCPLabel extends JLabel{

    public HCPLabel(String text,Icon icon,int horizontalAlignment){
        super(text,icon,horizontalAlignment);
        this.setForeground(HCPColors.getColorM3st());
        this.setFont(GlavniFrame.font);
    }

    /**
     * Used by the clock popup for its right-aligned AM and PM labels.
     */
    public HCPLabel(String text,int horizontalAlignment){
        super(text,horizontalAlignment);
        this.setForeground(HCPColors.getColorM3st());
        this.setFont(GlavniFrame.font);
    }

    public HCPLabel(String text){
        super(text);
        this.setForeground(HCPColors.getColorM3st());
        this.setFont(GlavniFrame.font);
    }

    public HCPLabel(Icon image,int horizontalAlignment){
        super(image,horizontalAlignment);
        this.setForeground(HCPColors.getColorM3st());
        this.setFont(GlavniFrame.font);
    }

    public HCPLabel(Icon image){
        super(image);
        this.setForeground(HCPColors.getColorM3st());
        this.setFont(GlavniFrame.font);
    }

    public HCPLabel(){
        super();
        this.setForeground(HCPColors.getColorM3st());
        this.setFont(GlavniFrame.font);
    }

}
