package security;

import java.math.BigInteger;

public class KeyRSA {
	
	private BigInteger modulus;
	private BigInteger expPrivate;
	private BigInteger expPublic;

	public static final KeyRSA instance = new KeyRSA();

	public static final KeyRSA getInstance() {
		return instance;
	}
	
	public final BigInteger getModulus() {
		return modulus;
	}

	public final BigInteger getPrivateExp() { 
		return expPrivate;
	}

	public final BigInteger getPublicExp() {
		return expPublic;
	}

	public byte[] getModulusToSendECR() {
		byte[] arr = modulus.toByteArray();
		byte[] send = new byte[arr.length + 1];
		send[0] = (byte) (arr.length);
		System.arraycopy(arr, 0, send, 1, arr.length);
		return send;
	}

	public byte[] getExpECR(boolean privateE) {
		byte[] arr;
		if (privateE)
		 arr = expPrivate.toByteArray();
		else
			arr = expPublic.toByteArray();
		byte[] send = new byte[arr.length + 1];
		send[0] = (byte) (arr.length);
		System.arraycopy(arr, 0, send, 1, arr.length);
		return send;
		
	}

	public void setExp(BigInteger privateE, BigInteger publicE) {
		this.expPublic = publicE;
		this.expPrivate = privateE;
	}

	public final void setModus(BigInteger m) {
		modulus = m;
	}
	

	
	public KeyRSA() {
	}

	@Override
	public String toString() {
		String s =  " KEYS  "+
		"\nmodulus : " + "   " + modulus.toByteArray().length + "    "+ modulus.toString(16)+"\n"+
		" exp PR :" + "   " + expPrivate.toByteArray().length + "    "+ expPrivate.toString(16)+"\n"+
		" exp PA :" + "   " + expPublic.toByteArray().length + "    "+ expPublic.toString(16);
		return s;
	}
}
