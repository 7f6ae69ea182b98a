package util.comPort;

/**
 * Interface for comunication with fiskals via serial class
 *
 * @see cashRegister.Command
 * @see PortSerial
 */
public interface ComObject {
	/**
	 * sendToPort and readFromPort are meant to be called as a pair, in that order, for one
	 * exchange.
	 */
	void sendToPort() throws Exception;
	void readFromPort() throws Exception;
}
