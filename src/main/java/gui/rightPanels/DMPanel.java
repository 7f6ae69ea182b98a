/*
 * Shows and moves display data for five named entries: the combo box picks one entry, and its two
 * data sets are put into the static fields that the two side-by-side tables read, after which both
 * tables repaint. A button click only hands a job code to one background thread that is created
 * with the panel. That thread runs one job at a time (XML read or write, cash read or send, .bin
 * read or save) and turns away clicks while a job is busy. Every read job ends by showing entry 0
 * again. All jobs walk the shared static entry vector in index order and pass each index to the
 * data calls.
 */
package gui.rightPanels;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPComboBox;
import gui.HCPGreyButton;
import gui.HCPfileChooser;
import gui.ProcessDialog;
import gui.ProcessingDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tables.displayTable.DisplayData;
import tables.displayTable.TableDisplay;
import tables.displayTable2.DisplayData2;
import tables.displayTable2.TableDisplay2;

import util.XML.XmlExecuter;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;

public class DMPanel extends RightPanel implements ActionListener, ItemListener, XmlObject {

	private JPanel buttonPanel;
	private HCPComboBox combo;
	private HCPGreyButton read;
	private HCPGreyButton save;
	private HCPGreyButton saveCash;
	private HCPGreyButton readCash;
	private HCPGreyButton readBin;
	private HCPGreyButton saveBin;
	private JSplitPane splitVerPanel;
	private TableDisplay td;
	private TableDisplay2 td2;
	/**
	 * Created with the panel and started in its own constructor, so the worker is already waiting
	 * for a job before any button can be clicked.
	 */
	private MainThread runner = new MainThread();

