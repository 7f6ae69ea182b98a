/*
 * Exchanges framed commands with a device over a serial port or, when useServer is set, hands the
 * same calls to TerminalSocket.current. sendFrame builds a frame with start byte, length, command,
 * payload and a 16-bit additive checksum and resends on NACK; receiveFrame reads the reply,
 * verifies its checksum and answers ACK. Port state is static and locked through syncObj, which
 * BarcodePort shares. A watcher thread closes the port once TIME is more than three seconds old.
 */
package util.comPort;

import static java.lang.System.currentTimeMillis;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import gui.GlavniFrame;
import gui.ProcessDialog;
import gui.ProcessingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import objects.lang.LanguageStrings;

import serverRemote.TerminalSocket;

import util.SysUtil;

public class PortSerial {
	private static PortSerial instance;

	public static boolean useServer = false;
	private static InputStream inStream;
	private static OutputStream outStream;
	protected static SerialPort mPort;

	/**
	 * Start byte of long frames with a two-byte length; the constructor changes it to 3 when
	 * GlavniFrame.PRINTER is set.
	 */
	public static int SOX = 1;
	public static int STX = 2;
	public static final int ACK = 6;
	public static final int NACK = 21;

	/**
	 * Created once by getInstance with localized messages and thrown again on every timeout or
	 * open failure, so callers share one exception object.
	 */
	private static SerialPortException excTO;
	private static SerialPortException excClosed;
	public static SerialPortException excCRC = new SerialPortException("Error CRC");
	private static byte[] buffer = new byte[1024];
	public static String sPort = null;
	public static int speed =115200;

	private static long TIME = currentTimeMillis();
	public ThreadWatcher theWatcher = null;
	public static final Object syncObj = new Object();

	class ThreadWatcher extends Thread
	{
		private ThreadWatcher()
		{
			start();
		}
		@Override
		public void run()
		{
			while(true)
			{
				checkStatus();
				try{sleep(5000);}catch(InterruptedException e){}
			}
		}
	}

	private PortSerial()
	{
		theWatcher = new ThreadWatcher();
		if(GlavniFrame.PRINTER)
			SOX=3;
	}

	public static final PortSerial getInstance()
	{
		if(instance==null)
		{
			instance = new PortSerial();
			excTO = new SerialPortException(LanguageStrings.getInstance().getStringByName("SERIAL_PORT_ERROR_TIME_OUT"));
			excClosed = new SerialPortException(LanguageStrings.getInstance().getStringByName("SERIAL_PORT_ERROR_OPEN"));
		}
		return instance;
	}
	public void sendFrameGaleb(String ss) throws IOException, SerialPortException
	{
		open(19200);
		int i = 0;
		i = ss.length();
		// The checksum starts at the text length plus 35, then adds the sequence number, each
		// character's low byte and the 0x05 terminator.
		int crca = i + 3 + 32;
		outStream.write(1);
		TIME = currentTimeMillis();
		outStream.write(crca);
		crca += SEQ;
		outStream.write(SEQ++);
		// Sequence numbers count up from 34; after 127 is sent the next one is 22.
		if(SEQ>127)
			SEQ=22;
		TIME = currentTimeMillis();

		for (int j = 0; j < i; j++){
			int cha = ss.charAt(j) & 0xff;
			outStream.write(cha);
			crca += cha;
		}
		outStream.write(0x05);
		crca += 0x05;
		TIME = currentTimeMillis();
		for (i = 0; i < 4; i++)
			outStream.write( (crca >> (3 - i) * 4 & 0xf | 0x30));
		outStream.write(3);
		TIME = currentTimeMillis();
		// One byte is awaited for up to a second, then bytes are read until 3 arrives or two
		// seconds pass; the reply contents are discarded.
		i = readByte(1000);
		TIME = currentTimeMillis();
		long time = currentTimeMillis();
		do
		{
			i = readByte(100);
			TIME = currentTimeMillis();
		}while( i != 3 && currentTimeMillis() - time <= 2000);
	}

