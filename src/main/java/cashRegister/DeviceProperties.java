/*
 * Holds one fixed device constant, PRINTER_SIZE, set to 22.
 */
package cashRegister;

public class DeviceProperties {

	public static final int PRINTER_SIZE= 22;
	
}
