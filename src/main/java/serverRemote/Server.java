package serverRemote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import objects.Terminals;

import util.SysUtil;

public class Server extends Thread {

	public static int port = 1234;
	public static String socketAddress = "172.30.*.*";

	private static Server instance;

	private static FifoSocket fifoNewComing;
	private static FifoSocket fifoTerminalConnected;

	private ServerSocket serverSocket;

	private static ConnectionServer connServer;
	private static final Exception err = new Exception("Terminal not responding, try again or disconect!");

	public static final void changeIp(String ip, int port) {
		socketAddress = ip;
		Server.port = port;
	}

	public static void setInstanceToNull() {
		if (instance == null)
			return;

		fifoNewComing = null;
		fifoTerminalConnected = null;
		connServer = null;

		instance = null;
	}

	public static final Server getInstance() {
		if (instance == null) {
			fifoNewComing = new FifoSocket();
			fifoTerminalConnected = new FifoSocket();
			instance = new Server();
		}
		return instance;
	}

	protected Server() {
		try {
			serverSocket = new ServerSocket();
			serverSocket.bind(new InetSocketAddress(socketAddress, port));
		} catch (IOException e) {
			throw new RuntimeException(e.getLocalizedMessage());
		}
		try {
			serverSocket.setSoTimeout(0);
		} catch (SocketException e) {
		}
		System.out.println(serverSocket.getLocalSocketAddress().toString());
		setPriority(Thread.MAX_PRIORITY);
		connServer = new ConnectionServer();
		connServer.setPriority(Thread.MAX_PRIORITY - 1);
		connServer.start();
		start();
		System.out.println(serverSocket.getLocalSocketAddress().toString() + " - started...");
	}

	public void setUsedTerminal(int id) throws Exception {

		if (TerminalSocket.current != null) {
			if (TerminalSocket.current.getId() == id)
				return;

			// ako je bio terminal koji je koristen stavljamo ga u listu
			fifoTerminalConnected.PUSH(TerminalSocket.current);
		}

		TerminalSocket.current = null;
		TerminalSocket tt = fifoTerminalConnected.getTerminalSocket(id);
		if (tt == null) {
			throw err;
		}
		TerminalSocket.current = tt;
	}

	@Override
	public void run() {

		Socket socket;
		OutputStream out;
		InputStream in;
		TerminalSocket terminalSocket;

		while (true) {
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				SysUtil.delay(1);
				continue;
			}

			try {
				out = socket.getOutputStream();
				in = socket.getInputStream();
			} catch (IOException e) {
				continue;
			}
			terminalSocket = new TerminalSocket(socket, in, out);
			fifoNewComing.PUSH(terminalSocket);
			SysUtil.delay(1);
		}

	}

	class ConnectionServer extends Thread {

		@Override
		public void run() {
			TerminalSocket terminalSocket;
			String s;
			while (true) {
				terminalSocket = (TerminalSocket) fifoNewComing.POP_Block();
				s = null;

				try {
					s = terminalSocket.getConnectionString();
				} catch (Exception e) {
					continue;
				}

				if (s == null) {
					fifoNewComing.PUSH(terminalSocket);
					SysUtil.delay(1);
					continue;
				}

				fifoTerminalConnected.PUSH(terminalSocket);
				Terminals.addTerminal(s, terminalSocket.getId());
			}

		}

	}

}
