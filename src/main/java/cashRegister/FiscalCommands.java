/*
 * Sends commands to a cash register device over a serial port. Each method builds a request in the
 * shared Command.instance buffer, sends it through the PortSerial singleton, then reads the reply
 * back into the same buffer. A nonzero error byte goes to CommandsErrors.instanceMain only when
 * the reply code is neither the request code nor 0x80, except that getDiference checks only the
 * request code. Because every method uses Command.instance, the synchronized blocks keep exchanges
 * from overwriting each other's buffer. fiscalise and reset then poll the device with
 * Command.testInstance until a send succeeds, giving up after 300000 ms.
 */
package cashRegister;

import util.SysUtil;
import util.comPort.PortSerial;
import util.comPort.SerialPortException;

public class FiscalCommands
{
    public static final int RESET_P = 1;
    public static final int RESET_C = 3;
    
    /**
     * Lock object held by most methods around the whole send/receive exchange; getDiference and
     * isFiscalDayStarted run without taking it.
     */
    public static final Object instance = new Object();

    /**
     * Sends command 89 with no payload. The reply overwrites the request, so array byte 0 read
     * below belongs to the reply.
     */
    public static final void printCurrentStateReport() throws Exception
    {
        synchronized (instance)
        {
            Command.instance.reset();
            Command.instance.setCmd(89);
            PortSerial.getInstance().sendFrame(Command.instance);

            PortSerial.getInstance().receiveFrame(Command.instance);
            // The & 0xFF mask maps the signed byte to 0..255, so byte -1 becomes 255 before it is
            // compared with 0x00 and passed to setError.
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            // All three conditions must hold, so a reply echoing code 89 is never recorded as an
            // error, whatever its first byte.
            if( (cmd != 89) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }

    /**
     * Converts the host clock to the device epoch and sends it as a long with command 1. For
     * example, a currentTimeMillis of 946684801000 sends 1000.
     */
    public static final void setCurrentTime() throws Exception
    {
        synchronized (instance)
        {
            Command.instance.reset();
            Command.instance.setCmd(1);
            long val = System.currentTimeMillis();
            // device time counts from 2000-01-01 00:00:00 UTC
            val = (val - 946684800000L);
            Command.instance.addLong(val);
            PortSerial.getInstance().sendFrame(Command.instance);

            PortSerial.getInstance().receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != 1) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }

    /**
     * Uses the same command 1 as setCurrentTime but sends val unchanged, so the caller supplies
     * the value already in the device's unit and epoch.
     */
    public static final void setTime(long val) throws Exception
    {
        synchronized (instance)
        {
            PortSerial port = PortSerial.getInstance();
            Command.instance.reset();
            Command.instance.setCmd(1);
            Command.instance.addLong(val);
            port.sendFrame(Command.instance);

            port.receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != 1) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }

    /**
     * Sends command 4 with no payload and then waits until the device accepts a frame.
     */
    public static final void fiscalise() throws Exception
    {
        synchronized (instance)
        {
            // A SerialPortException whose message contains "Time out", from either the send or the
            // receive, is ignored, and the method goes on to the wait loop. Any other exception
            // propagates.
            try
            {
                Command.instance.reset();
                Command.instance.setCmd(4);
                PortSerial.getInstance().sendFrame(Command.instance);
            
                PortSerial.getInstance().receiveFrame(Command.instance);
                int errorCode = Command.instance.getArray()[0] & 0xFF;
                int cmd = Command.instance.getCmd();
                if( (cmd != 4) && (cmd != 0x80) && (errorCode != 0x00) )
                    CommandsErrors.instanceMain.setError(errorCode);
            }
            catch (SerialPortException ex)
            {
                if( ex.getMessage().indexOf("Time out") >= 0 )
                {}
                else
                    throw ex;
            }

            // wait until the device accepts frames again
            long t = System.currentTimeMillis();
            // Polling uses testInstance, so Command.instance still holds whatever the command 4
            // exchange left in it.
            Command cmd = Command.testInstance;
            // Each pass rebuilds command 101 and only sends it, with no reply read; the first send
            // that does not throw returns. A failed send sleeps 100 ms, so there are at most about
            // 3000 attempts before the 300000 ms limit throws Exception("ERROR").
            while( true )
            {
                if( (System.currentTimeMillis() - t) > 300000 )
                    throw new Exception("ERROR");
                cmd.reset();
                cmd.setCmd(101);
                try
                {
                    PortSerial.getInstance().sendFrame(cmd);
                    return;
                }
                catch (Exception e)
                {
                    SysUtil.delay(100);
                }
            }
        }
    }

    /**
     * Follows the same sequence as fiscalise, but with command 5 and resetKind appended as one
     * byte. For example, reset(RESET_C) sends a payload of 3.
     */
    public static final void reset(int resetKind) throws Exception
    {
        synchronized (instance)
        {
            try
            {
                Command.instance.reset();
                Command.instance.setCmd(5);
                Command.instance.addByte(resetKind);
                PortSerial.getInstance().sendFrame(Command.instance);

                PortSerial.getInstance().receiveFrame(Command.instance);
                int errorCode = Command.instance.getArray()[0] & 0xFF;
                int cmd = Command.instance.getCmd();
                if( (cmd != 5) && (cmd != 0x80) && (errorCode != 0x00) )
                    CommandsErrors.instanceMain.setError(errorCode);
            }
            catch (SerialPortException ex)
            {
                if( ex.getMessage().indexOf("Time out") >= 0 )
                {}
                else
                    throw ex;
            }

            // wait until the device accepts frames again
            long t = System.currentTimeMillis();
            Command cmd = Command.testInstance;
            while( true )
            {
                if( (System.currentTimeMillis() - t) > 300000 )
                    throw new Exception("ERROR");
                cmd.reset();
                cmd.setCmd(101);
                try
                {
                    PortSerial.getInstance().sendFrame(cmd);
                    return;
                }
                catch (Exception e)
                {
                    SysUtil.delay(100);
                }
            }
        }
    }

    public static final void sendPIB(String pib) throws Exception
    {
        synchronized (instance)
        {
            // This check rejects null, or "null" found after the first character. A string
            // starting with "null" passes here but fails the parse below.
            if( (pib == null) || (pib.indexOf("null") > 0) )
                throw new Exception("Error PIB");
            // The string must parse as a positive long: "123" passes, while "0", "-5", "12a" and
            // values above Long.MAX_VALUE fail. The Exception thrown for values <= 0 is caught by
            // the same catch and rethrown with the same message.
            try
            {
                if( Long.parseLong(pib) <= 0 )
                    throw new Exception("Error PIB");
            }
            catch (Exception e)
            {
                throw new Exception("Error PIB");
            }
                
            Command.instance.reset();
            Command.instance.setCmd(7);
            // pib.length() counts chars, which equals the byte count from getBytes() for ASCII
            // digits.
            Command.instance.addToArray(pib.getBytes(), 0, pib.length());
            PortSerial.getInstance().sendFrame(Command.instance);

            PortSerial.getInstance().receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != 7) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }

    /**
     * Unlike sendPIB, no numeric check is made. delerId is appended after the padded PIB without
     * padding.
     */
    public static final void sendPIBMontenegro(String pib, String delerId) throws Exception
    {
        synchronized (instance)
        {
            if( (pib == null) || (pib.indexOf("null") > 0) )
                throw new Exception("Error PIB");
            if( (delerId == null) || (delerId.indexOf("null") > 0) )
                throw new Exception("Error ID");
            Command.instance.reset();
            Command.instance.setCmd(7);
            // Pads the PIB to 16 chars. An 8-char value becomes five '-', the value, then three
            // spaces (5+8+3=16); a 13-char value gets three trailing spaces (13+3=16). Any other
            // length throws after the buffer was already reset, so nothing is sent.
            switch (pib.length())
            {
                case 8:
                {
                    pib = "-----" + pib + "   ";
                    break;
                }
                case 13:
                {
                    pib = pib + "   ";
                    break;
                }
                default:
                {
                    throw new Exception("Wrong PIB length!");
                }
            }
            Command.instance.addToArray(pib.getBytes(), 0, pib.length());
            Command.instance.addToArray(delerId.getBytes(), 0, delerId.length());
            PortSerial.getInstance().sendFrame(Command.instance);

            PortSerial.getInstance().receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != 7) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }

    public static final void printDailyReport() throws Exception
    {
        synchronized (instance)
        {
            Command.instance.reset();
            Command.instance.setCmd(88);
            PortSerial.getInstance().sendFrame(Command.instance);

            PortSerial.getInstance().receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != 88) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }
    
    /**
     * The payload is fromDate then toDate, as two consecutive longs, in that order.
     */
    public static final void printPeriodicalReport(long fromDate, long toDate) throws Exception
    {
        synchronized (instance)
        {
            Command.instance.reset();
            Command.instance.setCmd(90);
            Command.instance.addLong(fromDate);
            Command.instance.addLong(toDate);
            PortSerial.getInstance().sendFrame(Command.instance);

            PortSerial.getInstance().receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != 90) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }
    
    public static final void cutPaper() throws Exception
    {
        synchronized (instance)
        {
            Command.instance.reset();
            Command.instance.setCmd(27);
            PortSerial.getInstance().sendFrame(Command.instance);

            PortSerial.getInstance().receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != 27) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }
    
    /**
     * The payload is sum as a long followed by kind as one byte, and this order is what the device
     * receives.
     */
    public static final void plati(int kind, long sum) throws Exception
    {
        synchronized (instance)
        {
            Command.instance.reset();
            Command.instance.setCmd(51);
            Command.instance.addLong(sum);
            Command.instance.addByte(kind);
            PortSerial.getInstance().sendFrame(Command.instance);
            
            PortSerial.getInstance().receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != 51) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }
    
    /**
     * Sends command 56 and returns the long at offset 8 of the reply buffer. That value is read
     * after setError even when an error byte was recorded. The 0x80 exemption used elsewhere is
     * absent here.
     */
    public static long getDiference() throws Exception
    {
        Command.instance.reset();
        Command.instance.setCmd(56);
        PortSerial.getInstance().sendFrame(Command.instance);
        
        PortSerial.getInstance().receiveFrame(Command.instance);
        int errorCode = Command.instance.getArray()[0] & 0xFF;
        int cmd = Command.instance.getCmd();
        if( (cmd != 56) && (errorCode != 0x00) )
        {
            CommandsErrors.instanceMain.setError(errorCode);
        }
        return Command.instance.getLong(8);
    }
    
    /**
     * Passes the value from getDiference to plati with kind 2. getDiference runs before plati
     * takes the lock, so the two exchanges are not one locked unit.
     */
    public static void platiSve() throws Exception
    {
        plati(2, getDiference());
    }
    
    
    /**
     * Sends an arbitrary command code with no payload, and value doubles as the expected reply
     * code in the error check.
     */
    public static final void execCommand(int value) throws Exception
    {
        synchronized (instance)
        {
            Command.instance.reset();
            Command.instance.setCmd(value);
            PortSerial.getInstance().sendFrame(Command.instance);

            PortSerial.getInstance().receiveFrame(Command.instance);
            int errorCode = Command.instance.getArray()[0] & 0xFF;
            int cmd = Command.instance.getCmd();
            if( (cmd != value) && (cmd != 0x80) && (errorCode != 0x00) )
                CommandsErrors.instanceMain.setError(errorCode);
        }
    }
    
    
    /**
     * Performs two exchanges: command 61 reads a short at offset 20 and a long at offset 22 of its
     * reply, then command 62 sends them back in the same order. Nothing is returned, so failures
     * surface only through setError or exceptions.
     */
    public static void isFiscalDayStarted() throws Exception
    {
        Command cmd = Command.instance;
        cmd.reset();
        cmd.setCmd(61);
        PortSerial port = PortSerial.getInstance();
        port.sendFrame(cmd);
        port.receiveFrame(cmd);
        int errorCode = cmd.getArray()[0] & 0xFF;
        int command = cmd.getCmd();
        if( (command != 61) && (command != 0x80) && (errorCode != 0x00) )
        {
            CommandsErrors.instanceMain.setError(errorCode);
        }
        // Both values must be read before cmd.reset() below, because the reset clears the reply
        // they come from.
        int kind = cmd.getShort(20);
        long val = cmd.getLong(22);
        cmd.reset();
        cmd.setCmd(62);
        cmd.addShort(kind);
        cmd.addLong(val);
        port.sendFrame(cmd);
        port.receiveFrame(cmd);
        errorCode = cmd.getArray()[0] & 0xFF;
        command = cmd.getCmd();
        if( (command != 62) && (command != 0x80) && (errorCode != 0x00) )
        {
            CommandsErrors.instanceMain.setError(errorCode);
        }
    }

}
