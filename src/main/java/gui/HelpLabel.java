/*
 * A centred help label with an icon. Each instance starts its own minimum-priority thread that,
 * roughly every two seconds while the label is visible, pulses the icon by stepping through scaled
 * image variants and back.
 */
package gui;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class HelpLabel extends HCPLabel {
	
	/**
	 * The seven icons are loaded once from paths relative to the working directory and shared by
	 * every label.
	 */
	private static ImageIcon slika = new ImageIcon("images/Help.png"); 
	private static ImageIcon slika_20 = new ImageIcon("images/Help-20.png");
	private static ImageIcon slika_40 = new ImageIcon("images/Help-40.png");
	private static ImageIcon slika_60 = new ImageIcon("images/Help-60.png");
	private static ImageIcon slika20 = new ImageIcon("images/Help+20.png");
	private static ImageIcon slika40 = new ImageIcon("images/Help+40.png");
	private static ImageIcon slika60 = new ImageIcon("images/Help+60.png");
	
	public HelpLabel(String s) {
		super(s, SwingConstants.CENTER);
		this.setIcon(slika);
		// Ticker starts itself in its constructor, so no reference needs to be kept.
		new Ticker();
	}
	
	// Background thread that periodically animates the icon while the label is visible
	private class Ticker extends Thread{
		
		public Ticker() {
			this.setPriority(Thread.MIN_PRIORITY);
			this.start();
		}
		
		public void run(){
			// The loop has no exit. It waits two seconds, keeps polling every two seconds while
			// the label is hidden, then plays one pulse.
			while(true){
	    		 this.sacekaj(2000);
	    		 while(!HelpLabel.this.isVisible()){
	    			 this.sacekaj(2000);
	    		 }
	    		 beat();
	    		}
			}
		
		/**
		 * Timed wait on the thread's own monitor serves as a sleep, which is why the method is
		 * synchronized. An interrupt only ends the wait early and is ignored.
		 */
		private synchronized void sacekaj(int time){
	        try {
	            this.wait(time);
	        } catch (InterruptedException ex) {
	        	
	        }
	    }
		
		/**
		 * Ten 50 ms steps, about half a second, run through the -20, -40 and -60 frames and back,
		 * then the +20, +40 and +60 frames and back, ending on the normal icon.
		 */
		private synchronized void beat(){
			int time = 50;
			HelpLabel.this.setIcon(slika_20);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika_40);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika_60);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika_40);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika_20);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika20);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika40);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika60);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika40);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika20);
			this.sacekaj(time);
			HelpLabel.this.setIcon(slika);
		}
		
	}
	
}
