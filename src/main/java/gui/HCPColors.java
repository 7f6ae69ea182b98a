/*
 * Holds the shared widget colours, a dark red, a light grey, black and white, each returned by a
 * static getter.
 */
package gui;

import java.awt.Color;

public final class HCPColors{

    private static final Color colorM1=new Color(120,0,0);
    /**
     * Light grey that HCPGreyButton shows while pressed.
     */
    private static final Color colorM2=new Color(212,208,200);

    public static final Color getColorM1st(){
        return colorM1;
    }

    public static final Color getColorM2st(){
        return colorM2;
    }

    public static final Color getColorM3st(){
        return Color.black;
    }
    
    public static final Color getColorM4st(){
        return Color.white;
    }
}