	private int SEQ = 34; 

	/**
	 * Integer literal arguments bind to this overload rather than readByte(long), so every wait
	 * inside this class uses it; it polls until a byte arrives or tt milliseconds pass and returns
	 * -1 then, letting IOException propagate.
	 */
	private int readByte(int tt) throws IOException
	{
		TIME = currentTimeMillis();
		long time = currentTimeMillis();
		int i = 0;
		do {
			if ( (i = inStream.read()) != -1)
				return i;
		} while (currentTimeMillis() - time <= tt);
		return -1;
	}


	public void close()
	{
		synchronized(syncObj)
		{
			try
			{
				if (mPort != null)
				{
					mPort.close();
					mPort = null;
					inStream = null;
					outStream = null;
				}
			}
			catch(Exception e)
			{
				System.out.println("Unable to close port - "+e.getMessage());
			}
		}
	}

	private void open(int speed) throws SerialPortException
	{
		synchronized(syncObj)
		{
		if (mPort != null)
			close();
		try
		{
			CommPortIdentifier portIdentifier;
				
			portIdentifier = CommPortIdentifier.getPortIdentifier(sPort);
			//Open serial port
			mPort = (SerialPort)portIdentifier.open("PPP3",100);
			//Set DTR on
			mPort.setDTR(true);
			mPort.setRTS(false);
			mPort.disableReceiveFraming();
			mPort.disableReceiveThreshold();
			inStream = mPort.getInputStream();
			outStream = mPort.getOutputStream();

			//Set for N,8,1
			mPort.setSerialPortParams(speed,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
			mPort.enableReceiveTimeout(10);
		}
		catch(Exception e)		
		{
			throw excClosed;
		}
		TIME = currentTimeMillis();
		// The opened rate is kept, so a later reopen by sendFrame uses it; after sendFrameGaleb
		// that is 19200.
		PortSerial.speed = speed;
		SysUtil.delay(50);
		}
	}

	public void sendFrame(Command cmd) throws SerialPortException
	{
		if(useServer)
			try{
				TerminalSocket.current.sendFrame(cmd);
				return;
			}catch(Exception e){throw new SerialPortException("Socket exception: "+e.getMessage());}
			
		synchronized(syncObj)
		{
		if(outStream==null)
		    test(speed);
		int pos = 0;
		int t = cmd.getPos()+1;
		int CRC = 0;

		TIME = currentTimeMillis();
		// Long frames: SOX, then length low and high bytes; short frames: STX and one length byte.
		// The length counts the command byte plus the payload.
		if (cmd.bigCommand)
		{
			buffer[pos++] = (byte)SOX;
			buffer[pos++] = (byte)t;
			buffer[pos++] = (byte)(t >> 8);

			CRC = t & 0xff;
			CRC += t >> 8 & 0xff;
		}
		else
		{
			CRC = t;
			buffer[pos++] = (byte)STX;
			buffer[pos++] = (byte)t;
		}
		buffer[pos++] = (byte)cmd.getCmd();
		CRC += (cmd.getCmd() & 0xff);
		for (int i = 0; i < cmd.getPos(); i++)
		{
			t = (int)cmd.getArray()[i] & 0xff;
			buffer[pos++] = (byte)t;
			CRC += t;
		}

		// The checksum is the sum of the length bytes, command byte and payload, sent high byte
		// first; command 101 with no payload is sent short as 02 01 65 00 66.
		buffer[pos++] = (byte) (CRC >> 8);
		buffer[pos++] = (byte) (CRC);

		// Up to three attempts: NACK resends, ACK returns, no reply within three seconds throws
		// the timeout, and any other byte also moves to the next attempt; after three the CRC
		// error is thrown. Any exception in the loop, the timeout included, is rethrown as a new
		// SerialPortException with the same message.
		for(int k=0;k<3;k++)
		{
			try
			{
				outStream.write(buffer,0,pos);
				outStream.flush();
				t = readByte(3000);
				if (t == 0x15)
					continue;
				else if (t == ACK)
					return;
				else if (t == -1)
					throw excTO;
			}
			catch(Exception e)
			{
				throw new SerialPortException(e.getMessage());
			}
		}
		throw excCRC;
		}
	}

	public void test(int speed) throws SerialPortException
	{
		synchronized(syncObj)
		{
			// Opens at the given speed, waits 100 ms, then sends command 101 with no data using
			// Command.testInstance; a failed reply surfaces here as an exception.
			open(speed);
			try{Thread.sleep(100);}catch(InterruptedException e){}
			Command cmd = Command.testInstance;
			cmd.reset();
			cmd.setCmd(101);
			sendFrame(cmd);
		}
	}

	/**
	 * Variant for outside callers: it holds the lock, yields between polls and turns an
	 * IOException into -1 instead of throwing.
	 */
	public int readByte(long waitTime)
	{
		synchronized(syncObj)
		{
			TIME = currentTimeMillis();
			long time = currentTimeMillis();
			int i = 0;
			do
			{
				try
				{
					if ((i = inStream.read()) != -1)
					{
						time = System.currentTimeMillis()-time;
						TIME = currentTimeMillis();
						return i;
					}
				}
				catch(IOException ioe)
				{
					return -1;
				}
				if(currentTimeMillis()-time>waitTime)
				{
					TIME = currentTimeMillis();
					return -1;
				}
				Thread.yield();
			}
			while(true);
		}
	}
	public Command receiveFrame() throws SerialPortException
	{
		if(useServer)
			try{
				return TerminalSocket.current.receiveFrame();
			}catch(Exception e){throw new SerialPortException("Socket exception: "+e.getMessage());}
		
		synchronized(syncObj)
		{
		long time;
		int i = 0;
		int j = 0;
		int pos = 0;
		int t = 0;
		Command cmd;
		int count = 0;
		try
		{
			do
			{
				i = readByte(5000);	
				// Byte 7 announces a device error: the next byte is passed to CommandsErrors,
				// whose thrown message becomes the title of both progress dialogs, and then a
				// further byte is read.
				while(i==7)
				{
					i = readByte(1000);
		            try{CommandsErrors.instanceMain.setError(i);}
		            catch(CommandsErrors e)
		            {
		              ProcessingDialog.getInstance().setTitle(e.getMessage());
		              ProcessDialog.getInstance().setTitle(e.getMessage());
		            }
					i = readByte(1000);
				}

        TIME = currentTimeMillis();
	        if (i == -1)
	          throw excTO;
				if (i == STX || i == SOX)
					break;

				// Bytes 8 and 9 are skipped freely; more than ten other stray bytes before a start
				// byte count as a timeout.
				if (i != 8 && i != 9)
				{
					if(++count>10)
						throw excTO;
				}
			}
			while (true);

			int type = i;
			i = readByte(200);

			if (i == -1)
	          throw excTO;

			int CRC = i;
			int len = i;

			if (type == SOX)
			{
				cmd = Command.bigReturnInstance;
				j = readByte(200);
		        if (j == -1)
		          throw excTO;
				len = len | (j << 8);
				CRC += j;
			}
			else
				cmd = Command.instance;

			// The result is the static Command.instance or Command.bigReturnInstance, reset here,
			// so each call overwrites the previous result.
			cmd.reset();
			cmd.setLength(len);

			if(len<1)
			{
				throw excTO;
			}

			time = currentTimeMillis();
			do
			{

				// Reading continues until len+2 bytes are buffered; a frame needing more than the
				// 1024-byte buffer cannot complete and ends in the three-second timeout.
				if ((t = inStream.read(buffer, pos, 1024-pos)) > 0)
				{
					pos += t;

					if (pos >= (len+2))
					{
						cmd.setCmd(buffer[0]&0xff);
						for (i = 0; i < len; i++)
						{
							t = buffer[i] & 0xff;
							// The checksum is the length bytes plus every body byte; len 3 with
							// body 10 01 02 gives 0x16, expected as trailing bytes 00 16. ACK is
							// sent only when both bytes match.
							CRC += t;
							if (i != 0)
								cmd.addByte(t);
						}

						t = buffer[(len++)] & 0xff;
						if (t != (CRC >>> 8 & 0xff))
							throw excCRC;
						t = buffer[(len++)] & 0xff;
						if (t != (CRC & 0xff))
							throw excCRC;
						outStream.write(ACK);
						break;
					}
				}
				else
				{
					if(currentTimeMillis()-time>3000)
					{
						TIME = currentTimeMillis();
						throw excTO;
					}
					Thread.yield();
				}
			}
			while(true);
		}
		catch(IOException e)
		{
			throw new SerialPortException(e.getMessage());
		}
		return cmd;
		}
	}
	public void receiveFrame(Command cmd) throws SerialPortException
	{
		if(useServer)
			try{
				TerminalSocket.current.receiveFrame(cmd);
				return;
			}catch(Exception e){throw new SerialPortException("Socket exception: "+e.getMessage());}
		
		synchronized(syncObj)
		{
		// Fills the caller's Command instead of a static one; only an STX start byte is accepted
		// here, so a SOX byte counts as a stray byte.
		cmd.reset();
		long time;
		int i = 0;
		int j = 0;
		int pos = 0;
		int t = 0;
		int count = 0;
		try
		{
			do
			{
				i = readByte(5000);	
				while(i == 7)
				{
					i = readByte(1000);
		            try{CommandsErrors.instanceMain.setError(i);}
		            catch(CommandsErrors e)
		            {
		              ProcessingDialog.getInstance().setTitle(e.getMessage());
		              ProcessDialog.getInstance().setTitle(e.getMessage());
		            }
					i = readByte(1000);
				}
				if (i == -1)
					throw excTO;

				if (i == STX)
				{
					int type = i;
					i = readByte(200);
					if (i == -1)
						throw excTO;
					int CRC = i;
					int len = i;
					if (type == SOX)
					{
						j = readByte(200);
						if (j == -1)
							throw excTO;
						len = len | (j << 8);
					}
					cmd.setLength(len);

					if(len<1)
						throw excTO;

					CRC = len;
					time = currentTimeMillis();
					do
					{

						if ((t = inStream.read(buffer, pos, 1024-pos)) > 0)
						{
							pos += t;

							if (pos >= len+2)
							{
								TIME = currentTimeMillis();
								cmd.setCmd(buffer[0]&0xff);
								t = len;
								for (i = 0; i < t; i++)
								{
									j = buffer[i] & 0xff;
									CRC += j;
									if (i != 0)
										cmd.addByte(j);
								}

								j = buffer[(t++)] & 0xff;
								if (j != CRC >>> 8)
									throw excCRC;
								j = buffer[(t++)] & 0xff;
								if (j != (CRC & 0xff))
									throw excCRC;
								outStream.write(ACK);
								break;
							}
						}
						else
						{
							if(currentTimeMillis()-time>3000)
							{
								TIME = currentTimeMillis();
								throw excTO;
							}
							Thread.yield();
						}

					}while(true);
					break;
				}

				if (i != 8 && i != 9)
					if(++count>10)
						throw excTO;

			}while (true);
		}
		catch(IOException e)
		{
			throw new SerialPortException(e.getMessage());
		}
		}
	}

	/**
	 * Runs every five seconds on the watcher thread; the progress dialog is hidden only in local
	 * serial mode.
	 */
	private void checkStatus()
	{
		synchronized(syncObj)
		{
			if(mPort != null)
				if(currentTimeMillis()-TIME>3000)
				{
					close();
					if(!useServer)
						ProcessDialog.getInstance().setVisible(false);
				}
		}
	}
}
