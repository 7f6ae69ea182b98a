/*
 * Exception whose message can be replaced after creation through the s field;
 * throwExcCommandsErrors fills one shared instance with a CommandsErrors message and returns it
 * for the caller to throw.
 */
package util.comPort;

import cashRegister.CommandsErrors;

public class SerialPortException extends Exception{
  String s = null;
  public SerialPortException(String s)
  {
    super(s);
  }
  @Override
  public String getMessage()
  {
    if(s!=null && s.length()>0 && !s.equalsIgnoreCase("null"))
      return s;
    return super.getMessage();
  }
  private static SerialPortException exc = new SerialPortException(null);
  public static SerialPortException throwExcCommandsErrors(int n)
  {
    CommandsErrors err = CommandsErrors.getErrorInstance(n);
    exc.s = err.getMessage();
    return exc;
  }
}
