/*
 * Builds a Swing panel for an article table, with a save bar on top, a split pane in the centre
 * and a collapsible column of command buttons on the west edge. The split pane puts the scrollable
 * table on the left and a help text on the right. The constructor does all the assembly. After
 * that, the only state that changes is the text of hideAll, which records whether the column is
 * expanded; setAllVisible shows or hides the command buttons to match. Most buttons pass a numeric
 * job to the table's runner and report any exception in an error dialog, and GlavniFrame.PRINTER
 * decides which buttons are added.
 */
package gui.rightPanels;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HelpLabel;
import gui.ImageTiledPanel;
import gui.NewArticleDialog;
import gui.SavePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;

import objects.lang.LanguageStrings;

import tables.articlesTable.TableArticle;

public final class ArtikliPanel extends RightPanel {
		
	private JPanel tp;
	private JScrollPane scr;
	private SavePanel sp;
	/**
	 * Left public; every handler below works through this one instance, either through ta.runner
	 * or deleteSelectedRows.
	 */
	public TableArticle ta;
	private JSplitPane splitVerPanel;
	
	/**
	 * The button's own text doubles as the expanded/collapsed flag: ">>" means collapsed and "<<"
	 * means expanded.
	 */
	private final JButton hideAll;
	private JPanel leftPanel;
	
	private HCPGreyButton add;
	private HCPGreyButton remove;
	private HCPGreyButton program;
	private HCPGreyButton deleteAll;
	private HCPGreyButton delSel;
	private HCPGreyButton readSold;
	private HCPGreyButton readAllSold;
	private HCPGreyButton reset;
	private HCPGreyButton programPrice;
	private HCPGreyButton savePrice;
	private HCPGreyButton readBin;
	private HCPGreyButton saveBin;
	private HCPGreyButton writeToBase;
	private HCPGreyButton printAllArticles;
	
	public ArtikliPanel(){
		
		// Passes a localized title, the mnemonic character 'A' and a localized tooltip to
		// RightPanel.
		super(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_BUTTON"), 'A', LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_BUTTON_TOOLTIP"));
		
		setLayout(new BorderLayout(10, 10));
		
