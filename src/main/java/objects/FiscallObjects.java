/*
 * Static arrays shared across the program, poreskeStope, jediniceMere and odeljenja, filled by
 * static initializers when the class is first initialized.
 */
package objects;

import hcp.constants.Constants;

public final class FiscallObjects
{ 
    public final static String es = "";
    public static String jm1=es;
    public static String jm2=es;
    public static String jm3=es;
    public static String jm4=es;
    public static String jm5=es;

    public final static class porStopa
    {
        public String opis;
        public int vrednost;
        public double pravaVrednost;
        public porStopa(String o,int v,double f)
        {
            opis = o; vrednost = v; pravaVrednost = f;
        }
        /**
         * toString returns opis, so a Swing list or combo box that shows these objects displays
         * that label.
         */
        public String toString()
        {
            return opis;
        }
    }
    public static porStopa[] poreskeStope = new porStopa[Constants.VATS_MAX_NUMBER];
    static
    {
        // Indices 0 to 8 are filled, so Constants.VATS_MAX_NUMBER must be at least nine or class
        // initialization fails. Each entry starts with vrednost and pravaVrednost at zero.
        poreskeStope[0] = new porStopa("А",0,0);
        poreskeStope[1] = new porStopa("Г",0,0);
        poreskeStope[2] = new porStopa("Д",0,0);
        poreskeStope[3] = new porStopa("Ђ",0,0);
        poreskeStope[4] = new porStopa("Е",0,0);
        poreskeStope[5] = new porStopa("Ж",0,0);
        poreskeStope[6] = new porStopa("И",0,0);
        poreskeStope[7] = new porStopa("Ј",0,0);
        poreskeStope[8] = new porStopa("К",0,0);
    }
    /**
     * The array copies the jm1 to jm5 values at class initialization, so assigning jm1 later does
     * not change the array; only replacing jediniceMere entries does.
     */
    public static String[] jediniceMere = 
    {"kom","kg","g","t","l","dl","m","m2","m3","h",jm1,jm2,jm3,jm4,jm5};
    public static final class odeljenje
    {
        public String opis;
        public long prodato;
        
        public odeljenje(String o,long p)
        {
            opis = o; prodato = p;
        }
        public String toString()
        {
            return opis;
        }
    }
    public static odeljenje[] odeljenja = new odeljenje[Constants.DEPARTMENTS_MAX_NUMBER];
    
    static
    {
        // Every department slot gets an object with an empty opis and zero prodato, so no entry is
        // null.
        for(int j=0;j<odeljenja.length;j++)
            odeljenja[j] = new odeljenje("",0);
    }
}