	public DMPanel() {
		super("Display", (char) 'D', "Display");
		setLayout(new BorderLayout(10, 10));
		td = new TableDisplay();
		td2 = new TableDisplay2();

		buttonPanel = new JPanel();
		// Ten components fill eleven rows, which leaves the last cell empty; the blank JLabels act
		// as spacers between the button pairs.
		buttonPanel.setLayout(new GridLayout(11, 1, 10, 10));
		buttonPanel.setBackground(HCPColors.getColorM2st());
		buttonPanel.setBorder(new CompoundBorder(new SoftBevelBorder(0), new EmptyBorder(5, 5, 5, 5)));

		// Items come from the static entry vector, and each entry's toString supplies its name as
		// the combo label.
		combo = new HCPComboBox(DMData.vec);
		combo.addItemListener(this);
		buttonPanel.add(combo);
		buttonPanel.add(new JLabel());

		ImageIcon slikaComp = new ImageIcon("images/ComputerSmall.png");
		ImageIcon slikaCash = new ImageIcon("images/CashSmall.png");

		read = new HCPGreyButton("read");
		read.setHorizontalAlignment(SwingConstants.LEFT);
		read.addActionListener(this);
		read.setIcon(slikaComp);
		buttonPanel.add(read);

		save = new HCPGreyButton("save");
		save.setHorizontalAlignment(SwingConstants.LEFT);
		save.addActionListener(this);
		save.setIcon(slikaComp);
		buttonPanel.add(save);
		buttonPanel.add(new JLabel());

		readCash = new HCPGreyButton("read");
		readCash.setHorizontalAlignment(SwingConstants.LEFT);
		readCash.addActionListener(this);
		readCash.setIcon(slikaCash);
		buttonPanel.add(readCash);

		saveCash = new HCPGreyButton("send");
		saveCash.setHorizontalAlignment(SwingConstants.LEFT);
		saveCash.addActionListener(this);
		saveCash.setIcon(slikaCash);
		buttonPanel.add(saveCash);
		buttonPanel.add(new JLabel());

		readBin = new HCPGreyButton("read .bin");
		readBin.setHorizontalAlignment(SwingConstants.LEFT);
		readBin.addActionListener(this);
		readBin.setIcon(slikaComp);
		buttonPanel.add(readBin);

		saveBin = new HCPGreyButton("save .bin");
		saveBin.setHorizontalAlignment(SwingConstants.LEFT);
		saveBin.addActionListener(this);
		saveBin.setIcon(slikaComp);
		buttonPanel.add(saveBin);

		this.add(buttonPanel, BorderLayout.WEST);
		JScrollPane scr = new JScrollPane(td, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scr.setBorder(new SoftBevelBorder(0));
		this.add(scr, BorderLayout.CENTER);

		JScrollPane scr2 = new JScrollPane(td2, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scr2.setBorder(new SoftBevelBorder(0));
		// BorderLayout holds one component per region, so each add to CENTER replaces the one
		// before it; the split pane added last is what remains, and it holds both scroll panes.
		this.add(scr2, BorderLayout.CENTER);

		splitVerPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scr, scr2);
		splitVerPanel.setOneTouchExpandable(true);
		// A resize weight of 0.5 splits any extra width equally between the two tables.
		splitVerPanel.setResizeWeight(0.5);
		this.add(splitVerPanel, BorderLayout.CENTER);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each button maps to one job code. setJob throws while the worker is still busy, and that
		// message is shown here rather than the click being queued.
		try {
			if (e.getSource() == read) {
				runner.setJob(MainThread.READ_FROM_BASE);
			}
			if (e.getSource() == save) {
				runner.setJob(MainThread.WRITE_TO_BASE);
			}
			if (e.getSource() == readCash) {
				runner.setJob(MainThread.READ_FROM_CASH);
			}
			if (e.getSource() == saveCash) {
				runner.setJob(MainThread.WRITE_TO_CASH);
			}
			if (e.getSource() == readBin) {
				runner.setJob(MainThread.READ_BIN);
			}
			if (e.getSource() == saveBin) {
				runner.setJob(MainThread.SAVE_BIN);
			}

		} catch (Exception e1) {
			JOptionPane.showMessageDialog(this, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		revalidateData();
	}

	/**
	 * The tables keep no entry reference of their own and read the static dd and dd2 fields, so a
	 * selection is shown by swapping those fields and repainting.
	 */
	private void revalidateData() {
		int sel = combo.getSelectedIndex();
		DMData dmd = (DMData) DMData.vec.elementAt(sel);
		TableDisplay.dd = dmd.dd;
		td.revalidate();
		td.repaint();
		TableDisplay2.dd2 = dmd.dd2;
		td2.revalidate();
		td2.repaint();

	}

	/**
	 * Called after every read job; it sets the tables directly instead of waiting for the combo's
	 * item event.
	 */
	private void resetSelectionData() {
		combo.setSelectedIndex(0);
		DMData dmd = (DMData) DMData.vec.elementAt(0);
		TableDisplay.dd = dmd.dd;
		td.revalidate();
		td.repaint();
		TableDisplay2.dd2 = dmd.dd2;
		td2.revalidate();
		td2.repaint();
	}

	/**
	 * One named entry that holds a DisplayData and a DisplayData2.
	 */
	private static class DMData {

		public String name;
		public DisplayData dd;
		public DisplayData2 dd2;
		/**
		 * Filled with five entries when the class loads, and readFromXML can replace its contents.
		 * Jobs pass index positions, not names.
		 */
		public static Vector vec = new Vector(5);
		static {
			DMData dmd = new DMData("Srpski");
			vec.add(dmd);
			dmd = new DMData("Engleski");
			vec.add(dmd);
			dmd = new DMData("Madjarski");
			vec.add(dmd);
			dmd = new DMData("Rumunski");
			vec.add(dmd);
			dmd = new DMData("Albanski");
			vec.add(dmd);

		}

		public DMData(String newName) {
			name = newName;
			dd = new DisplayData();
			dd2 = new DisplayData2();
		}

		@Override
		public String toString() {
			return name;
		}

	}

	private class MainThread extends Thread {

		/**
		 * Job codes. The switch in run matches them by the literals 1 to 6, so both must change
		 * together; 0 means idle.
		 */
		public static final byte READ_FROM_BASE = 1;
		public static final byte WRITE_TO_BASE = 2;
		public static final byte READ_FROM_CASH = 3;
		public static final byte WRITE_TO_CASH = 4;
		public static final byte READ_BIN = 5;
		public static final byte SAVE_BIN = 6;

		private int job = 0;

		public MainThread() {
			super();
			start();
		}

		/**
		 * Locks both this thread and the main frame. A nonzero job means one is running, so the
		 * call throws instead of overwriting it. notify wakes getJob at once instead of leaving it
		 * to its 100 ms poll.
		 */
		public synchronized void setJob(int j) throws Exception {
			synchronized (GlavniFrame.getInstance()) {
				if (job != 0) {
					throw new Exception("Program je zauzet!");
				}
				job = j;
				notify();
			}
		}

		/**
		 * Blocks until a job is set and wakes at least every 100 ms; wait releases the lock so
		 * setJob can get in.
		 */
		public synchronized int getJob() {
			while (job == 0) {
				try {
					this.wait(100);
				} catch (InterruptedException e) {
				}
			}
			return job;
		}

		@Override
		public void run() {
			// Endless loop: wait for a code, run it, show any exception in an error dialog, then
			// clear job to 0, which lets setJob accept the next click.
			while (true) {
				getJob();
				try {
					switch (job) {
						case 0:
							break;
						case 1: {
							// The finally shows entry 0 again even when the read fails or the
							// chooser is cancelled.
							try {
								read();
							} finally {
								resetSelectionData();
							}
							break;
						}
						case 2: {
							write();
							break;
						}
						case 3: {
							try {
								readCash();
							} finally {
								resetSelectionData();
							}
							break;
						}
						case 4: {
							writeCash();
							break;
						}
						case 5: {
							try {
								readFromBin();
							} finally {
								resetSelectionData();
							}
							break;
						}
						case 6: {
							saveToBin();
							break;
						}
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
				}
				job = 0;
			}
		}
	}

	/**
	 * Layout written: a 0x02 byte, four text lines separated by 0x0A, an 8-byte block, then each
	 * entry's dd and dd2 data in index order. readFromBin depends on exactly this layout.
	 */
	private void saveToBin() throws Exception {
		HCPfileChooser fc = new HCPfileChooser("bin");
		File file = fc.saveFile();
		if (file == null) {
			return;
		}
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		OutputStream out = new FileOutputStream(file);

		try {

			out.write(0x02);

			byte[] bs = "Charade generated memory image".getBytes();
			out.write(bs);
			out.write(0x0A);
			bs = "  Address 0x3e0000 to 0x400000".getBytes();
			out.write(bs);
			out.write(0x0A);
			bs = "  File: displays.bin ".getBytes();
			out.write(bs);
			out.write(0x0A);
			bs = "  Fri Nov 19 2010 00:45:22".getBytes();
			out.write(bs);

			// Bytes 1, 3 and 6 are set and the rest stay 0; readFromBin finds this block by its
			// 0x08 byte.
			bs = new byte[8];
			bs[1] = 8;
			bs[3] = 64;
			bs[6] = 62;
			out.write(bs);

			// No entry count is written, so readFromBin must expect the same number of entries in
			// the same order.
			for (int i = 0; i < DMData.vec.size(); i++) {
				DMData dmd = (DMData) DMData.vec.elementAt(i);
				dmd.dd.saveAll(i, out);
				dmd.dd2.saveAll(i, out);

			}
		} finally {
			pd.setInstanceVisible(false);
			out.close();
		}
	}

	private void readFromBin() throws Exception {
		HCPfileChooser fc = new HCPfileChooser("bin");
		File file = fc.openFile();

		if (file == null) {
			return;
		}
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		InputStream in = new FileInputStream(file);
		try {
			// skip the text header up to the address block
			int b;
			// The 0x02 byte and the header text contain no 0x08, so the scan stops on the second
			// byte of the 8-byte block; end of file also stops it.
			while ((b = in.read()) != 0x08 && b != -1) {
			}

			// Skips the other six bytes of that block, leaving the stream at the first entry's
			// data.
			for (int i = 0; i < 6; i++) {
				in.read();
			}

			// Fills the existing entries in place, so the file must hold as many entries as the
			// vector has now, each stored dd first and then dd2.
			for (int i = 0; i < DMData.vec.size(); i++) {
				DMData dmd = (DMData) DMData.vec.elementAt(i);
				dmd.dd.readAll(i, in);
				dmd.dd2.readAll(i, in);
			}
		} finally {
			pd.setInstanceVisible(false);
			in.close();
		}
	}

	private void write() throws Exception {
		HCPfileChooser fc = new HCPfileChooser("xml");
		File file = fc.saveFile();
		// Null means the chooser was cancelled; the job ends quietly and run then sets job back to
		// 0.
		if (file == null) {
			return;
		}
		XmlExecuter.getInstance().write(this, file.getAbsolutePath());
	}

	private void read() throws Exception {
		HCPfileChooser fc = new HCPfileChooser("xml");
		File file = fc.openFile();
		if (file == null) {
			return;
		}
		XmlExecuter.getInstance().read(this, file.getAbsolutePath());
	}

	@Override
	public void writeToXML(XmlFileWriter writer) throws Exception {
		if (writer == null) {
			return;
		}

		// Produces a DISPLAY_DOC root with one DISPLAY element per entry, named by the entry name
		// escaped through compileString. indent and unintent must stay paired so the nesting lines
		// up.
		writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		writer.writeLn("<DISPLAY_DOC>");
		writer.indent();
		int size = DMData.vec.size();

		boolean trim = false;
		// Option 0 is YES, so answering yes sets trim, which both data sets then receive.
		if (JOptionPane.showConfirmDialog(GlavniFrame.getInstance(), "TRIM DATA", "TRIM?", JOptionPane.YES_NO_OPTION) == 0) {
			trim = true;
		}

		ProcessDialog pd = ProcessDialog.getInstance();
		// The progress scale allows 512 steps per entry, so 5 entries give a maximum of 2560.
		pd.setMaximum(512 * size);
		pd.setVisible(true);

		try {
			for (int i = 0; i < size; i++) {
				DMData dmd = (DMData) DMData.vec.elementAt(i);
				writer.write("<DISPLAY NAME='" + XmlFileWriter.compileString(dmd.name) + "'>");
				writer.indent();
				dmd.dd.writeToXMLElement(writer, trim);
				dmd.dd2.writeToXMLElement(writer, trim);

				writer.unintent();
				writer.writeLn("</DISPLAY>");
			}
			writer.unintent();
			writer.writeLn("</DISPLAY_DOC>");
		} finally {
			pd.setVisible(false);
		}

	}

	@Override
	public void readFromXML(File file) throws Exception {

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Any DOCTYPE makes parse throw, XInclude is off and entity references are not expanded;
		// the exception reaches the error dialog in run.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();

		ProcessDialog pd = ProcessDialog.getInstance();
		DMData dmd = null;

		try {
			doc = db.parse(file);

			Element docEl = doc.getDocumentElement();
			NodeList displayNode = docEl.getElementsByTagName("DISPLAY");

			int ds = displayNode.getLength();
			// Uses the same 512-per-entry scale as writeToXML, so 3 DISPLAY elements give 1536.
			int displayList = ds * 512;
			pd.setMaximum(displayList);
			pd.setVisible(true);

			// The existing entries are replaced once parsing completes, so the combo box shows
			// only what the file contains.
			Vector loaded = new Vector();
			for (int i = 0; i < ds; i++) {

				Element elem = (Element) displayNode.item(i);
				// A null item ends the method at once. The finally hides the dialog, loaded is
				// dropped, and the vector and the view stay as they were.
				if (elem == null) {
					return;
				}

				dmd = new DMData(elem.getAttribute("NAME"));

				// Only the first DISPLAY_MESSAGES and the first DISPLAY_MENY under each DISPLAY
				// are used. If one is missing, item(0) is null and that null is passed on to
				// readFromXMLElement.
				Element ddEl = (Element) elem.getElementsByTagName("DISPLAY_MESSAGES").item(0);
				Element dd2El = (Element) elem.getElementsByTagName("DISPLAY_MENY").item(0);

				dmd.dd.readFromXMLElement(ddEl);
				dmd.dd2.readFromXMLElement(dd2El);

				loaded.add(dmd);

			}
			// A file with no DISPLAY elements keeps the old entries, so the combo still has
			// something to select.
			if (!loaded.isEmpty()) {
				DMData.vec.removeAllElements();
				DMData.vec.addAll(loaded);
			}

		} finally {
			pd.setVisible(false);
		}

		// dmd holds the last parsed entry, so after a load the view shows the file's final
		// DISPLAY; the finally in run then switches back to entry 0.
		if (dmd != null) {
			combo.revalidate();
			combo.setSelectedItem(dmd);
			TableDisplay.dd = dmd.dd;
			td.revalidate();
			td.repaint();
			TableDisplay2.dd2 = dmd.dd2;
			td2.revalidate();
			td2.repaint();
		}

	}

	/**
	 * Sends every entry by its index: messages first, then keys, then menus. trim is always false
	 * here, while the XML export asks.
	 */
	public void writeCash() throws Exception {
		boolean trim = false;
		for (int i = 0; i < DMData.vec.size(); i++) {
			DMData dmd = (DMData) DMData.vec.elementAt(i);
			dmd.dd.programAllMessages(i, trim);
			dmd.dd2.programAllKeys(i);
			dmd.dd2.programAllMenies(i, trim);
		}
	}

	public void readCash() throws Exception {
		// Mirrors writeCash: fills each existing entry in place from the same index, reading
		// messages, keys and menus in that order.
		for (int i = 0; i < DMData.vec.size(); i++) {
			DMData dmd = (DMData) DMData.vec.elementAt(i);
			dmd.dd.readAllMessages(i);
			dmd.dd2.readAllKeys(i);
			dmd.dd2.readAllMenies(i);
		}

	}
}
