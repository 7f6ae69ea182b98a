/*
 * Filters the article list and sends selected articles to the cash register. Each key released in
 * the search field rebuilds PLU.vecView from PLU.vec as a case-insensitive substring filter on the
 * description, code or barcode, whichever radio button is chosen. The table, program and
 * changePrice all address articles by row index in that filtered vector. Both send actions run on
 * worker threads and reuse the shared Command.bigInstance buffer. Each one packs records into
 * frames, and for every frame it sends it over PortSerial and reads the reply before building the
 * next.
 */
package gui.search;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPRadioButton;
import gui.HCPTextField;
import gui.ProcessDialog;
import gui.ProcessingDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.PLU;
import objects.lang.LanguageStrings;

import util.SysUtil;
import util.comPort.PortSerial;

/**
 * Ova klasa sluzi za pretragu artikala na osnovu upisanih parametara
 */
public class SearchPluPanel extends JPanel {

	private JPanel leftPanel;
	private JPanel tablePanel;
	public SearchPluTable table;
	private HCPRadioButton code;
	private HCPRadioButton barcode;
	private HCPRadioButton description;
	private HCPTextField search;
	private HCPGreyButton programm;
	private HCPGreyButton changePrice;

	public SearchPluPanel() {

		super();

		ImageIcon slikaCash = new ImageIcon("images/CashSmall.png");

		setLayout(new BorderLayout(10, 10));

		leftPanel = new JPanel();
		// GridLayout fixes 14 equal-height rows, so the nine components added below each take one
		// fourteenth of the height and the rest of the column stays empty.
		leftPanel.setPreferredSize(new Dimension(250, GlavniFrame.getInstance().getHeight()-50));
		leftPanel.setLayout(new GridLayout(14, 1, 10, 10));
		leftPanel.setBackground(HCPColors.getColorM2st());
		leftPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		HCPLabel sl = new HCPLabel("", new ImageIcon("images/search.png"), SwingConstants.LEFT);

		leftPanel.add(sl);

		search = new HCPTextField();
		search.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Filtering runs off the event thread behind a processing dialog, so a keystroke
				// does not block input; each release starts its own thread, and these threads take
				// turns so only one filter works on vecView at a time.
				new Thread() {

					@Override
					public void run() {
						synchronized (SearchPluPanel.this) {
						ProcessingDialog pd = ProcessingDialog.getInstance();
						pd.setInstanceVisible(true);

						try {
							String s = search.getText().trim();
							// An empty search restores every article from PLU.vec, in its original
							// order.
							if (s == null || s.length() <= 0) {
								PLU.vecView.removeAllElements();

								for (int i = 0; i < PLU.vec.size(); i++) {
									PLU plu = (PLU) PLU.vec.elementAt(i);
									PLU.vecView.add(plu);
								}
								// Returning here still runs the finally block, so the table
								// repaints and the processing dialog closes.
								return;
							}
							// Both sides are uppercased, so matching ignores case, e.g. "ab"
							// matches "Tab".
							s = s.toUpperCase();

							PLU.vecView.removeAllElements();

							for (int i = 0; i < PLU.vec.size(); i++) {
								try {
									PLU plu = (PLU) PLU.vec.elementAt(i);
									if (description.isSelected()) {
										String pom = plu.getDesc();

										if (pom.toUpperCase().indexOf(s) >= 0) {
											PLU.vecView.add(plu);
										}

									} else if (code.isSelected()) {

										// The numeric code is matched as decimal text, so "12"
										// matches codes 12, 120 and 512.
										if (("" + plu.getCode()).toUpperCase().indexOf(s) >= 0) {
											PLU.vecView.add(plu);
										}

									} else if (barcode.isSelected()) {

										if (("" + plu.getBarCode()).toUpperCase().indexOf(s) >= 0) {
											PLU.vecView.add(plu);
										}
									}

								} catch (Exception e) {
									// A failure on one article is logged and only that article is
									// left out; filtering goes on with the rest.
									e.printStackTrace();
								}

							}

						} catch (Exception ee) {
							// The processing dialog is hidden before the error box appears so it
							// does not cover it; finally hides it again.
							pd.setInstanceVisible(false);
							ee.printStackTrace();
							JOptionPane.showMessageDialog(table, ee.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
						} finally {
							repaintTable();
							pd.setInstanceVisible(false);
						}
						}
					}
				}.start();
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		leftPanel.add(search);

		description = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_1"));
		leftPanel.add(description);

		code = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_2"));
		leftPanel.add(code);

		barcode = new HCPRadioButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_3"));
		leftPanel.add(barcode);

		ButtonGroup bg = new ButtonGroup();
		bg.add(code);
		bg.add(barcode);
		bg.add(description);

		description.setSelected(true);

		// An empty Component fills one grid cell as a spacer.
		leftPanel.add(new Component() {
		});

		programm = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PROGRAM"));
		programm.setIcon(slikaCash);

		programm.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The send runs on its own thread because it blocks on serial I/O; any exception
				// it throws is shown in an error box.
				new Thread() {
					@Override
					public void run() {
						try {
							program();
						} catch (Exception e) {
							JOptionPane.showMessageDialog(tablePanel, e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
						}

					}
				}.start();
			}
		});

