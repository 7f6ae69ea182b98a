package hcp.constants;

import gui.GlavniFrame;

/**
 * Klasa koja sadrzi konstante parametre fiskalne kase
 * 
 * 
 */
public class Constants {

    /**
     * Maksimalan broj poreza na promet.
     */
    public static final int VATS_MAX_NUMBER = 9;

    /**
     * Maksimalni broj odeljenja u fiskalnoj kasi
     */
    public static int DEPARTMENTS_MAX_NUMBER = (GlavniFrame.BEST_LC ? 12 : 16);

    /**
     * Maksimalni broj blagajnika u fiskalnoj kasi
     */
    public static int CASHIER_MAX_NUMBER = (GlavniFrame.BEST_LC ? 10 : 16);

    /*
     * Zabranjena instanca klase
     */
    private Constants() {
        // Private, so the class can hold only static values.
        super();
    }
}