		sp = new SavePanel(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_LABEL"));
		tp = new JPanel();
		ta = new TableArticle();
		tp.add(ta);
		scr = new JScrollPane(ta, 
								JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
								JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Horizontal scrolling is off, so the table is sized to the viewport width and only
		// scrolls vertically.
		scr.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
			
		add(sp, BorderLayout.NORTH);
		
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10, 10));
		outerPanel.setMinimumSize(new Dimension(0, 0));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5,5,5,5)));
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_HELP_LABEL")), BorderLayout.NORTH);
		
		JPanel inPanel = new ImageTiledPanel(GlavniFrame.tile);		
		inPanel.setLayout(new BorderLayout(10, 10));
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5,5,5,5)));					
		
		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(GlavniFrame.font);
		text.setText(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_HELP_TEXT_0"));		
		
		// The help body is built from numbered keys starting at 1, after key 0 is set above. The
		// separator is appended before each lookup. With keys 0 to 2 present, the text is text0,
		// blank line, text1, blank line, text2, blank line; the lookup of key 3 then throws and
		// ends the loop, leaving one trailing separator.
		int helpIndex = 1;
		
		try {
			
			// The loop has no exit condition of its own; it ends only when getStringByName throws
			// for an unknown key.
			while(true){
				
				text.append("\r\n\r\n");
				text.append(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_HELP_TEXT_" + helpIndex++));
				
			}
			
		} catch (Exception e) {
			
			// the help texts end at the first missing key
			
		}
		
		// Line wrapping is on and the horizontal bar is never shown, so long help lines wrap
		// instead of widening the pane.
		JScrollPane scrText = new JScrollPane(text,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			
		inPanel.add(scrText, BorderLayout.CENTER);
		outerPanel.add(inPanel, BorderLayout.CENTER);
		
		// The second argument turns on continuous layout, so both sides redraw while the divider
		// is dragged.
		splitVerPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scr, outerPanel);
		splitVerPanel.setOneTouchExpandable(true);		
		// A weight of 1.0 gives all extra width from resizing to the table side, so the help pane
		// keeps its current size.
		splitVerPanel.setResizeWeight(1.0);
		// 2000 pixels is past the usual panel width, so the divider starts at the right edge and
		// the help pane begins out of view. The last divider location of 500 gives the one-touch
		// arrows a position to return to.
		splitVerPanel.setDividerLocation(2000);
		splitVerPanel.setLastDividerLocation(500);
		
		add(splitVerPanel, BorderLayout.CENTER);
		
		leftPanel = new JPanel();
		// Exactly 19 rows. Without PRINTER the column holds hideAll, thirteen command buttons and
		// five spacer labels, 19 in all. With PRINTER it holds 17, and the last two rows stay
		// empty. GridLayout fixes the row count and derives the columns, so a 20th component would
		// give (20 + 18) / 19 = 2 columns.
		leftPanel.setLayout(new GridLayout(19, 1, 0, 2));		
		leftPanel.setBackground(HCPColors.getColorM2st());
		// 15 pixels is the collapsed width, wide enough only for the toggle; the toggle handler
		// switches between this and 250.
		leftPanel.setPreferredSize(new Dimension(15, 500));
		leftPanel.setIgnoreRepaint(true);
		leftPanel.setOpaque(false);
		
		hideAll = new JButton(">>");
		hideAll.setOpaque(false);
		hideAll.setHorizontalAlignment(JButton.LEFT);
		hideAll.setBackground(HCPColors.getColorM2st());
		hideAll.setForeground(HCPColors.getColorM3st());
		hideAll.setBorder(new MatteBorder(1,1,1,1,HCPColors.getColorM2st()));
		hideAll.setFont(GlavniFrame.font);
		hideAll.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The current state is read from the label rather than a field, so the text must
				// stay exactly "<<" or ">>" for the toggle to keep alternating.
				boolean visible = hideAll.getText().equalsIgnoreCase("<<");
				
				// In the collapsed case the handler widens the column, flips the label, then
				// reveals the buttons. The visibility changes make Swing lay the column out again,
				// which applies the new width.
				if(!visible) {
					
					leftPanel.setPreferredSize(new Dimension(250, 500));
					hideAll.setText("<<");
					setAllVisible(true);
					
				} else {
					
					leftPanel.setPreferredSize(new Dimension(15, 500));
					hideAll.setText(">>");
					setAllVisible(false);
					
				}
				
			}
		});
		
		leftPanel.add(hideAll);
		
		add(leftPanel, BorderLayout.WEST);
		
		add = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_BUTTON_ADD"));
		add.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Opens the new-article dialog, then revalidates and repaints the table.
				new NewArticleDialog();
				ta.revalidate();
				ta.repaint();
				
			}
		});
		// Every command button starts hidden so the column matches the initial ">>" state;
		// setAllVisible reveals them together.
		add.setVisible(false);
		leftPanel.add(add);
		
		remove = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_BUTTON_REMOVE"));
		remove.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Acts on the table directly instead of going through the runner.
				ta.deleteSelectedRows();				
				
			}
		});
		remove.setVisible(false);
		leftPanel.add(remove);
		
		// An empty label fills one grid row as a blank gap between button groups.
		leftPanel.add(new JLabel());
		
		program = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PROGRAM"));
		program.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The job buttons below all follow this pattern. The number goes to
				// ta.runner.setJob as is, and any exception it throws is shown with its message in
				// an error dialog over the main frame, so it does not escape the event handler.
				try {
					
					ta.runner.setJob(8);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
					
				}
				
			}
			
		});
		program.setVisible(false);
		leftPanel.add(program);
		
		delSel = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_DELETE"));
		delSel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				try {
					
					ta.runner.setJob(5);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
					
				}
				
			}
		});
		delSel.setVisible(false);
		leftPanel.add(delSel);
		
		deleteAll = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_DELETE_ALL"));
		deleteAll.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(7);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
					
				}
				
			}
		});
		deleteAll.setVisible(false);
		leftPanel.add(deleteAll);
		
		leftPanel.add(new JLabel());
		
		readAllSold = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_READ_ALL_SOLD"));
		readAllSold.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(9);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		readAllSold.setVisible(false);
		// readAllSold, readSold and reset are added only when PRINTER is false, and
		// printAllArticles only when it is true. The buttons left out still exist and
		// setAllVisible still toggles them, but without a parent they never appear.
		if(!GlavniFrame.PRINTER){
			
			leftPanel.add(readAllSold);
			
		}
		
		printAllArticles = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PRINT_ALL_ARTICLES"));
		printAllArticles.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(30);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		printAllArticles.setVisible(false);
		if(GlavniFrame.PRINTER){
			
			leftPanel.add(printAllArticles);
			
		}
		
		readSold = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SOLD_FROM_TABLE"));
		readSold.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(14);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		readSold.setVisible(false);
		if(!GlavniFrame.PRINTER){
			
			leftPanel.add(readSold);
			
		}
		
		reset = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_RESET_SOLD"));
		reset.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(10);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		reset.setVisible(false);
		if(!GlavniFrame.PRINTER){
			
			leftPanel.add(reset);
			
		}
		
		leftPanel.add(new JLabel());
		
		programPrice = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_CHANGE_PRICE"));
		programPrice.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(18);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		programPrice.setVisible(false);
		leftPanel.add(programPrice);
		
		savePrice = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SAVE_PRICE"));
		savePrice.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(19);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		savePrice.setVisible(false);
		leftPanel.add(savePrice);
		
		leftPanel.add(new JLabel());
		
		readBin = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_READ_ALL_FROM_FILE"));
		readBin.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(16);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		readBin.setVisible(false);
		leftPanel.add(readBin);
		
		saveBin = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SAVE_ALL_TO_FILE"));
		saveBin.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(15);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		saveBin.setVisible(false);
		leftPanel.add(saveBin);
		
		leftPanel.add(new JLabel());
		
		writeToBase = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SAVE_TO_BASE"));
		writeToBase.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					ta.runner.setJob(17);
					
				} catch (Exception e1) {
					
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);					
					
				}
				
			}
		});
		writeToBase.setVisible(false);
		leftPanel.add(writeToBase);	
		
	}
	
	/**
	 * Shows or hides all fourteen command buttons together. hideAll itself is untouched, so it
	 * stays available to reverse the change.
	 */
	private void setAllVisible(boolean vis){
		
		add.setVisible(vis);
		remove.setVisible(vis);
		program.setVisible(vis);
		delSel.setVisible(vis);
		deleteAll.setVisible(vis);
		readSold.setVisible(vis);
		readAllSold.setVisible(vis);
		reset.setVisible(vis);
		programPrice.setVisible(vis);
		savePrice.setVisible(vis);
		readBin.setVisible(vis);
		saveBin.setVisible(vis);
		writeToBase.setVisible(vis);
		printAllArticles.setVisible(vis);
		
	}

}
