/*
 * Makes a JButton with the shared font and colours from HCPColors, white at rest and grey while a
 * mouse button is held, with a white tooltip. All five constructors call init after the JButton
 * constructor, so every button gets the same look and the same mouse listener.
 */
package gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

public class HCPGreyButton extends JButton{

    public HCPGreyButton(String text){
        super(text);
        init();
    }

    public HCPGreyButton(){
        super();
        init();
    }

    public HCPGreyButton(Action a){
        super(a);
        init();
    }

    public HCPGreyButton(Icon icon){
        super(icon);
        init();
    }

    public HCPGreyButton(String text,Icon icon){
        super(text,icon);
        init();
    }

    /**
     * Black text on white at rest, black on grey while pressed; every constructor goes through here.
     */
    private void init(){

        setBackground(HCPColors.getColorM4st());
        setForeground(HCPColors.getColorM3st());
        // Text sits right of any icon and the contents align to the leading edge; the clock
        // popup's OK button overrides this to centre.
        setHorizontalTextPosition(SwingConstants.RIGHT);
        setHorizontalAlignment(SwingConstants.LEADING);
        setFont(GlavniFrame.font);

        // The listener does not check which mouse button was used, so any button gives the pressed
        // colours.
        addMouseListener(new MouseAdapter(){

            @Override
            public void mousePressed(MouseEvent e){
                // Pressed look: black text on grey; mouseReleased restores black on white.
                setForeground(HCPColors.getColorM3st());
                setBackground(HCPColors.getColorM2st());
            }

            @Override
            public void mouseReleased(MouseEvent e){
                setBackground(HCPColors.getColorM4st());
                setForeground(HCPColors.getColorM3st());
            }

            @Override
            public void mouseExited(MouseEvent e){
            }

            @Override
            public void mouseEntered(MouseEvent e){
            }
        });
    }

    @Override
    public JToolTip createToolTip(){
        // Each call makes a new tooltip with the white background the button has at rest.
        JToolTip t=new JToolTip(){};
        t.setBackground(HCPColors.getColorM4st());
        return t;
    }
}