		leftPanel.add(programm);

		changePrice = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_CHANGE_PRICE"));
		changePrice.setIcon(slikaCash);

		changePrice.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					@Override
					public void run() {
						try {
							changePrice();
						} catch (Exception e) {
							JOptionPane.showMessageDialog(tablePanel, e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
						}

					}
				}.start();
			}
		});

		leftPanel.add(changePrice);

		leftPanel.add(new Component() {
		});

		tablePanel = new JPanel();
		tablePanel.setPreferredSize(new Dimension(100, 400));
		tablePanel.setLayout(new BorderLayout(10, 10));
		tablePanel.setBackground(HCPColors.getColorM2st());
		tablePanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));

		table = new SearchPluTable();

		tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);

		add(leftPanel, BorderLayout.WEST);
		add(tablePanel, BorderLayout.CENTER);

	}
	
	/**
	 * The table model reads PLU.vecView on every call, so revalidating and repainting is enough to
	 * show a new filter result.
	 */
	public void repaintTable(){
		table.revalidate();
		table.repaint();
	}
	
	/**
	 * With one selected row the article is sent through PLU.sendToCR. With more rows, records go
	 * out in command-12 frames capped at 512 positions, one frame and one reply at a time.
	 */
	protected void program()throws Exception {
		int[] kk=table.getSelectedRows();

		int nn=kk.length;
		int descSize=0;
		int i=0;
		// maxDesc caps how many description characters are sent: 32 when GlavniFrame.PRINTER is
		// set, otherwise 34.
		int maxDesc=GlavniFrame.PRINTER ? 32 : 34;
		Command instance=Command.bigInstance;
		if(nn<=0){
			return;
		}
		if(nn==1 ){
			// With a single selection, getSelectedRow returns the same index as kk[0].
			int sel=table.getSelectedRow();
			if(sel<0 || sel>=PLU.vecView.size()){
				return;
			}
			PLU plu=(PLU)PLU.vecView.elementAt(sel);
			plu.sendToCR();
			
			return;
		}
		
		ProcessDialog pd=ProcessDialog.getInstance();
		// The progress bar counts selected rows and advances once for each record packed.
		pd.setMaximum(nn);
		pd.setVisible(true);
		
		try{
		
			while(i<nn){
				
				// The shared buffer is cleared for each frame, so earlier contents and the
				// previous reply are dropped.
				instance.reset();
				instance.setCmd(12);
				  
				// A new record is started only while at least 30 positions remain below 512.
				while(instance.getPos()+30 < 512 && i<nn){
					
					// An out-of-range row is skipped and closes the current frame early; the outer
					// loop sends that frame and goes on with the next row.
					if(kk[i]<0 || kk[i]>=PLU.vecView.size()){
						i++;
						break;
					}
					
					PLU plu=(PLU)PLU.vecView.elementAt(kk[i]);
					descSize=plu.getDesc().length();
					
					// Checked with the full description length even though at most 34 characters
					// (32 on a printer) are sent.
					if(instance.getPos()+30+descSize >= 512){
						// The article is not counted here, so it becomes the first record of the
						// next frame.
						break;
					}
					
					descSize=plu.getDesc().length();
					
					if(descSize>maxDesc){
						descSize=maxDesc;
					}
					// Record length is 18 fixed bytes plus the description, e.g. a 10-character
					// name gives 28; a printer has no barcode and department, so 9 bytes.
					instance.addByte((GlavniFrame.PRINTER ? 9 : 18)+descSize);
					// Field order is code, barcode, description, department, unit/tax byte and
					// price; barcode and department are left out on a printer.
					instance.addInt(plu.getCode());
					if(!GlavniFrame.PRINTER) instance.addLong(plu.getBarCode());
					
					SysUtil.formatForSend(plu.getDesc().substring(0, descSize), instance);
					
					if(!GlavniFrame.PRINTER) instance.addByte(plu.getOdeljenje());
					descSize=plu.getJedinicaMere();
					
					// Packs the unit of measure into the high four bits and the tax rate into the
					// low four, e.g. unit 2 and tax 3 give 0x23, which is 35.
					descSize=descSize&0x0F;
					descSize=descSize<<4;
					descSize=descSize|(plu.getPoreskaStopa()&0x0F);
					
					instance.addByte(descSize);
					instance.addInt(plu.getCena());
					
					i++;
					pd.increaseBar();
				}
				
				PortSerial port=PortSerial.getInstance();
				port.sendFrame(instance);
				
				port.receiveFrame(instance);
				
				// After receiveFrame the first array byte is read as an unsigned status.
				int e=instance.getArray()[0]&0xFF;
				
				// An error is recorded only when the reply carries a command other than 12 and a
				// non-zero status.
				if(12!=instance.getCmd() && e!=0){

					CommandsErrors.instanceMain.setError(e);

				}
				
			}
			
		}finally{
			// The progress dialog closes even if sending or receiving throws.
			pd.setVisible(false);
		}
		
		
	}

	/**
	 * Sends a code and price for each selected row in command-11 frames. Each record is two addInt
	 * calls, and a record is added only while the buffer position is below 504.
	 */
	public void changePrice() throws Exception{
		int[] kk=table.getSelectedRows();

		int nn=kk.length;
		
		if(nn<=0){
			return;
		}
		
		int i=0;
		Command instance=Command.bigInstance;
		
		ProcessDialog pd=ProcessDialog.getInstance();
		pd.setMaximum(nn);
		pd.setVisible(true);
		
		try{
			
			// The first out-of-range selected row stops both loops, so no rows after it are sent.
			while(i<nn && kk[i]>= 0 && kk[i] < PLU.vecView.size()){
				
				instance.reset();
				instance.setCmd(11);
				  
				while(instance.getPos()<504 && i<nn && kk[i]>= 0 && kk[i] < PLU.vecView.size()){
					
					PLU plu=(PLU)PLU.vecView.elementAt(kk[i]);

					instance.addInt(plu.getCode());
					instance.addInt(plu.getCena());
					i++;
					
					pd.increaseBar();
				}
				
				PortSerial port=PortSerial.getInstance();
				port.sendFrame(instance);
				
				port.receiveFrame(instance);
				
				int e=instance.getArray()[0]&0xFF;
				
				// As in program, an error is recorded only for a non-zero status in a reply whose
				// command is not 11.
				if(11!=instance.getCmd() && e!=0){

					CommandsErrors.instanceMain.setError(e);

				}
				
			}
		}finally{
			pd.setVisible(false);
		}
		
	}
	
}
