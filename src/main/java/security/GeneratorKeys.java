package security;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class GeneratorKeys {

	private BigInteger p;
	private BigInteger q;
	private BigInteger N;
	private BigInteger phi;
	private BigInteger e;
	private BigInteger d;
	private int bitlength = 256;
	Random r;

	private static final GeneratorKeys instance = new GeneratorKeys();

	public static final GeneratorKeys getInstance() {
		return instance;
	}

	public final KeyRSA getKeys() {
		for (int i = 0; i < 100000; i++) {
			p = BigInteger.probablePrime(bitlength, r);
			q = BigInteger.probablePrime(bitlength, r);
			N = p.multiply(q);
			phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
			e = BigInteger.valueOf(3);

			if (phi.gcd(e).compareTo(BigInteger.ONE) <= 0 || e.compareTo(phi) >= 0) {
				break;
			} else {
				e = BigInteger.valueOf(7);
				if (phi.gcd(e).compareTo(BigInteger.ONE) <= 0 || e.compareTo(phi) >= 0) {
					break;
				} else {
					e = BigInteger.valueOf(17);
					if (phi.gcd(e).compareTo(BigInteger.ONE) <= 0 || e.compareTo(phi) >= 0) {
						break;
					} else {
						e = BigInteger.valueOf(81);
						if (phi.gcd(e).compareTo(BigInteger.ONE) <= 0 || e.compareTo(phi) >= 0) {
							break;
						} else {
							// no usable exponent, retry without counting the attempt
							i--;
						}
					}
				}
			}
		}

		this.d = e.modInverse(phi);
		KeyRSA.getInstance().setModus(N);
		KeyRSA.getInstance().setExp(d, this.e);
		return KeyRSA.getInstance();
	}

	public GeneratorKeys() {
		r = new SecureRandom();
	}

}
