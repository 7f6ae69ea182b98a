package objects;

import hcp.constants.Constants;

/**
 * One cashier: name, code, level (0 low, 1 medium, 2 high) and finance in hundredths. The static vec
 * holds every cashier slot of the register.
 */
public class Kasiri
{
    private String ime = "";
    private long code;
    private byte level;
    private long finance;

    /**
     * Each slot starts as an empty cashier, so no element is ever null.
     */
    public static Kasiri[] vec = new Kasiri[Constants.CASHIER_MAX_NUMBER];

    static
    {
        for(int j=0;j<vec.length;j++)
            vec[j] = new Kasiri();
    }

    public Kasiri()
    {
    }

    public String getIme() { return ime; }
    public void setIme(String ime) { this.ime = ime; }
    public long getCode() { return code; }
    public void setCode(long code) { this.code = code; }
    public byte getLevel() { return level; }
    public void setLevel(byte level) { this.level = level; }
    public long getFinance() { return finance; }
    public void setFinance(long finance) { this.finance = finance; }
}
