package serverRemote;

import cashRegister.Command;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import util.SysUtil;
import util.comPort.PortSerial;
import util.comPort.SerialPortException;

public class TerminalSocket {
	
	private Socket socket;
	private int id = ++NEXT_ID;
	public long time;
	private InputStream in;
	private OutputStream out;
	
	private static int NEXT_ID = 0;
	
	public static final int STATE_SEND_COMMAND = 1;
	public static final int STATE_RECEIVE_ACK = 2;
	public static final int STATE_WAIT_RESPONCE = 3;
	
	
	public static final int TIME_OUT = 30000;

	private static final byte[] buffer = new byte[1024];
	
	public static TerminalSocket current = null;
	public static TerminalSocket currentSystematik = null;
	
	
	private static final Exception exc = new Exception("Socket time out");
	
	public TerminalSocket(Socket sock, InputStream in, OutputStream out){
		socket = sock;
		time = System.currentTimeMillis();
		this.in = in;
		this.out = out;
	}
	
	public final void setSocket(Socket socket){
		this.socket = socket;
	}
	
	public final Socket getSocket(){
		return socket; 
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public final int getId(){
		return id;
	}

	public String getConnectionString() throws Exception{
		int t = 0;
		t = in.available();
		if(t < 6)
			if(System.currentTimeMillis() - time > TIME_OUT)
				throw exc;
			else return null;
		
		String s;
		synchronized (buffer) {
			t = in.read(buffer);
			if(buffer[t-1] != 13)
				throw exc;
			
			s = new String(buffer, 0, t-1);
		}		
		return s;
	}
	
	public int readByte() throws Exception{
		int t;
		long time = System.currentTimeMillis();
		
		while(true){
			t = in.available();
			if(t > 0)
				return in.read();
			if(System.currentTimeMillis() - time > 15000)
				return -1;
			SysUtil.delay(10);
		}
	}
	
	public void receiveFrame(Command command) throws Exception{
		command.reset();
		
		int t;
		int len;
		long time;
		int errors = 0, pos;
		
		for(int i = 0; i < 3;){
	
			t = readByte();
			if(t == -1)
				throw exc;
			
			if(t != PortSerial.STX){
				if(t == 8)
					continue;
				if(++errors > 3)
					throw exc;
				continue;
			}
			
			len = t = readByte();
			if(t < 1)
				throw exc;
			command.setLength(len);
			
			time = System.currentTimeMillis();
			pos = 0;
			while(true){
				t = in.available();
				if(t > 0)
					t = in.read(buffer, pos, len - pos);
			
				if(t <= 0){
					if(System.currentTimeMillis() - time > TIME_OUT)
						throw exc;
					SysUtil.delay(10);
					continue;
				}
				
				pos+=t;
				if(pos >= len)
					break;
			}

			command.setCmd((int) buffer[0] & 0xFF);
			for(int k = 1; k < len; k++){
				int mm = (int) buffer[k] & 0xFF;
				command.addByte(mm);
			}
			return;
		}
		throw PortSerial.excCRC;
	}
	
	public void sendFrame(Command command) throws Exception{
		int t;
	
		boolean past = false;
		while(true){
			try {
				t = in.available();
			} catch (Exception e) {
				t = 0;
			}
			if(t > 0){
				try {
					in.read(buffer);
				} catch (Exception e) {}
				past = false;
				continue;
			}
			
			if(past)
				break;
			past = true;
			SysUtil.delay(10);
		}
		
		int pos = 0, check;
		
		check = command.getPos() + 1;
		buffer[pos++] = (byte) (command.bigCommand ? PortSerial.SOX : PortSerial.STX);
		buffer[pos++] = (byte) check;
		// A long command carries a 16-bit little-endian length; both bytes are in the checksum.
		if(command.bigCommand){
			buffer[pos++] = (byte) (check >> 8);
			check = (check & 0xFF) + (check >> 8 & 0xFF);
		}
		buffer[pos++] = (byte) command.getCmd();
		check+=(command.getCmd() & 0xFF);
				
		for(int i = 0; i < command.getPos(); i++){
			t = command.getArray()[i] & 0xFF;
			buffer[pos++] = (byte) t;
			check += t;
		}
		
		buffer[pos++] = (byte) (check >> 8);
		buffer[pos++] = (byte) check;
		
		for(int k = 0; k < 3; k++){
			out.write(buffer, 0, pos);
			out.flush();
			return;
		}
		throw new Exception("Podatak nije poslat");
	}
	
	public Command receiveFrame() throws Exception{
		
		int t, type, len, pos;
		long time;
		int errors = 0;
		Command command;
		
		for(int i = 0; i < 3;){
			
			try {
				while(true){
					type = readByte();
					if(type == -1)
						throw exc;
					if(type == PortSerial.STX || type == PortSerial.SOX)
						break;
					if(type == 8)
						continue;
					if(++errors > 3)
						throw exc;
				}
				
				
				len = t = readByte();
				if(t == -1)
					throw exc;
				
				// SOX okvir nosi i visi bajt duzine
				if(type == PortSerial.SOX){
					command = Command.bigInstance;
					t = readByte();
					if(t == -1)
						throw exc;
					len |= (t<<8);
				}
				else 
					command = Command.instance;
				
				command.reset();
				command.setLength(len);
				System.out.println("len = " + len);
				if(len < 1 || len > buffer.length)
					throw exc;
				
				time = System.currentTimeMillis();
				pos = 0;
				while(true){
					t = in.read(buffer, pos, len - pos);
					if(t <= 0){
						if(System.currentTimeMillis() - time > TIME_OUT)
							throw exc;
						Thread.yield();
						continue;
					}
					
					pos+=t;
					if(pos >= len)
						break;
				}
				
				command.setCmd((int) buffer[0] & 0xFF);
				for(int k = 1; k < len; k++){
					int mm = (int) buffer[k] & 0xFF;
					command.addByte(mm);		
				}
				return command;
			} catch (Exception e) {
				throw new SerialPortException(e.getMessage());
			}
		}
		return null;
	}
	
}
