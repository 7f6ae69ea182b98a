/*
 * Growable circular FIFO queue of objects, guarded by the instance monitor. PUSH writes at posW,
 * and POP and POP_Block read at posR, both wrapping modulo currSize. POP_Block waits for PUSH's
 * notifyAll and rechecks at least every three seconds.
 */
package util;

public class FifoObject {

	protected Object[] array;
	
	protected int amount;
	protected int posW;
	protected int posR;
	protected int currSize;
	private static final int DEFAULT_SIZE = 10;
	
	public FifoObject() {
		array = new Object[DEFAULT_SIZE];
		reset();
	}
	
	public final void reset(){
		posR = 0;
		posW = 0;
		amount = 0;
		currSize = DEFAULT_SIZE;
		if(array.length != DEFAULT_SIZE)
			array = new Object[DEFAULT_SIZE];
	}
	
	public void PUSH(Object obj){
		synchronized (this) {
			if(amount == currSize) resize();
			array[posW++] = obj;
			amount++;
			posW %= currSize;
			notifyAll();
		}
	}

	public Object POP(){
		synchronized (this) {
			if( amount == 0) return null;
			Object obj = array[posR++];
			posR %= currSize;
			amount--;
			return obj;
		}
	}
	
	public Object POP_Block(){
		synchronized (this) {
			while( amount == 0){
				try {wait(3000);} catch (InterruptedException e) {}
			}
			Object obj = array[posR++];
			posR %= currSize;
			amount--;
			return obj;
		}
	}
	
	/**
	 * Only PUSH calls this, and only when the queue is full, so posR equals posW. For example,
	 * with size 10 and posR 7, slots 7-9 move to 0-2 and slots 0-6 move to 3-9; the size then
	 * becomes 20 with posR 0 and posW 10.
	 */
	private void resize(){
		currSize += DEFAULT_SIZE;
		Object [] arr = new Object[currSize];
		if(posR < posW){
			System.arraycopy(array, posR, arr, 0, amount);
		}else{
			int n = amount - posR;
			System.arraycopy(array, posR, arr, 0, amount - posR);
			System.arraycopy(array, 0 , arr, n, amount - n);
		}
		posR = 0;
		posW = amount;
		array = arr;
	}
}
