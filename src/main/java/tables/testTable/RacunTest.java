package tables.testTable;

import java.util.Vector;

/**
 * Holds one bill's time, payment amounts and PLU list; vec is shared.
 */
public class RacunTest
{

 public long time;
 public long kes=0;
 public long bon=0;
 public long card=0;
 public Vector vecPLU= new Vector();
 public static Vector vec    = new Vector();

}
