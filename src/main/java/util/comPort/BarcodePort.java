/*
 * Sends barcode numbers as ASCII digits over a serial port through one eagerly created instance.
 * The port opens on demand before a send, and a background thread checks every ten seconds and
 * closes it once TIME is more than two seconds old. Its port operations lock the same object as
 * PortSerial, so synchronized work on the two ports never overlaps.
 */
package util.comPort;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import gui.ProcessDialog;

import java.io.InputStream;
import java.io.OutputStream;

import util.SysUtil;

public class BarcodePort {
	private static BarcodePort instance;
	private static InputStream inStream;
	private static OutputStream outStream;
	protected static SerialPort mPort;
	private static byte[] buffer = new byte[1024];
	public static String barcodePort = null; 
	public static int barcodePortSpeed =9600;

    /**
     * Compared by checkStatus against the current time; it is assigned only when the class loads.
     */
    private static long TIME = System.currentTimeMillis();
	public ThreadWatcher theWatcher = null;
	private static final Object syncObj = PortSerial.syncObj;

	// created after the other static fields so the watcher thread sees them initialized
	static
	{
		instance = new BarcodePort();
	}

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
				SysUtil.delay(10000);
			}
		}
	}

	private BarcodePort()
	{
		theWatcher = new ThreadWatcher();
	}

	public static final BarcodePort getInstance()
	{
		return instance;
	}
	public void close()
	{
		synchronized(syncObj)
		{
			try
			{
				if (inStream != null)
				{
					inStream.close();
					inStream = null;
				}
				if (outStream != null)
				{
					outStream.close();
					outStream = null;
				}
				if (mPort != null)
				{
					mPort.setDTR(false);
					mPort.close();
					mPort = null;
				}
			}
			catch(Exception e)
			{
				System.out.println("PortSerial.close() - "+e.getMessage());
			}
		}
	}

	public void open() throws SerialPortException
	{
		synchronized(syncObj)
		{
			if (mPort != null)
				close();
			try
			{
				CommPortIdentifier portIdentifier;

				portIdentifier = CommPortIdentifier.getPortIdentifier(barcodePort);
				//Open serial port
				mPort = (SerialPort)portIdentifier.open("PPP3",100);
				//Set DTR on
				mPort.setDTR(true);

				mPort.disableReceiveFraming();
				mPort.disableReceiveThreshold();
				inStream = mPort.getInputStream();
				outStream = mPort.getOutputStream();

				//Set for N,8,1
				mPort.setSerialPortParams(barcodePortSpeed,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
				mPort.enableReceiveTimeout(10);
			}
			catch(Exception e)		
			{
				// Any failure, such as an unknown port name, is rethrown carrying the original
				// exception class and message.
				throw new SerialPortException(e.getClass().toString()+" : "+e.getMessage());
			}
		}
	}


	public void sendBarcode(long barcode) throws Exception 
	{
		synchronized(syncObj)
		{
			// The port is opened here on the first send, or after the watcher has closed it.
			if(outStream==null)
				test();
			int i = 0;

			// For example 12345 goes out as the bytes '1' '2' '3' '4' '5' followed by carriage
			// return 13; a negative number also sends its minus sign.
			String s = barcode+"";

			for(i=0;i<s.length();i++)
				buffer[i]=(byte) s.charAt(i);

			SysUtil.delay(100);
			for(i=0;i<s.length();i++)
				outStream.write((byte)buffer[i]);

			outStream.write(13);
			outStream.flush();
			SysUtil.delay(100);
		}

	}
	public void test() throws SerialPortException
	{
		synchronized(syncObj)
		{
			open();
			try{Thread.sleep(100);}catch(InterruptedException e){}
		}
	}
	private void checkStatus()
	{
		synchronized(syncObj)
		{
			if(mPort!=null)
				if(System.currentTimeMillis()-TIME>2000)
				{
					close();
					ProcessDialog.getInstance().setVisible(false);
				}
		}
	}
}
