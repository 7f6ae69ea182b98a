package serverRemote;

import util.FifoObject;

public class FifoSocket extends FifoObject {

	public TerminalSocket getTerminalSocket(int id) {
		int k, amn;

		TerminalSocket obj = null;
		synchronized (this) {
			amn = amount;
			k = posR;

			
			while (amn > 0) {
				obj = (TerminalSocket) array[k];
				if (obj.getId() == id) {
					break;
				}
				k++;
				obj = null;
				k %= currSize;
				amn--;
			}

			if (obj == null) {
				return null;
			}

			if (k == posR) {
				obj = (TerminalSocket) POP();
				return obj;
			} else {
				if (k < posW) {
					System.arraycopy(array, k + 1, array, k, (posW - k) - 1);
					posW--;
					amount--;
				} else {
					System.arraycopy(array, posR, array, posR + 1, k - posR);
					posR++;
					amount--;
				}
			}
			return obj;

		}
	}
	
	/**
	 * uzima prvi objekat tipa TerminalSocket iz reda tek kada je stariji od 5
	 * sekundi, do tada ceka
	 */
	public TerminalSocket POP_Block_timeCheck() {
		TerminalSocket obj;
		while (true) {
			synchronized (this) {
				while (amount == 0) {
					try {
						wait();
					} catch (InterruptedException exc) {}
				}

				obj = (TerminalSocket) array[posR];
				if (System.currentTimeMillis() - obj.time < 5000) {
					try {
						wait(5000);
					} catch (InterruptedException exc) {}
				}
				else{
					posR++;
					posR %= currSize;
					amount--;
					break;
				}
			}
		}
		return obj;
	}


}
