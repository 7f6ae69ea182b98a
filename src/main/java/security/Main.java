package security;

import java.math.BigInteger;
import java.util.Random;

public class Main {

	private static final Random rnd = new Random();

	public static void main(String[] args) {

		KeyRSA keys = GeneratorKeys.getInstance().getKeys();
		System.out.println(keys.toString());

		Main main = new Main();
		byte[] arr, encrypted, decrypted;
		for (int i = 0; i < 10000; i++) {
			arr = main.generateString();
			System.out.println(" i  " + i + "   " + (new String(arr)));

			encrypted = main.encrypt(arr);
			decrypted = main.decrypt(encrypted);

			boolean error = false;

			if (decrypted.length != arr.length)
				continue;

			for (int j = 0; j < arr.length; j++) {
				if (decrypted[j] != arr[j]) {
					System.out.println("Error");
					error = true;
					break;
				}
			}
			if(error){
				return;
			}
		}
	}

	public byte[] encrypt(byte[] message) {
		BigInteger public_exp = KeyRSA.getInstance().getPublicExp();
		BigInteger modulus = KeyRSA.getInstance().getModulus();
		BigInteger m = new BigInteger(message);
		return m.modPow(public_exp, modulus).toByteArray();
	}

	public byte[] decrypt(byte[] message) {
		BigInteger private_exp = KeyRSA.getInstance().getPrivateExp();
		BigInteger modulus = KeyRSA.getInstance().getModulus();
		BigInteger m = new BigInteger(message);
		return m.modPow(private_exp, modulus).toByteArray();
	}

	private byte[] generateString() {
		int t;
		byte[] arr = new byte[64];
		for (int i = 0; i < 64; i++) {
			t = rnd.nextInt() & 0x7F;
			if (t >= 48 && t <= 57)
				arr[i] = (byte) t;
			else {
				if (t >= 65 && t <= 70)
					arr[i] = (byte) t;
				else
					i--;
			}
		}
		return arr;
	}
}
