/*
 * Shows the articles held in the shared PLU.vec list as an editable Swing table and runs every
 * bulk operation on them. These operations read, program, delete and reprice articles on a fiscal
 * register over the serial port, generate test articles, and save or load articles from binary
 * files and a database. Most popup menu items do not do the work themselves; they pass a job code
 * to the MainThread worker through setJob, which refuses a new job while one is still running. The
 * worker calls the matching method off the event thread, shows any exception in an error dialog
 * and then repaints the table. Register exchanges follow one pattern: reset a shared Command
 * frame, set a command number and payload, send it through PortSerial, read the reply and report
 * the error code found in its first byte.
 */
package tables.articlesTable;

import cashRegister.Command;
import cashRegister.CommandsErrors;
import cashRegister.FiscalCommands;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPTable;
import gui.HCPfileChooser;
import gui.NewArticleDialog;
import gui.PopupListener;
import gui.ProcessDialog;
import gui.ProcessingDialog;
import gui.importTxt.TxtImporer;
import gui.importXls.ExcelImporer;
import gui.search.SearchPluDialog;

import hcp.constants.Constants;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.sql.rowset.serial.SerialException;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import objects.FiscallObjects;
import objects.PLU;
import objects.PLUSorter;
import objects.lang.LanguageStrings;
import objects.wrappers.PLUWrapper;

import util.BufferByte;
import util.SysUtil;
import util.comPort.PortSerial;

@SuppressWarnings("serial")
public final class TableArticle extends HCPTable {
	
	/**
	 * Worker that runs the long jobs queued by the menu items; it is created, and so started, in
	 * the constructor, so it exists as soon as the table does.
	 */
	public MainThread runner;
	/**
	 * Popup menu built in the constructor and shown by a PopupListener on mouse events; most items
	 * go through PopListener, which tells them apart only by mnemonic.
	 */
	public JPopupMenu popMenu;
	
	/**
	 * Reference to this table used by MainThread's run loop to revalidate and repaint after each
	 * job.
	 */
	private final TableArticle pointer = this;
	/**
	 * Upper bound for the random prices made by generate13, generate14 and generate8; a random
	 * factor below 1 scales it, so those prices stay below this value.
	 */
	private static int MAX_PRICE = 999999999;
     
	/**
	 * Builds the model, fonts, per-column renderers and editors, key bindings and popup menu.
	 * GlavniFrame.PRINTER changes the layout and the menus here, so it must already be set when a
	 * TableArticle is created.
	 */
	public TableArticle() {
		
		// One icon shared by the menu items that talk to the register.
		final ImageIcon slikaCash=new ImageIcon("images/CashSmall.png");
		runner=new MainThread();
		
		setModel(new ArticleTableModel());
		
	    // The font is the frame's font two points larger, and rows are five pixels taller than the
	    // default height for that font.
	    setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(), GlavniFrame.font.getSize() + 2));
	    int rh=getRowHeight()+5;
	    setRowHeight(rh);	    
	    getTableHeader().setReorderingAllowed(false);
	    getTableHeader().setResizingAllowed(true);
	    
      TableColumnModel columnm = getColumnModel();
	    columnm.setColumnSelectionAllowed(false);	    
        
	    // Column indexes here match the ones the Ctrl+Space action and the sort menu use: 1
	    // description, 2 code, 3 barcode, 4 price, and 5 to 7 combo columns for tax rates, units
	    // and departments.
	    for (int i = 0; i < 11; i++) {
	    	TableColumn cl;
	    	// getColumn throws when the model has fewer columns than the index; that ends the loop
	    	// early instead of failing the constructor.
	    	try {
	    		cl= columnm.getColumn(i);
	    	} catch (Exception e1) {
	    		break;
	    	}
	    	switch (i) {
	    		case 0:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.LEFT));
	    			
	    			cl.setPreferredWidth(50);
	    			cl.setMaxWidth(50);
	    			cl.setMinWidth(50);
	    			cl.setResizable(false);
	    		case 1:	 
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.LEFT));
		    		cl.setPreferredWidth(340);
		    		cl.setMinWidth(50);
		    		
		    		// The description editor gets 34, or 32 when GlavniFrame.PRINTER is set, as
		    		// its second argument; 34 is also the description byte count used by readSold,
		    		// saveToFile and loadFromFile.
		    		int descSize=34;
		    		if(GlavniFrame.PRINTER){
		    			descSize=32;
		    		}
		    		cl.setCellEditor(new DefaultCellEditor(new ArticleTableTxtCellModel(1, descSize )));
		    		break;
	    		case 2	:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.LEFT));
	    			cl.setPreferredWidth(50);
	    			cl.setMaxWidth(50);
	    			cl.setMinWidth(50);
	    			cl.setResizable(false);
	    			cl.setCellEditor(new DefaultCellEditor(new ArticleTableTxtCellModel(2, 5)));
		    		break;
	    		case 3:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.LEFT));
	    			// With GlavniFrame.PRINTER the barcode column is squeezed to one pixel, which
	    			// hides it while the indexes of the other columns stay unchanged for the
	    			// editors and the sort menu.
	    			if(GlavniFrame.PRINTER){
	    			    cl.setMaxWidth(1);	
	    			}else{
	    			  cl.setPreferredWidth(200);	
	    			  cl.setMinWidth(50);
	    			}
	    			cl.setCellEditor(new DefaultCellEditor(new ArticleTableTxtCellModel(3, 19)));
	    			break;
	    		case 4	:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.RIGHT));
	    			cl.setPreferredWidth(140);
	    			cl.setMinWidth(50);
	    			cl.setCellEditor(new DefaultCellEditor(new ArticleTableTxtCellModel(4, 11)));
	    			break;
	    		case 5	:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.CENTER));
	    			cl.setPreferredWidth(40);
	    			cl.setMaxWidth(40);
	    			cl.setMinWidth(40);
	    			cl.setResizable(false);
	    			// The three combo editors take their choices from the FiscallObjects arrays;
	    			// revalitadeCombos rebuilds these same three editors from those arrays.
	    			cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.poreskeStope)));	
	    			break;
	    		case 6:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.CENTER));
	    			cl.setPreferredWidth(40);
	    			cl.setMaxWidth(40);
	    			cl.setMinWidth(40);
	    			cl.setResizable(false);		
	    			cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.jediniceMere)));
	    			break;
	    		case 7:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.CENTER));
	    			cl.setPreferredWidth(90);
	    			cl.setMinWidth(50);
	    			cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel( FiscallObjects.odeljenja )));
	    			break;
	    		case 8:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.RIGHT));
	    		case 9:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.RIGHT));
	    		case 10:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.RIGHT));
	    		case 11:
	    			cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.RIGHT));
			}
	    }

	    // HTML tooltip listing the keyboard shortcuts bound below, with localized text from
	    // LanguageStrings; createToolTip gives it its background colour.
	    setToolTipText(new StringBuilder("<html>ctrl + SPACE = <i>").append(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_TOOLTIP_0"))
  					.append("</i>")
  					.append("<br>")
  					.append("ctrl + F  = <i>")				
  					.append(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SEARCH"))
  					.append("</i>")
  					.append("<br>")
  			  	.append("DELETE  = <i>")
					.append(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_TOOLTIP_1"))
					.append("</i>")
					.append("<br>")				
  			  	.append("INSERT  = <i>")
					.append(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_TOOLTIP_11"))
					.append("</i>")
					.append("<br>").append("<br>")
  				.append("<u>")
  					.append(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_TOOLTIP_2"))
  				.append("</u>")
  				.append("<br>")
  				.append("<u>")
  				.append(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_TOOLTIP_3"))
  				.append("</u>")
  				.append("<br>")
  				.append("<u>")
  				.append(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_TOOLTIP_4"))
  				.append("</u>")
	  			.append("<br>")
	  		.append("</html>").toString());
	   
	      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while the table or a component
	      // inside it, such as an open cell editor, has focus. Each key maps to a one-letter
	      // action name that the ActionMap entries below must reuse.
	      InputMap mapIn = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	      mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),"d");
	      mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,0),"i");
	      mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,KeyEvent.CTRL_DOWN_MASK),"s");
	      mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_DOWN_MASK),"f");
	      

	      ActionMap act= this.getActionMap();	  
	      
	      // Ctrl+Space starts editing the selected cell and moves keyboard focus into its editor,
	      // so typing goes straight into the cell.
	      act.put("s",new AbstractAction(){
	    	  public void actionPerformed(ActionEvent e) {
	    		int col=getSelectedColumn(); 
	    		int row=getSelectedRow();
	    		// Columns after 7 get no editor in the constructor, so they are left alone.
	    		if(col>7) return;
	    		editCellAt(row,col);
	    		// Columns 5 to 7 use combo editors and columns 0 to 4 use text editors, so each
	    		// cast must match what the constructor installed for that column.
	    		if(col>4){
	    		  ArticleTableComboCellModel combo=(ArticleTableComboCellModel)((DefaultCellEditor)getCellEditor(row,col)).getComponent(); 
	    		  combo.grabFocus();
	    		}else{
	    		  ArticleTableTxtCellModel txt=(ArticleTableTxtCellModel)((DefaultCellEditor)getCellEditor(row,col)).getComponent(); 
	    		  txt.grabFocus();	
	    		}	
	    	  }
	      });
	      
	      // Delete only removes rows from PLU.vec; no frame is sent to the register.
	      act.put("d",new AbstractAction(){
	    	  public void actionPerformed(ActionEvent e) {
	    		  deleteSelectedRows();
	    	  }
	      });
	      
	      // Insert opens NewArticleDialog and then revalidates and repaints, so any article it
	      // added shows up.
	      act.put("i",new AbstractAction(){
	    	  public void actionPerformed(ActionEvent e) {
	    		  new NewArticleDialog();
	    		  revalidate();
	    		  repaint();
	    	  }
	      });
	      
	      
	      act.put("f",new AbstractAction(){
	    	  public void actionPerformed(ActionEvent e) {
	    		  SearchPluDialog.getInstance().setVisible(true);
	    	  }
	      });
	      
		
    	// One shared PopListener handles most items and picks the action from the item's mnemonic.
    	// Every mnemonic below must therefore be unique, and changing one changes what its item
    	// does.
    	popMenu=new JPopupMenu();    	
    	PopupListener popUp=new PopupListener(this.popMenu);
    	PopListener ppl=new PopListener();
    	addMouseListener(popUp);
    	JMenuItem itemSearch = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SEARCH"));
	    	itemSearch.setIcon(new ImageIcon("images/search.png"));
	    	itemSearch.addActionListener(ppl);
	    	itemSearch.setMnemonic('F');
	    	popMenu.add(itemSearch);
    	popMenu.addSeparator();		
    	JMenuItem itemImport = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_IMPORT"));
	    	itemImport.setIcon(new ImageIcon("images/excel.png"));
	    	itemImport.addActionListener(ppl);
	    	itemImport.setMnemonic('T');
	   	popMenu.add(itemImport);
    	JMenuItem itemImportTxt = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_IMPORT_TXT"));
	    	itemImportTxt.addActionListener(ppl);
	    	itemImportTxt.setMnemonic('N');
	   	popMenu.add(itemImportTxt);
    	JMenuItem itemExport = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_EXPORT"));
	    	itemExport.setIcon(new ImageIcon("images/excel.png"));
	    	itemExport.addActionListener(ppl);
	    	itemExport.setMnemonic('R');
	    	popMenu.add(itemExport);	
    	popMenu.addSeparator();
    	JMenuItem item11 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SORT_DESCENDING"));		    	
    		item11.addActionListener(ppl);
	    	item11.setMnemonic('<');
	    popMenu.add(item11);
    	JMenuItem item21 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SORT_ASCENDING"));	
    		item21.addActionListener(ppl);
    		item21.setMnemonic('>');
    		popMenu.add(item21);
    	popMenu.addSeparator();
    	JMenuItem item5 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PROGRAM"));
    		item5.setIcon(slikaCash);
    		item5.addActionListener(ppl);
	    	item5.setMnemonic('U');
	    	popMenu.add(item5);
    	JMenuItem itemReadCode = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_READ_BY_CODE"));
    		itemReadCode.setIcon(slikaCash);
    		itemReadCode.addActionListener(ppl);
	    	itemReadCode.setMnemonic('6');
	    	popMenu.add(itemReadCode);
    	JMenuItem itemReadBarcode = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_READ_BY_BARCODE"));
    		itemReadBarcode.setIcon(slikaCash);
    		itemReadBarcode.addActionListener(ppl);
	    	itemReadBarcode.setMnemonic('I');
	    	// Barcode read and barcode delete are added to the menu only when GlavniFrame.PRINTER
	    	// is not set.
	    	if(!GlavniFrame.PRINTER) popMenu.add(itemReadBarcode);
    	JMenuItem itemReadRange = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_READ_RANGE"));
    		itemReadRange.setIcon(slikaCash);
    		itemReadRange.addActionListener(ppl);
	    	itemReadRange.setMnemonic('W');
	    	popMenu.add(itemReadRange);
    	popMenu.addSeparator();	    	

    	JMenuItem item8 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_DELETE"));
    	item8.setIcon(slikaCash);
    	item8.addActionListener(ppl);
    	item8.setMnemonic('D');
    	popMenu.add(item8);
    	JMenuItem itemDeleteBarcode = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_DELETE_BY_BARCODE"));
    	itemDeleteBarcode.setIcon(slikaCash);
    	itemDeleteBarcode.addActionListener(ppl);
    	itemDeleteBarcode.setMnemonic('E');
    	if(!GlavniFrame.PRINTER) popMenu.add(itemDeleteBarcode);
    	JMenuItem item13 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_DELETE_ALL"));
	    	item13.setIcon(slikaCash);
	    	item13.addActionListener(ppl);
	    	item13.setMnemonic('1');
	    	popMenu.add(item13);	    	
    	popMenu.addSeparator();
	    		    	    			
    	JMenuItem item31 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_GENERATE_RANDOM"));
    	item31.addActionListener(ppl);
    	item31.setMnemonic('3');
    	popMenu.add(item31);
    	JMenuItem itemGenerate1 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_GENERATE_ALL"));
    	itemGenerate1.addActionListener(ppl);
    	itemGenerate1.setMnemonic('0');
    	popMenu.add(itemGenerate1);
    	JMenuItem itemGenerate2 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_GENERATE_ALL_SPREAD"));
    	itemGenerate2.addActionListener(ppl);
    	itemGenerate2.setMnemonic('G');
    	popMenu.add(itemGenerate2);
    	JMenuItem itemGenerate13 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_GENERATE_EAN13"));
    	itemGenerate13.addActionListener(ppl);
    	itemGenerate13.setMnemonic('@');
    	popMenu.add(itemGenerate13);
    	JMenuItem itemGenerate8 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_GENERATE_EAN8"));
    	itemGenerate8.addActionListener(ppl);
    	itemGenerate8.setMnemonic('#');
    	popMenu.add(itemGenerate8);
    	JMenuItem itemGenerate14 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_GENERATE_EAN14"));
    	itemGenerate14.addActionListener(ppl);
    	itemGenerate14.setMnemonic('$');
    	popMenu.add(itemGenerate14);
    	
    	// The sales submenu, which reads and resets the sold counters, exists only when
    	// GlavniFrame.PRINTER is not set.
    	if(!GlavniFrame.PRINTER){
    	  popMenu.addSeparator();	
    	  JMenu itemSale = new JMenu(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_SUBMENU_SALE"));
    	  popMenu.add(itemSale);
    	  
    	  JMenuItem item18 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_READ_ALL_SOLD"));
    	    item18.setIcon(slikaCash);
    	    item18.addActionListener(ppl);
    	    item18.setMnemonic('X');
    	    itemSale.add(item18);
    	    JMenuItem item20 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SOLD_FROM_TABLE"));
    	    item20.setIcon(slikaCash);	
    	    item20.addActionListener(ppl);
    	    item20.setMnemonic('Z');
    	    itemSale.add(item20);
    	    JMenuItem item19 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_RESET_SOLD")); 
    	    item19.setIcon(slikaCash);	
    	    item19.addActionListener(ppl);
            item19.setMnemonic('Y');
            itemSale.add(item19);
    	}    	

    	// Printer items have their own listeners instead of mnemonics; each queues a MainThread
    	// job and shows setJob's busy exception as an error dialog.
    	if(GlavniFrame.PRINTER){
  	      popMenu.addSeparator();	
  	      JMenu itemPrinter = new JMenu(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PRINTER"));
  	      popMenu.add(itemPrinter);
  	      
  	      JMenuItem itemPrintArticles = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PRINT_ALL_ARTICLES"));
  	    	itemPrintArticles.addActionListener(new ActionListener() {
	  			public void actionPerformed(ActionEvent e) {
	  				try {
	  					runner.setJob(MainThread.PRINT_ARTICLES);
	  				} catch (Exception e1) {
	  					JOptionPane.showMessageDialog(GlavniFrame.getInstance(),e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
	  				}
	  			}
	  		});
    	    	itemPrintArticles.setIcon(slikaCash);	
    	    	itemPrinter.add(itemPrintArticles);
    	    	
  	      JMenuItem item85 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PRINT_SELECTED_ARTICLES"));
    	     item85.addActionListener(new ActionListener() {
 	  			public void actionPerformed(ActionEvent e) {
 	  				try {
 	  					runner.setJob(MainThread.PRINT_SELECTED_ARTICLES);
 	  				} catch (Exception e1) {
 	  					JOptionPane.showMessageDialog(GlavniFrame.getInstance(),e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
 	  				}
 	  			}
 	  		});
    	     item85.setIcon(slikaCash);	
    	     itemPrinter.add(item85);
    	     
    	    	
    	     JMenuItem item84 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PRINT_ARTICLES_BY_CODE"));
     	     item84.addActionListener(new ActionListener() {
  	  			public void actionPerformed(ActionEvent e) {
  	  				try {
  	  					runner.setJob(MainThread.PRINT_ARTICLES_BY_CODE);
  	  				} catch (Exception e1) {
  	  					JOptionPane.showMessageDialog(GlavniFrame.getInstance(),e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
  	  				}
  	  			}
  	  		});
     	    item84.setIcon(slikaCash);	
     	    itemPrinter.add(item84);
  	      
  	     itemPrinter.addSeparator();	
		 JMenuItem item80 = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_PRINTER_FREE_CODE"));
 	     item80.addActionListener(new ActionListener() {
	  			public void actionPerformed(ActionEvent e) {
	  				try {
	  					runner.setJob(MainThread.NEXT_FREE_CODE);
	  				} catch (Exception e1) {
	  					JOptionPane.showMessageDialog(GlavniFrame.getInstance(),e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
	  				}
	  			}
	  		}   );
 	    itemPrinter.add(item80);
 	    item80.setIcon(slikaCash);	
  	}
    	

    	// Price submenu: 'C' sends prices to the register, 'P' writes them to a file, and '+' and
    	// '-' scale the prices in memory, all through MainThread.
    	popMenu.addSeparator();
    	JMenu itemPrice = new JMenu(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_SUBMENU_PRICE"));
    		popMenu.add(itemPrice);
    			JMenuItem itemCene = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_CHANGE_PRICE"));
    				itemCene.setIcon(slikaCash);
    				itemCene.addActionListener(ppl);
    				itemCene.setMnemonic('C');
    				itemPrice.add(itemCene);   
    		
			    	JMenuItem itemSavePrice = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SAVE_PRICE"));
			    		itemSavePrice.addActionListener(ppl);
			    		itemSavePrice.setMnemonic('P');
			    		itemPrice.add(itemSavePrice);			    	
			    	JMenuItem itemIncrease = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_INCREASE_PRICE"));
			    		itemIncrease.addActionListener(ppl);
			    		itemIncrease.setMnemonic('+');
			    		itemPrice.add(itemIncrease);
			    	JMenuItem itemDecrease = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_DECREASE_PRICE"));
			    		itemDecrease.addActionListener(ppl);
			    		itemDecrease.setMnemonic('-');
			    		itemPrice.add(itemDecrease);
			    	    	
    	popMenu.addSeparator();
    	// Binary file submenu for saveToFile and loadFromFile, which share one record format.
    	JMenu itemBinary = new JMenu(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_SUBMENU_BYNARY"));
    		popMenu.add(itemBinary);    
    			JMenuItem itemSave = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SAVE_ALL_TO_FILE"));
			    	itemSave.addActionListener(ppl);
			    	itemSave.setMnemonic('S');
    				itemBinary.add(itemSave);
	    			JMenuItem itemLoad = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_READ_ALL_FROM_FILE"));
			    	itemLoad.addActionListener(ppl);
			    	itemLoad.setMnemonic('L');
	    		    itemBinary.add(itemLoad);
    	
    	popMenu.addSeparator();
    	// Database submenu; its label is a fixed string, unlike the localized labels around it.
    	JMenu itemMySQL = new JMenu("MySQL");
			popMenu.add(itemMySQL);

				JMenuItem itemBase = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SAVE_TO_BASE"));
					itemBase.addActionListener(ppl);
					itemBase.setMnemonic('B');
					itemMySQL.add(itemBase);
					    			
    			JMenuItem itemBaseLoad = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_LOAD_FROM_BASE"));
	    			itemBaseLoad.addActionListener(ppl);
			    	itemBaseLoad.setMnemonic('^');
			    	itemMySQL.add(itemBaseLoad);


			    	JMenuItem itemBaseLoadSale = new JMenuItem(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_LOAD_SALE_FROM_BASE"));
			    	itemBaseLoadSale.addActionListener(ppl);
			    	itemBaseLoadSale.setMnemonic('*');
			    	itemMySQL.add(itemBaseLoadSale);
	}
	/**
	 * Sells the selected PLU repeatedly, halving the amount on errors and paying all when the register requires it.
	 */
	protected void testVat() {
		// The test runs on its own thread, not through MainThread, so setJob's busy check does not
		// cover it. A successful sale leaves the amount unchanged, so the same amount is sold
		// again until an error changes it.
		new Thread() {
			@Override
			public void run() {
		int sel = getSelectedRow();
        // The selected row must have a PLU behind it; any other selection ends the thread at once.
        if (sel < 0 || sel >= PLU.vec.size()) return;
        PLU plu = (PLU) PLU.vec.elementAt(sel);
	    int amount=99999000;
	    do {
	    	try {
		        plu.sell(amount);
		    } catch (CommandsErrors ce) {
		    	System.out.println(ce.getClass() + " : " +ce.getMessage());
		    	// Error 34 leads to FiscalCommands.platiSve and a restart at the full amount; if
		    	// that call fails, the thread ends.
		    	if (ce.getNumError() == 34) {
		        	try {
						FiscalCommands.platiSve();
						amount=99999000;
					} catch (Exception e) {
						return;
					}
		    	} else {
		    		// Any other register error halves the amount: 99999000, 49999500, 24999750 and
		    		// so on, until integer division reaches 0 and the loop stops.
		    		amount=amount/2;		    		
		    	}
		    } catch (SerialException se) {
				System.out.println(se.getClass() + " : " +se.getMessage());
				return;
		    } catch (Exception e) {
				System.out.println(e.getClass() + " : " +e.getMessage());
		    	amount=amount/2;
			}
		    System.out.println("sell with amount: " + amount);
	    } while (amount >= 1);
	}
		}.start();
	}
	
	/**
	 * Rebuilds the combo editors for columns 5 to 7 from the current FiscallObjects arrays and
	 * sets each of those columns' preferred width to 40; columns 0 to 4 are not touched.
	 */
	public final void revalitadeCombos() {
		TableColumnModel columnm = getColumnModel();
	    columnm.setColumnSelectionAllowed(false);
 
 	    for (int i = 0; i < 8; i++) {
	    	TableColumn cl;
	    	try {
	    		cl= columnm.getColumn(i);
	    	} catch (Exception e1) {
	    		break;
	    	}
			switch (i) {
				case 5	:
					 cl.setPreferredWidth(40);
					 cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.poreskeStope)));	
					 break;
				case 6:
					 cl.setPreferredWidth(40);
					 cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.jediniceMere)));
					 break;
				case 7:
					 cl.setPreferredWidth(40);
					 cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel( FiscallObjects.odeljenja )));
					 break;
			}
	    }
	      revalidate();
	      repaint();
	}
	
	/**
	 * Removes the selected rows from PLU.vec only. getSelectedRows returns indexes in ascending
	 * order, so removing from the last one backwards keeps the earlier indexes valid.
	 */
	public final void deleteSelectedRows() {
    	
	  int[] k = getSelectedRows();
      int nn=k.length;
      if (nn<=0) return;
      // A selected row at index PLU.vec.size() has no element behind it and is dropped from the
      // count. Example: rows {1, 3, 5} with five elements give nn = 2, so element 3 is removed,
      // then element 1.
      if(k[k.length-1] == PLU.vec.size()) nn--;
      for (int i = nn - 1; i >=0 ; i--) {
    	  int t=k[i];
          if (t < 0 || t >= PLU.vec.size()) break;
          PLU.vec.remove(t);
	    }
      this.revalidate();
      this.repaint();
	}
		
	
	/**
	 * After confirmation, sends command 17 on the shared small Command frame. A reply with a
	 * different command number and a nonzero first byte is passed to
	 * CommandsErrors.instanceMain.setError; every register command in this class is checked the
	 * same way.
	 */
	public void resetSold() throws Exception{
		 if (JOptionPane.showConfirmDialog(GlavniFrame.getInstance(), LanguageStrings.getAreYouSure(),"RESET", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION )
	    	  return;
		
		Command instance=Command.instance;
	      instance.reset();
	      instance.setCmd(17);
	      PortSerial port=PortSerial.getInstance();	      
	      port.sendFrame(instance);
	      port.receiveFrame(instance);
	      int e=instance.getArray()[0]&0xFF;
		  if (17 != instance.getCmd() && e !=0){
			  CommandsErrors.instanceMain.setError(e);
	      }
	}
	
	/**
	 * Shows the processing dialog while PLUWrapper.readSold runs; it hides the dialog and
	 * refreshes the table even when that call throws.
	 */
	private void readSoldNoDefinition() throws Exception {
	      ProcessingDialog pd=ProcessingDialog.getInstance();
	      pd.setInstanceVisible(true);
	      try {	    
	    	  PLUWrapper.readSold();
		} finally {
			pd.setInstanceVisible(false);
			revalidate();
			repaint();
		}
	}
	
	
	/**
	 * Replaces PLU.vec with the articles read from the register by command 29. Each request
	 * carries a starting code and each reply packs 64-byte records, so the loop asks again from
	 * just past the last code it received. It stops when the register answers with error 18 or
	 * when the code left after a reply equals 32000.
	 */
	private void readSold() throws Exception{
	      ProcessingDialog   pd=ProcessingDialog.getInstance();
	      pd.setInstanceVisible(true);
	      try {	    
		      Command instance=Command.bigInstance;
		      PortSerial port=PortSerial.getInstance();
		      BufferByte arr=new BufferByte();
		      PLU plu;
		      // code is both the start of the next request and, after a reply, the code of the
		      // last record parsed; the post-increment in the loop test turns it into last code +
		      // 1.
		      int code=1;
		      long lll=0;
		      int len,e,descSize=34;
			  // PLU.vec is cleared before the first request, so an error partway through leaves
			  // only what was read so far.
			  PLU.vec.clear();
		      do {
		    	  instance.reset();
		          instance.setCmd(29);
		          instance.addInt(code);
		          port.sendFrame(instance);
		          // The reply frame replaces instance, and the next pass resets and reuses that
		          // object.
		          instance=port.receiveFrame();
		          e=instance.getArray()[0]&0xFF;
		          if (29 != instance.getCmd()){
		        	if (e==18) return;//odgovor sadrzi error koji oznacava prazno polje
		  			if (e !=0){
		  				CommandsErrors.instanceMain.setError(e);
		  			}
		          }
		          // The record count is the reply length divided by 64, with any remainder
		          // ignored; a 200-byte reply gives three records.
		          len=instance.getLength();
		          len=len/64;
		          for (int j = 0; j < len; j++) {
			            arr.reset();
			            arr.add(instance.getArray(),j*64,64);
			            // A record whose first four bytes read as zero ends the parsing of this
			            // reply.
			            if (arr.getInt(0)==0) break;
		            	plu=new PLU();
		            	// Record layout used below: code in the first two bytes, barcode from
		            	// offset 4, 34 description bytes from offset 12, sold counter from 46,
		            	// quantity from 52, department at 58, unit and tax rate packed at 59,
		            	// price from 60.
		            	code=arr.getShort(0)&0xFFFF;
			            plu.setCode(code & 0xFFFF);
			            plu.setBarCode(arr.getLong(4));
			            byte[] bb=new byte[descSize];
			            System.arraycopy(arr.getBuffer(),12,bb,0,bb.length);
			            plu.setDesc(SysUtil.formatForReceive(bb));
			            
/////////////////////Porez
			            byte  poreskaStopa=0;
			            int  jedinicaMere=0;
			            byte  odeljenje=0;
			            // Byte 59 holds the unit in its high nibble and the tax rate in its low
			            // nibble, so 0x35 gives unit 3 and tax rate 5. Masking after the byte cast
			            // keeps both values in 0..15.
			            jedinicaMere|=((byte)arr.getValueAt(59)&0xF0)>>4;
			            poreskaStopa|=(byte)arr.getValueAt(59)&0x0F;
			            odeljenje|=(byte)arr.getValueAt(58);
			            plu.setPoreskaStopa(poreskaStopa);
			            plu.setJedinicaMere(jedinicaMere);
			            plu.setOdeljenje(odeljenje);
			            plu.setCena(arr.getInt(60));			            
			            // Keeps the low 48 bits and copies bit 47 into the top 16 bits, so a
			            // counter of 0xFFFFFFFFFFFF becomes -1 while 0x000000000005 stays 5.
			            lll=arr.getLong(46) & 0x00000000FFFFFFFFFFFFL;
			            if ((lll &  0x0000800000000000L)	>0) lll|=(0xFFFFFFFFFFFFFFFFL &  0xFFFF000000000000L);
			            plu.setProdato(lll);
			            // The quantity counter gets the same 48-bit sign extension.
			            lll=arr.getLong(52)&0x00000000FFFFFFFFFFFFL;
			            if ((lll &  0x0000800000000000L)	>0) lll|=(0xFFFFFFFFFFFFFFFFL &  0xFFFF000000000000L);
			            plu.setKolicina(lll);
			            PLU.vec.add(plu);
			            revalidate();
			            repaint();
		          } ;
		      } while (code++ !=32000);
		    
	} finally {
		pd.setInstanceVisible(false);
    	revalidate();
    	repaint();
	}
	}
	
	/**
	 * Replaces PLU.vec with a number of random articles chosen by the user. The limit is 32000, or
	 * 75000 with GlavniFrame.PRINTER, or 12000 with GlavniFrame.BEST_LC, which wins when both are
	 * set. Cancelling the prompt returns with PLU.vec already emptied.
	 */
	private final void generateRandomArticlesMain() throws Exception {
		PLU.vec.removeAllElements();
		String str = " 1-32000";
		int max = 32000;
		if (GlavniFrame.PRINTER) {
			str = " 1-75000";
			max = 75000;
		}
		if (GlavniFrame.BEST_LC) {
			str = " 1-12000";
			max = 12000;
		}
		str = JOptionPane.showInputDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("ENTER_VALUE_IN_RANGE") + str);
		if (str == null) {return;}
		int kk = 0;

		try {
			kk = Integer.parseInt(str);
		} catch (Exception e1) {
			throw new Exception(LanguageStrings.getInstance().getStringByName("ERROR_VALUE_NOT_CORRECT"));
		}
		// Anything that is not a whole number in 1..max becomes the localized
		// ERROR_VALUE_NOT_CORRECT exception.
		if ((kk <= 0) || (kk > max)) { throw new Exception(LanguageStrings.getInstance().getStringByName("ERROR_VALUE_NOT_CORRECT")); }

		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(kk);
		pd.setVisible(true);
		try {
			for (int i = 1; i < kk + 1; i++) {
				double r1 = Math.random();
				double r2 = Math.random();
				PLU plu = new PLU();
				// With GlavniFrame.PRINTER the barcode stays -1; otherwise a random barcode is
				// drawn below.
				plu.setBarCode(-1);
				if (!GlavniFrame.PRINTER) {
					double r3 = Math.random();
					// BEST_LC scales the random barcode below 10066329 instead of using the full
					// long range.
					long ll = (long) (r3 * Long.MAX_VALUE);
					if (GlavniFrame.BEST_LC) {
						ll = (long) (r3 * 10066329);
					}
					if (String.valueOf(ll).indexOf('2') == 0) {
						i--;
						continue;
					} // Ukoliko barkod pocinje sa '2' nece biti dodat
						// A rejected barcode, either one with a leading '2' or one already used,
						// undoes the counter with i-- and draws again, so exactly the requested
						// number of articles is made. The duplicate check scans the whole list
						// each time, so the work grows with the square of the count.
						boolean exist = false;
						Enumeration e = PLU.vec.elements();
						while (e.hasMoreElements()) {
							PLU pp = (PLU) e.nextElement();
							if (pp.getBarCode() == ll) {
								exist = true;
								break;
							}
						}
						if (exist) {
							i--;
							continue;
						}
						plu.setBarCode(ll);
				} ;
				// Codes run 1..count, except with BEST_LC and without PRINTER, where every article
				// gets code -1.
				plu.setCode(i);
				if (GlavniFrame.BEST_LC && !GlavniFrame.PRINTER) {
					plu.setCode(-1);
				}
				// The price is random in 0..9999, and values up to 100 are raised by 100, so 37
				// becomes 137 and no price falls below 100.
				plu.setCena((int) (r2 * 10000));
				if (plu.getCena() <= 100) {
					plu.setCena((plu.getCena() + 100));
				}
				// Each index is random × (length - 1), truncated, so it falls in 0..length - 2 and
				// the last entry of each FiscallObjects array is not chosen. Unit and tax rate
				// share r1; the department shares r2 with the price.
				plu.setJedinicaMere((int) (r1 * (FiscallObjects.jediniceMere.length - 1)));
				plu.setPoreskaStopa((byte) (int) (r1 * (FiscallObjects.poreskeStope.length - 1)));
				plu.setOdeljenje((byte) ((int) (r2 * (FiscallObjects.odeljenja.length - 1))));
				str = "Artikal" + i + ' ';
				// Adds up to 14 random letters: rnd starts in 0..89 and is raised in steps of 10
				// until it reaches 'A' (65), giving 'A' to 'Y'. For example, 12 becomes 72, which
				// is 'H'.
				for (int j = 0; j < (int) (15 * r1); j++) {
					int rnd = (int) (90 * Math.random());
					while (rnd < 'A') {
						rnd += 10;
					}
					str += (char) (rnd);
				}
				;
				plu.setDesc(str);
				PLU.vec.add(plu);
				pd.increaseBar();
			}
			;
		} finally {
			pd.setVisible(false);
		}
	}
	
	
	/**
	 * Replaces PLU.vec with 32000 fixed test articles. Prices are (i + 1) × 22005, so code 32000
	 * gets 704182005, which still fits an int. Each barcode is built from the code.
	 */
	private final void generate1() {
		PLU.vec.removeAllElements();
		int kk = 32000;
		PLU plu;
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(kk);
		pd.setVisible(true);
		try {
			for (int i = 1; i < kk + 1; i++) {
				plu = new PLU();
				long k;
				plu.setCode(i);
				plu.setCena((i + 1) * 22005);
				plu.setJedinicaMere(i % 9);
				plu.setPoreskaStopa((byte) ((i + 2) % Constants.VATS_MAX_NUMBER));
				k = i;
				// Code 9999 alone gets a long barcode: k is multiplied by 10000 and 9999 is added,
				// giving 9999 → 99999999 → 999999999999 → 9999999999999999, and the loop stops
				// once k reaches 99999999999999. The step below then makes it 999999999999999916.
				if (i == 9999) {
					while (k < 99999999999999l) {
						if (i < 10 ) {
							k *= 10;
							k += i;
							continue;
						}
						if (i < 100) {
							k *= 100;
							k += i;
							continue;
						}
						if (i < 1000) {
							k *= 1000;
							k += i;
							continue;
						}
						if (i < 10000) {
							k *= 10000;
							k += i;
							if (k < 0) {
								k *= -1;
								break;
							}
							;
							continue;
						}
						if (i < 100000) {
							k *= 100000;
							k += i;
							if (k < 0) {
								k *= -1;
								break;
							}
							;
							continue;
						}
					}
					;
				}
				// The barcode suffix depends on the code size: 5 → 50, 42 → 4212, 123 → 123014,
				// 1234 → 123416. Codes from 10000 up keep the code itself as barcode.
				if (i < 10) {
					k *= 10;
					k += 0;
				} else {
					if (i < 100) {
						k *= 100;
						k += 12;
					} else {
						if (i < 1000) {
							k *= 1000;
							k += 14;
						} else {
							if (i < 10000) {
								k *= 100;
								k += 16;
							} else {
								if (i < 10000) {
									k *= 100;
									k += 17;
								}
							}
						}
					}
				}
				plu.setBarCode(k);
				plu.setDesc("Article " + i);
				PLU.vec.add(plu);
				// Sleeps 1 ms after every 320 articles, giving other threads such as the event
				// thread a chance to run during the long loop.
				if (i % 320 == 319) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
				}
				pd.increaseBar();
			}
			;
		} finally {
			pd.setVisible(false);
		}
	}

	/**
	 * Like generate1, but unit, tax rate and department cycle through all but the last entry of
	 * each FiscallObjects array. The barcode is (32000 - code) × 31249, so code 1 gets 999936751
	 * and code 32000 gets 0.
	 */
	private final void generate2() {
		PLU.vec.removeAllElements();
		int kk = 32000;
		PLU plu;
		long poml = 31249L;
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(kk);
		pd.setVisible(true);
		try {
			for (int i = 1; i < kk + 1; i++) {
				plu = new PLU();
				plu.setCode(i);
				plu.setCena((i + 1) * 22005);
				plu.setJedinicaMere(i % (FiscallObjects.jediniceMere.length - 1));
				plu.setPoreskaStopa((byte) ((i + 2) % (FiscallObjects.poreskeStope.length - 1)));
				plu.setOdeljenje((byte) ((i + 2) % (FiscallObjects.odeljenja.length - 1)));
				plu.setBarCode((32000 - i) * poml);
				plu.setDesc("Article " + i);
				PLU.vec.add(plu);
				if (i % 320 == 319) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
				}
				pd.increaseBar();
			}
			;
		} finally {
			pd.setVisible(false);
		}
	}

	/**
	 * Replaces PLU.vec with random EAN-13 articles. PLU.vec is emptied before the count is read,
	 * so a rejected count leaves the table empty. A cancelled prompt makes Integer.parseInt throw,
	 * and the worker shows that as an error.
	 */
	private final void generate13() throws Exception {
		PLU.vec.removeAllElements();
		int kk = Integer.parseInt(JOptionPane.showInputDialog(GlavniFrame.getInstance(),"Unesi broj artikala(1-32000)"));
		if (kk > 0 && kk <= 32000) {
		} else
			throw new Exception("Wrong input");
		PLU plu;
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(kk);
		pd.setVisible(true);
		try {
			for (int i = 1; i < kk + 1; i++) {
				double r1 = Math.random();
				double r2 = Math.random();
				double r3 = Math.random();
				// The raw random number is screened for a leading '2' before
				// SysUtil.getValid_EAN13_Barcode converts it; the duplicate check runs on the
				// converted value.
				long ll = ((long) (r3 * Long.MAX_VALUE));
				if (String.valueOf(ll).indexOf('2') == 0) {
					i--;
					continue;
				}
				ll = SysUtil.getValid_EAN13_Barcode(ll);
				// Provera za barcode
				boolean ima = false;
				Enumeration e = PLU.vec.elements();
				while (e.hasMoreElements()) {
					PLU ppp = (PLU) e.nextElement();
					if (ppp.getBarCode() == ll) {
						ima = true;
						break;
					}
				}
				if (ima) {
					i--;
					continue;
				}
				plu = new PLU();
				plu.setCode(i);
				// The price is random below MAX_PRICE; values up to 100 are moved into 100..200.
				plu.setCena((int) (r2 * MAX_PRICE));
				if (plu.getCena() <= 100)
					plu.setCena((int) (r2 * MAX_PRICE) + 100);
				plu.setBarCode(ll);
				plu.setJedinicaMere((int) (r1* (FiscallObjects.jediniceMere.length - 1)));
				// Tax rate and department both come from r2, the price factor, so a higher price
				// never gets a lower tax or department index.
				plu.setPoreskaStopa((byte) (r2 * (FiscallObjects.poreskeStope.length- 1)));
				plu.setOdeljenje((byte) (r2 * (FiscallObjects.odeljenja.length- 1)));
				plu.setDesc("Article " + i);
				PLU.vec.add(plu);
				pd.increaseBar();

			}
			;
		} finally {
			pd.setVisible(false);
		}
	}

	/**
	 * Same as generate13, except that the barcode goes through SysUtil.getValid_EAN14_Barcode.
	 */
	private final void generate14() throws Exception {
		PLU.vec.removeAllElements();
		int kk = Integer.parseInt(JOptionPane.showInputDialog(GlavniFrame.getInstance(),"Unesi broj artikala(1-32000)"));
		if (kk > 0 && kk <= 32000) {
		} else
			throw new Exception("Wrong input");
		PLU plu;
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(kk);
		pd.setVisible(true);
		try {
			for (int i = 1; i < kk + 1; i++) {
				double r1 = Math.random();
				double r2 = Math.random();
				double r3 = Math.random();
				long ll = ((long) (r3 * Long.MAX_VALUE));
				if (String.valueOf(ll).indexOf('2') == 0) {
					i--;
					continue;
				}
				ll = SysUtil.getValid_EAN14_Barcode(ll);
				// Provera za barcode
				boolean ima = false;
				Enumeration e = PLU.vec.elements();
				while (e.hasMoreElements()) {
					PLU ppp = (PLU) e.nextElement();
					if (ppp.getBarCode() == ll) {
						ima = true;
						break;
					}
				}
				if (ima) {
					i--;
					continue;
				}
				plu = new PLU();
				plu.setCode(i);
				plu.setCena((int) (r2 * MAX_PRICE));
				if (plu.getCena() <= 100)
					plu.setCena((int) (r2 * MAX_PRICE) + 100);
				plu.setBarCode(ll);
				plu.setJedinicaMere((int) (r1* (FiscallObjects.jediniceMere.length - 1)));
				plu.setPoreskaStopa((byte) (r2 * (FiscallObjects.poreskeStope.length- 1)));
				plu.setOdeljenje((byte) (r2 * (FiscallObjects.odeljenja.length- 1)));
				plu.setDesc("Article " + i);
				PLU.vec.add(plu);
				pd.increaseBar();

			}
			;
		} finally {
			pd.setVisible(false);
		}
	}

	/**
	 * Same as generate13, except that the barcode goes through SysUtil.getValid_EAN8_Barcode.
	 */
	private final void generate8() throws Exception {
		PLU.vec.removeAllElements();
		int kk = Integer.parseInt(JOptionPane.showInputDialog(GlavniFrame.getInstance(),"Unesi broj artikala(1-32000)"));
		if (kk > 0 && kk <= 32000) {
		} else
			throw new Exception("Wrong input");
		PLU plu;
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(kk);
		pd.setVisible(true);
		try {
			for (int i = 1; i < kk + 1; i++) {
				double r1 = Math.random();
				double r2 = Math.random();
				double r3 = Math.random();
				long ll = ((long) (r3 * Long.MAX_VALUE));
				if (String.valueOf(ll).indexOf('2') == 0) {
					i--;
					continue;
				}
				ll = SysUtil.getValid_EAN8_Barcode(ll);
				// Provera za barcode
				boolean ima = false;
				Enumeration e = PLU.vec.elements();
				while (e.hasMoreElements()) {
					PLU ppp = (PLU) e.nextElement();
					if (ppp.getBarCode() == ll) {
						ima = true;
						break;
					}
				}
				if (ima) {
					i--;
					continue;
				}
				plu = new PLU();
				plu.setCode(i);
				plu.setCena((int) (r2 * MAX_PRICE));
				if (plu.getCena() <= 100)
					plu.setCena((int) (r2 * MAX_PRICE) + 100);
				plu.setBarCode(ll);
				plu.setJedinicaMere((int) (r1 *(FiscallObjects.jediniceMere.length - 1)));
				plu.setPoreskaStopa((byte) (r2 * (FiscallObjects.poreskeStope.length - 1)));
				plu.setOdeljenje((byte) (r2 * (FiscallObjects.odeljenja.length - 1)));

				plu.setDesc("Article " + i);
				PLU.vec.add(plu);
				pd.increaseBar();

			}
			;
		} finally {
			pd.setVisible(false);
		}
	}
	
	/**
	 * Sends the code and price of each selected row to the register with command 11. Code/price
	 * pairs are packed into the large Command frame until its position reaches 504; the frame is
	 * then sent and a new one is started for the remaining rows.
	 */
	public void changePrice() throws Exception {
		int[] kk = getSelectedRows();
		int nn = kk.length;
		if (nn <= 0) return;
		PLU plu;
		int i = 0;
		Command instance=Command.bigInstance;
		ProcessDialog pd=ProcessDialog.getInstance();
		pd.setMaximum(nn);
		pd.setVisible(true);
		try {
			while (i < nn) {
				// Reaching the extra row, or any index outside PLU.vec, ends the method; pairs
				// already sent stay sent.
				if (kk[i] < 0 || kk[i] >= PLU.vec.size()) return;
				instance.reset();
				instance.setCmd(11);
				while (instance.getPos() < 504) {
					if (i >= nn || kk[i] < 0 || kk[i] >= PLU.vec.size()) break;
					plu = (PLU) PLU.vec.elementAt(kk[i]);
					instance.addInt(plu.getCode());
					instance.addInt(plu.getCena());
					i++;
					pd.increaseBar();
				}
				PortSerial port = PortSerial.getInstance();
				port.sendFrame(instance);
				Command ccc = port.receiveFrame();
				int e = ccc.getArray()[0] & 0xFF;
				if (11 != ccc.getCmd() && e != 0) {
					CommandsErrors.instanceMain.setError(e);
				}
			}
			;
		} finally {
			pd.setVisible(false);
		}
	}
	
	/**
	 * A single selection is sent through PLU.sendToCR; any other count, including none, goes to
	 * PLUWrapper.programSelected with the selected indexes.
	 */
	public final void programm() throws Exception {
		int[] kk = getSelectedRows();
		int nn = kk.length;
		if (nn == 1) {
			int sel = getSelectedRow();
			if (sel >= 0 && sel < PLU.vec.size()) {
				PLU plu = (PLU) PLU.vec.elementAt(sel);
				plu.sendToCR();
			}
		} else {
			// PLUWrapper.ERROR is a static flag, so it is cleared first and read afterwards to
			// turn a failure into the localized BASE_CHECK_ERROR exception.
			PLUWrapper.ERROR = false;
			PLUWrapper.programSelected(kk, 0);
			if (PLUWrapper.ERROR) {
				throw new Exception(LanguageStrings.getInstance().getStringByName("BASE_CHECK_ERROR"));
			}
			return;
		}
	}

	/**
	 * Replaces PLU.vec with the articles at register positions start..end inclusive, read one by
	 * one through readFromCR_codeBAr. Both prompts take a number in 1..32000, and the end must be
	 * above the start; start 5 and end 8 read positions 5, 6, 7 and 8.
	 */
	private final void readRangeByBarcode() throws Exception {
		PLU.vec.removeAllElements();
		int i = Integer.parseInt(JOptionPane.showInputDialog(this,"Enter start addres(1-32000)"));
		if (i > 0 && i <= 32000) {
		} else
			throw new Exception("Wrong input");
		int k = Integer.parseInt(JOptionPane.showInputDialog(this,"Enter start addres(1-32000)"));
		if (k > 0 && k <= 32000 && k > i) {
		} else
			throw new Exception("Wrong input");
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(k - i);
		pd.setVisible(true);
		try {
			// A new PLU is made after each add, so each vector element is a separate object.
			PLU plu = new PLU();
			while (i <= k) {
				plu.readFromCR_codeBAr(i);
				PLU.vec.add(plu);
				plu = new PLU();
				i++;
				pd.increaseBar();
			}
			;
		} finally {
			pd.setVisible(false);
		}
	}

	/**
	 * Refreshes each selected article in place from the register by its barcode; the loop stops at
	 * the first row with no element behind it.
	 */
	private final void readByBarcode() throws Exception {
		int[] k = getSelectedRows();
		PLU plu;
		int nn = k.length;
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(nn);
		pd.setVisible(true);
		try {
			for (int i = 0; i < nn; i++) {
				int t = k[i];
				if (t < 0 || t >= PLU.vec.size())
					break;
				plu = (PLU) PLU.vec.elementAt(t);
				plu.readFromCR_BARCode();
				pd.increaseBar();
			} 
		} finally {
			pd.setVisible(false);
		}
	}

	

	/**
	 * After confirmation, sends command 14 on the small Command frame while the processing dialog
	 * is shown.
	 */
	private final void deleteALL() throws Exception {
		if (JOptionPane.showConfirmDialog(GlavniFrame.getInstance(), LanguageStrings.getAreYouSure(), "DELETE ALL", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {return; }
	      ProcessingDialog pd=ProcessingDialog.getInstance();
	      pd.setInstanceVisible(true);	    
	      try {	    	  
		      Command.instance.reset();
		      Command.instance.setCmd(14);
		      PortSerial port=PortSerial.getInstance();
		      port.sendFrame(Command.instance);
		      port.receiveFrame(Command.instance);
			  int e=Command.instance.getArray()[0]&0xFF;
			  if (14 != Command.instance.getCmd() && e !=0){
				  CommandsErrors.instanceMain.setError(e);
		      }
		} catch (Exception e) {
			// A failure whose message contains "Time out" is swallowed, so the method returns
			// normally when the reply does not come in time; other failures are rethrown.
			if (e.getMessage().indexOf("Time out")<0) throw e;
		} finally {	    	 
			pd.setInstanceVisible(false);
		}
	}
	
	/**
	 * After confirmation, deletes the selected codes from the register with command 13, sending at
	 * most 128 codes per frame; 300 selected rows go out as frames of 128, 128 and 44.
	 */
	private final void deleteByCode() throws Exception {
		if (JOptionPane.showConfirmDialog(GlavniFrame.getInstance(), LanguageStrings.getAreYouSure(), "DELETE", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {return; }		
		Command bigInstance=Command.bigInstance;		
		int[] kk = getSelectedRows();
		int nn = kk.length;
		PLU plu;
		int i = 0,pos,t;
		
		ProcessDialog pd=ProcessDialog.getInstance();
		pd.setMaximum(nn);
		pd.setVisible(true);
		try {
			while (i < nn) {			
				bigInstance.reset();
				bigInstance.setCmd(13);
				pos=0;
				while (i < nn) {
					t = kk[i];
					// A row with no element behind it is skipped and closes the current frame
					// early; that frame is sent with the codes gathered so far.
					if (t < 0 || t >= PLU.vec.size()) {	i++;	break;}
					plu = (PLU) PLU.vec.elementAt(t);				
					bigInstance.addInt(plu.getCode());		
					pd.increaseBar();
					i++;		
					if (++pos==128)	break;			
				} 
				PortSerial port = PortSerial.getInstance();
				port.sendFrame(bigInstance);
				Command instance=port.receiveFrame();
				int e=instance.getArray()[0]&0xFF;
				if (13 != instance.getCmd() && e !=0){
					CommandsErrors.instanceMain.setError(e);
	        	 }
	        }
		} finally {			
	    	pd.setVisible(false);
	    }
	}

	/**
	 * Deletes each selected article from the register by barcode, one call per row and with no
	 * confirmation dialog; it stops at the first row with no element behind it.
	 */
	public void deleteByBarCode() throws Exception{
	    int t;
	    PLU plu;
	    int[] k=getSelectedRows();
	        int nn=k.length;	    
		    for (int i=0;i<nn;i++) {
		    	t=k[i];
		        if (t<0 || t>=PLU.vec.size()) break;
		        plu=(PLU)PLU.vec.elementAt(t);
		        plu.deleteFROMCR_barCode();
			}
	    }

	
	/**
	 * Runs on the event thread, so it mostly just queues MainThread jobs; import, export, search
	 * and sorting run here directly. Exceptions, including setJob's busy message, become an error
	 * dialog.
	 */
	protected final class PopListener implements ActionListener {
	    public PopListener() { 	}
	    public void actionPerformed(ActionEvent e) {    	
    	  // The mnemonic is the dispatch key; the constructor sets it on each item, and it must
    	  // match the cases here.
    	  int c=((JMenuItem)e.getSource()).getMnemonic();
    	  try{
            switch (c) {
           	case 'C':runner.setJob(MainThread.CHANGE_PRICE);break;          	
           	case 'D':runner.setJob(MainThread.DELETE_BY_CODE);break;
           	case 'E':runner.setJob(MainThread.DELETE_BY_BARCODE);break;   
           	case 'U':runner.setJob(MainThread.PROGRAM);	break;		
           	case 'X':runner.setJob(MainThread.READ_SOLD);	break;	
           	case 'Z':runner.setJob(MainThread.READ_SOLD_NO_DEFINITION);	break;	
           	
           	case 'Y':runner.setJob(MainThread.RESET_SOLD);	break;	
           	case '1':runner.setJob(MainThread.DELETE_ALL);	break;
           	case 'S':runner.setJob(MainThread.SAVE_TO_FILE);	break;		
           	case 'L':runner.setJob(MainThread.LOAD_FROM_FILE);	break;	
           	case '0':runner.setJob(MainThread.GENERATE1);	break;
           	case 'G':runner.setJob(MainThread.GENERATE2);	break;
           	case '3':runner.setJob(MainThread.GENERATE3);	break;
           	case '@':runner.setJob(MainThread.GENERATE13);	break;
           	case '#':runner.setJob(MainThread.GENERATE8);	break;
           	case '$':runner.setJob(MainThread.GENERATE14);	break;           	
           	case 'I':runner.setJob(MainThread.READ_BY_BARCODE);	break;
           	case '6':runner.setJob(MainThread.READ_BY_CODE);	break;
           	case 'W':runner.setJob(MainThread.READ_RANGE_BY_BARCODE);	break;
           	case 'T':ExcelImporer.importXls();	break;
            case 'N':TxtImporer.importXls(); break;
            case 'R':export();	break;
           	case 'P':runner.setJob(MainThread.SAVE_PRICE_TO_FILE);	break;          	
           	case 'B':runner.setJob(MainThread.WRITE_TO_BASE);	break;          	
           	case '^':runner.setJob(MainThread.LOAD_FROM_BASE);	break;          	
           	case '*':runner.setJob(MainThread.LOAD_SALE_FROM_BASE);	break;          	
           	case '+':runner.setJob(MainThread.INCREASE_PRICE);	break;          	
           	case '-':runner.setJob(MainThread.DECREASE_PRICE);	break;	
           	case 'F':SearchPluDialog.getInstance().setVisible(true); break;
           	
           	// Ascending sort ('>') on the selected column: 1 description, 2 code, 3 barcode, 4
           	// price, 8 amount, 9 sold; other columns do nothing. The range 0..getRowCount() - 2
           	// leaves out the last table row.
           	case '>': {         	
           		switch (getSelectedColumn()-1){
           		case 0:PLUSorter.quicksortByDescription(0,getRowCount()-2);break;
            	case 1:PLUSorter.quicksortByCode       (0,getRowCount()-2);break;
            	case 2:PLUSorter.quicksortByBarcode    (0,getRowCount()-2);break;
            	case 3:PLUSorter.quicksortByPrice      (0,getRowCount()-2);break;
     			case 7:PLUSorter.quicksortByAmount     (0,getRowCount()-2);break;
     			case 8:PLUSorter.quicksortBySold       (0,getRowCount()-2);break;
     			default: return;
           		}           		
           		revalidate();
           		repaint();
           	}
           	break;    
           	// Descending sort ('<') is the ascending sort followed by PLUSorter.reversePLUVec.
           	case '<': {         		
           		switch (getSelectedColumn()-1){
           		case 0:PLUSorter.quicksortByDescription(0,getRowCount()-2);
           			   PLUSorter.reversePLUVec();
           			break;
	            case 1:PLUSorter.quicksortByCode       (0,getRowCount()-2);
	            	PLUSorter.reversePLUVec();
	            	break;
	            case 2:PLUSorter.quicksortByBarcode    (0,getRowCount()-2);
	            	PLUSorter.reversePLUVec();
	            	break;
	            case 3:PLUSorter.quicksortByPrice      (0,getRowCount()-2);
	            	PLUSorter.reversePLUVec();
	            	break;
	     		case 7:PLUSorter.quicksortByAmount     (0,getRowCount()-2);
	     			PLUSorter.reversePLUVec();
	     			break;
	     		case 8:PLUSorter.quicksortBySold       (0,getRowCount()-2);
	     			PLUSorter.reversePLUVec();
	     			break;
	     		default: return;

           		}
           		revalidate();
           		repaint();
           		break;
           	}
               }	    
           }catch(Exception ex)  {      	
               JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ex.getMessage(), " ERROR" ,JOptionPane.ERROR_MESSAGE);
            }     	  
	    }
	}
	
	 /**
	  * Single worker thread that runs one job at a time. setJob stores a nonzero job code, getJob
	  * waits for it, and run dispatches it to the table's methods and clears it when done, so 0
	  * means idle.
	  */
	 public class MainThread extends Thread {
		  /**
		   * Job codes: each must be unique and nonzero, since 0 marks the idle state. PopListener
		   * and the printer items pass these to setJob.
		   */
		  public static final  byte READ_BY_BARCODE=2 ;
		  public static final  byte READ_BY_CODE=3 ;
		  public static final  byte READ_RANGE_BY_BARCODE=4 ;
		  public static final  byte DELETE_BY_CODE=5 ;
		  public static final  byte DELETE_BY_BARCODE=6 ;
		  public static final  byte DELETE_ALL=7 ;
		  public static final  byte PROGRAM=8 ;
		  public static final  byte READ_SOLD=9 ;
		  public static final  byte RESET_SOLD=10 ;		  
		
		  public static final  byte READ_SOLD_NO_DEFINITION=14 ;
		
		    public static final  byte GENERATE1=11 ;
		    public static final  byte GENERATE2=12 ;
		    public static final  byte GENERATE3=13 ;
		    public static final  byte SAVE_TO_FILE=15 ;
		    public static final  byte LOAD_FROM_FILE=16 ;		    
		    public static final  byte WRITE_TO_BASE=17 ;
		    public static final  byte CHANGE_PRICE=18 ;
		    public final static  byte SAVE_PRICE_TO_FILE=19 ;
		    public final static  byte INCREASE_PRICE=20 ;
		    public final static  byte DECREASE_PRICE=21 ;
		    public final static  byte GENERATE13=22 ;
		    public final static  byte GENERATE8=23 ;
		    public final static  byte GENERATE14=24 ;
		    
		    public final static  byte LOAD_FROM_BASE=25 ;
		    public final static  byte LOAD_SALE_FROM_BASE=26 ;
		    
		    public final static byte PRINT_ARTICLES=30 ;
		    public final static byte PRINT_SELECTED_ARTICLES=31 ;
		    public final static byte PRINT_ARTICLES_BY_CODE=32 ;
		    public final static byte NEXT_FREE_CODE=33 ;
		    
	   /**
	    * Current job, or 0 when idle; setJob writes it under the thread's lock, and run clears it
	    * after the job finishes.
	    */
	   private int job=0; 

	   /**
	    * The thread starts itself, so constructing it is enough for it to begin waiting for jobs.
	    */
	   public MainThread() {
		   super();
	       start();
	   }
	   /**
	    * Locks both this thread and the GlavniFrame instance. A pending or running job makes it
	    * throw the localized busy message instead of queueing; notify wakes getJob early.
	    */
	   public synchronized void setJob(int j) throws Exception{
		   synchronized (GlavniFrame.getInstance()) {
			   if ((job!=0)) {
			        throw new Exception(LanguageStrings.getProgramIsBusy());
			   }
  	   	   job=j;
  	   	   notify();      	   
		 }
	   }

	  /**
	   * Waits in 100 ms steps until a job is set, and notify from setJob ends a wait sooner. The
	   * lock is released during each wait, which lets setJob get in.
	   */
	  public synchronized int getJob() {
		  while (job==0){
			  try {
				  wait(100);
				  } catch (InterruptedException e) {				  
				  }
		  }			
		  return job;
	  }

	  /**
	   * Loops for the life of the program: wait for a job, run it, show any exception, refresh the
	   * table, then clear job. Because job is cleared only after the refresh, a request made while
	   * a job runs is rejected as busy.
	   */
	  @Override
	  public void run() {
	       while (true) {                        
	    	   // The returned value is not used; the switch reads the field job directly.
	    	   getJob();
	    	    try {
	    	    	switch (job) {	    	    	
	    		    case GENERATE1:generate1();	break;
	    		    case GENERATE2:generate2();	break;
	    		    case GENERATE3:generateRandomArticlesMain();	break;
	    	    	case WRITE_TO_BASE:writeToBase();	break;	    	    	
	    		    case READ_BY_BARCODE:readByBarcode();	break;	    		    	
	    	    	case READ_BY_CODE:readByCode();	break;	    	    	
	    		    case READ_RANGE_BY_BARCODE:readRangeByBarcode();	break;
		    
	    		    case DELETE_ALL:deleteALL();	break;	    		    	
	    		    case DELETE_BY_CODE:deleteByCode();	break;
	    		    case DELETE_BY_BARCODE:deleteByBarCode();	break;
	    		    case PROGRAM:programm();	break;
	    		    case READ_SOLD:readSold();	break;
	    		    case READ_SOLD_NO_DEFINITION:readSoldNoDefinition();	break;	    		    
	    		    case RESET_SOLD:resetSold();	break;	    		    	
	    		    case SAVE_TO_FILE:saveToFile();	break;		    		    		
	    		    case LOAD_FROM_FILE:loadFromFile();	break;	
	    		    case CHANGE_PRICE: changePrice();break;
	    		    case SAVE_PRICE_TO_FILE: savePriceToFile();break;
	    		    case INCREASE_PRICE:increasePrice();break;
	    		    case DECREASE_PRICE:decreasePrice();break;
	    		    case LOAD_FROM_BASE:loadFromBase();break;
	    		    case LOAD_SALE_FROM_BASE:loadSaleFromBase();break;
	    		    case GENERATE13:generate13();	break;
	    		    case GENERATE8:generate8();	break;
	    		    case GENERATE14:generate14();	break;
	    		    
	    		    case PRINT_ARTICLES:printAllArticles();	break;
	    		    case PRINT_SELECTED_ARTICLES:printSelectedArticles();	break;
	    		    case PRINT_ARTICLES_BY_CODE:printArticlesByCode();	break;
	    		    case NEXT_FREE_CODE:getFirstFreeCode();	break;
	    		    
                }
	    	  } catch (Exception e) {
	    		  // Every exception from a job ends up here, so a failed job does not stop the
	    		  // worker loop.
	    		  JOptionPane.showMessageDialog(GlavniFrame.getInstance(),e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE); 	    		  
	    	  }
	    	  pointer.revalidate();
	    	  
	    	  pointer.repaint();
	    	  job=0;	    	  
	       }
	  }
	}

	/**
	 * Refreshes each selected article in place from the register by its code, stopping at the
	 * first row with no element behind it.
	 */
	private void readByCode() throws Exception {
		int[] kk = getSelectedRows();
		PLU plu;
		int nn = kk.length;
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(nn);
		pd.setVisible(true);
		try {
			for (int i = 0; i < nn; i++) {
				int t = kk[i];
				if (t < 0 || t >= PLU.vec.size())
					break;
				plu = (PLU) PLU.vec.elementAt(t);
				plu.readFromCR_Code();
				pd.increaseBar();
			} 
		} finally {
			pd.setVisible(false);
		}
	}
		
	/**
	 * Prints each selected article on the register by code, working from the last selected row to
	 * the first, so articles print in reverse table order.
	 */
	public void printSelectedArticles() throws Exception {
		ProcessingDialog pd=ProcessingDialog.getInstance();
	      pd.setInstanceVisible(true);  
	      try {	    	  
		      int[] k=getSelectedRows();
		      int nn=k.length; 
		      if (nn<=0) return;
		      // Same extra-row rule as deleteSelectedRows: a selected row at PLU.vec.size() is not
		      // printed.
		      if(k[k.length-1] == PLU.vec.size()) nn--;
		      for (int i=nn-1;i>=0;i--) {		    	  
		    	int t=k[i];
		        if (t<0 || t>=PLU.vec.size()) break;
		        PLU plu = (PLU) PLU.vec.elementAt(t);
		        PLUWrapper.printArticle(plu.getCode());
		      }
	      } finally {
	    	  pd.setInstanceVisible(false);  
	      }
	}
	
	/**
	 * Prints one article by a code the user enters; the limit is 32000, 75000 with PRINTER, or
	 * 12000 with BEST_LC, which wins when both are set. Cancelling returns without printing.
	 */
	public void printArticlesByCode() throws Exception {
		String str = " 1-32000";
		int max = 32000;
		if (GlavniFrame.PRINTER) {
			str = " 1-75000";
			max = 75000;
		}
		if (GlavniFrame.BEST_LC) {
			str = " 1-12000";
			max = 12000;
		}
		str = JOptionPane.showInputDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("ENTER_VALUE_IN_RANGE") + str);
		if (str == null) {return;}
		int kk = 0;
		try {
			kk = Integer.parseInt(str);
		} catch (Exception e1) {
			throw new Exception(LanguageStrings.getInstance().getStringByName("ERROR_VALUE_NOT_CORRECT"));
		}
		if ((kk <= 0) || (kk > max)) { throw new Exception(LanguageStrings.getInstance().getStringByName("ERROR_VALUE_NOT_CORRECT")); }
		PLUWrapper.printArticle(kk);
		
	}
	
	
	/**
	 * Prints all articles, then rolls and cuts the paper, in that order.
	 */
	public void printAllArticles() throws Exception {
		PLUWrapper.printAllArticles();
		FiscalCommands.execCommand(Command.ROLL_PAPER);
		FiscalCommands.cutPaper();
	}
	
	
	/**
	 * Writes all of PLU.vec to a binary file chosen by the user, by default ARTICLES/plu.hcp. The
	 * layout is one header byte 1, one variable-length record per article, then \r\n; loadFromFile
	 * reads exactly this layout, so any change here must be made there too.
	 */
	public void saveToFile() throws Exception{
		File file=new File("ARTICLES","plu.hcp");
		  file.getParentFile().mkdirs();
		  HCPfileChooser fc=new HCPfileChooser("hcp");
		  fc.setCurrentDirectory(file.getParentFile());
		  fc.setSelectedFile(file);
	      fc.addExtension("bin");
	      fc.setAcceptAllFileFilterUsed(true);	      
	      file=fc.saveFile();	   
	      if (file==null) return;
	      if(file.exists()) file.delete();
	      OutputStream out=new FileOutputStream(file);
	      out.write(1);
	      ProcessDialog pd=ProcessDialog.getInstance();
	      pd.setMaximum(PLU.vec.size());
	      pd.setVisible(true);
	      BufferByte arr=new BufferByte();
	      PLU plu;
	      int t;
	      try{	      
		      for (int i = 0; i < PLU.vec.size(); i++) {
		    	 arr.reset();
		    	 plu=(PLU)PLU.vec.elementAt(i);
		    	 String str=plu.getDesc().trim();
		    	 t=str.length();
		    	 // Descriptions are trimmed and cut to 34 characters, the description width
		    	 // loadFromFile expects.
		    	 if (t>34) t=34;
		    	 // Length byte = 16 + description length: 2 bytes of code, 8 of barcode, the
		    	 // description, 1 department byte, 1 unit/tax byte and 4 price bytes. "Milk" gives
		    	 // 20. The count is right only if formatForSend writes one byte per character.
		    	 arr.add(16+t);//+nameLen
		         arr.addShortReversed(plu.getCode());
		    	 arr.addLongReversed(plu.getBarCode());		
		    	 // The description goes in the register's code page, as loadFromFile reads it.
		    	 SysUtil.formatForSend(str.substring(0, t), arr);
		    	 /////////Porez		    		   			 			 		    	 
		    	 arr.add(plu.getOdeljenje());
		    	 // The unit goes to the high nibble and the tax rate to the low one, as readSold
		    	 // and loadFromFile unpack them; unit 3 and tax 5 give 0x35. Values above 15 lose
		    	 // their upper bits.
		    	 t=plu.getJedinicaMere();
		    	 t&=0x0F;
		    	 t<<=4;
		    	 t|=plu.getPoreskaStopa()&0x0F;
		    	 arr.add(t);
		    	 arr.addIntReversed (plu.getCena());		    	
		    	 out.write(arr.getBuffer(),0,arr.getSize());
		    	 pd.increaseBar();		    	 	    	
		      }
		      // The trailing \r\n is shorter than the 16 bytes loadFromFile needs to start a
		      // record, so it is not parsed as one.
		      out.write('\r');
		      out.write('\n');
	      } finally {
	    	 out.close();
	         pd.setVisible(false);
	      }	
	}
	
	/**
	 * Sets the stock of the single selected article. The entry is parsed as a decimal, with a
	 * comma allowed, multiplied by 1000 and truncated, so "2,5" becomes 2500; the value is stored
	 * and then passed on through plu.changeLager.
	 */
	public void changeLager() throws Exception{
		if(getSelectedRowCount()!=1) { throw new Exception(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_SELECT"));}
		int sel = getSelectedRow();
        if (sel < 0 || sel >= PLU.vec.size()) return;
        PLU plu = (PLU) PLU.vec.elementAt(sel);
        				
		String s=JOptionPane.showInputDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_INPUT_LAGER"));
		if( s == null || s.length() <= 0) {return;}
		s = s.replace(',','.');
		double dd=0;
		try{
			dd= Double.parseDouble(s);
		}catch (Exception e) {
			throw new Exception(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_WRONG_LAGER_INPUT"));
		}
		int kk=(int)(dd*1000);
		plu.setLager(kk);
		plu.changeLager();
	}
	
	/**
	 * Adds to the stock of the single selected article with the same ×1000 conversion, so "1.25"
	 * adds 1250.
	 */
	public void addLager() throws Exception{
		if( getSelectedRowCount() != 1 ) {throw new Exception(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_SELECT"));}
		int sel = getSelectedRow();
        if (sel < 0 || sel >= PLU.vec.size()) return;
        PLU plu = (PLU) PLU.vec.elementAt(sel);
        				
		String s = JOptionPane.showInputDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_ADD_LAGER"));
		if( s == null || s.length() <= 0) {return;}
		s = s.replace(',','.');
		double dd = 0;
		try{
			dd= Double.parseDouble(s);
		}catch (Exception e) {
			throw new Exception(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_WRONG_LAGER_INPUT") );
		}
		int kk=(int)(dd*1000);
		// plu.addLager receives only the increment; the local stock is then raised by the same
		// amount.
		plu.addLager(kk);
		plu.setLager(plu.getLager() + kk);
	}

	/**
	 * Delegates to PLU's database methods; this one and the two loaders below run on MainThread.
	 */
	public void writeToBase() throws Exception {
		   PLU.writeAllToBase();			
	}



	public void loadFromBase() throws Exception {
		   PLU.loadFromBase();
	}
	
	
	public void loadSaleFromBase() throws Exception {
		   PLU.loadSaleFromBase();
	}
	


	
	/**
	 * Replaces PLU.vec with the records of a file written by saveToFile. PLU.vec is emptied only
	 * after a file is chosen, so cancelling keeps the current list.
	 */
	public void loadFromFile() throws Exception{
		   File file=new File("ARTICLES","plu.hcp");

		  HCPfileChooser fc=new HCPfileChooser("hcp");
		  fc.setCurrentDirectory(file.getParentFile());
		  fc.setSelectedFile(file);
	      fc.addExtension("bin");
	      fc.setAcceptAllFileFilterUsed(true);	      	  
	      file=fc.openFile();	   
	      if (file==null) return;
	      PLU.vec.removeAllElements();

	      int minSize=16;
	      int descSize=34;
	      
	      InputStream in=new FileInputStream(file);	      
	      // Skips the header byte that saveToFile writes first.
	      in.read();
	      BufferByte arr=new BufferByte();
	      int pos=1;
	      try{
	    	  Thread.sleep(5);
	      } catch (Exception ex) {} 
		    
		  ProcessingDialog pd= ProcessingDialog.getInstance();
		  pd.setInstanceVisible(true);
		 
	    	try{	      
		      // Reads while at least 16 bytes remain, the size of a record with an empty
		      // description; this also stops before the \r\n trailer.
		      while (in.available()>=minSize){
		    	 
		    	 arr.reset();
		    	 pos=in.read();
		    	 if(pos<0) throw new Exception ("read data - error");
		    	 // offset = 50 - record length = 34 - description length, so field positions shift
		    	 // left by the number of missing description bytes. For "Milk" (length 20, offset
		    	 // 30) the department is at 14, the unit/tax byte at 15 and the price at 16.
		    	 int offset= descSize+minSize-pos;//16+34
		    	 int r=in.read(arr.getBuffer(),0,pos);
		    	 arr.setPosition(pos);		    		    	 		      
		    	 // A short read of the record body is reported as an error instead of producing a
		    	 // truncated article.
		    	 if(r!=pos) throw new Exception ("read data lenght - error");
		    	 PLU plu=new PLU();
		    	 plu.setCode(arr.getShort(0)&0xFFFF);
		    	 plu.setBarCode(arr.getLong(2));
		    	 byte[] bb=new byte[descSize];
		    	 // Copies the description bytes that are present into a 34-byte array; the rest
		    	 // stay zero.
		    	 System.arraycopy(arr.getBuffer(),10,bb,0,bb.length-offset);
		    	 plu.setDesc(SysUtil.formatForReceive(bb));
		    	 ///Porez 
		    	 byte  poreskaStopa=0;
		         int  jedinicaMere=0;
		         byte  odeljenje=0;
		         
		         jedinicaMere|=((byte)arr.getValueAt(45-offset)&0xF0)>>4;
		         poreskaStopa|=(byte)arr.getValueAt(45-offset)&0x0F;
		         
		         odeljenje|=(byte)arr.getValueAt(44-offset);		         
		         plu.setPoreskaStopa(poreskaStopa);
			     plu.setJedinicaMere(jedinicaMere);
			     plu.setOdeljenje(odeljenje);			     
			     
		    	 plu.setCena(arr.getInt(46-offset));
		    	 PLU.vec.add(plu);
		    	 revalidate();
		         repaint();		    	 
		      }
	    	}finally {
		    	 in.close();
		    	 pd.setInstanceVisible(false);
		     }		    	 
	}
	
	
	/**
	 * Writes the code and stock of each selected row to a file, by default ARTICLES/lager.hcp. The
	 * layout is header bytes 3 and 11, six bytes per article (2 for code, 4 for stock), then \r\n;
	 * writing stops at the first row with no element behind it.
	 */
	public void saveLagerToFile() throws Exception{
		File file=new File("ARTICLES","lager.hcp");
		file.getParentFile().mkdirs();
		HCPfileChooser fc=new HCPfileChooser("hcp");
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);
	    fc.setAcceptAllFileFilterUsed(true);	      
	  
	    file=fc.saveFile();	   
	    if (file==null) return;
	    if(file.exists()) file.delete();	      
	    OutputStream out=new FileOutputStream(file);
	    out.write(3);
	    out.write(11);

		int[] kk = getSelectedRows();
		int nn = kk.length;
		PLU plu;		
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(nn);
		pd.setVisible(true);
		BufferByte arr=new BufferByte(6,2);
		try {
			for (int i = 0; i < nn; i++) {				
				arr.reset();
				if (kk[i] < 0 || kk[i] >= PLU.vec.size()) break;
				plu = (PLU) PLU.vec.elementAt(kk[i]);
				arr.addShortReversed(plu.getCode());
				arr.addIntReversed(plu.getLager());				
				out.write(arr.getBuffer(),0,arr.getSize());
				pd.increaseBar();
			}
			;
			out.write('\r');
			out.write('\n');
		} finally {
			out.close();
			pd.setVisible(false);
		}
	}
	
	/**
	 * Writes the prices of the selected rows to a file, by default ARTICLES/price.hcp. With
	 * GlavniFrame.BEST_LC the header is 3, 11 and each record is a 6-byte barcode plus a 4-byte
	 * price; otherwise the header is 2, 11 and each record is a 2-byte code plus a 4-byte price.
	 */
	public void savePriceToFile() throws Exception{
		File file=new File("ARTICLES","price.hcp");
		file.getParentFile().mkdirs();
		HCPfileChooser fc=new HCPfileChooser("hcp");
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);
	    fc.setAcceptAllFileFilterUsed(true);	
	  
	    file=fc.saveFile();	   
	    if (file==null) return;
	    if(file.exists()) file.delete();	
	    OutputStream out=new FileOutputStream(file);
	    if (GlavniFrame.BEST_LC) {
	    	out.write(3);
	    } else {
	    	out.write(2);
	    }

	    out.write(11);

		int[] kk = getSelectedRows();
		int nn = kk.length;
		PLU plu;		
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(nn);
		pd.setVisible(true);
		BufferByte arr=new BufferByte(10,2);
		try {
			for (int i = 0; i < nn; i++) {
				arr.reset();
				if (kk[i] < 0 || kk[i] >= PLU.vec.size()) break;
				plu = (PLU) PLU.vec.elementAt(kk[i]);
				if (GlavniFrame.BEST_LC) {
					arr.addSixBytesReversed(plu.getBarCode());	
				} else {
					arr.addShortReversed(plu.getCode());
				}
				arr.addIntReversed(plu.getCena());
				out.write(arr.getBuffer(),0,arr.getSize());
				pd.increaseBar();
			}
			;
			out.write('\r');
			out.write('\n');
		} finally {
			out.close();
			pd.setVisible(false);
		}
	}
	
    /**
     * Divides each selected price by 100 in memory, truncating, so 12345 becomes 123; no frame is
     * sent to the register.
     */
    public void decreasePrice(){
    	int[] kk=getSelectedRows();
        int nn=kk.length;	    
	    PLU plu;
	    int i=0;
	    ProcessDialog pd=ProcessDialog.getInstance();
	    pd.setMaximum(nn);
	    pd.setVisible(true);
	    try{
	  	  while (i < nn){
		  		if (kk[i]<0 || kk[i]>=PLU.vec.size()) break;
		  		plu=(PLU)PLU.vec.elementAt(kk[i]);
		  		plu.setCena((int)(plu.getCena()*0.01));
		  		i++;
		  		pd.increaseBar();
	  	  }
	    } finally {
	    	pd.setVisible(false);
	    }
  }
	
	
    /**
     * Multiplies each selected price by 100 in memory, so 123 becomes 12300; no frame is sent.
     * Both price scalings stop at the first row with no element behind it.
     */
    public void increasePrice(){
    	int[] kk=getSelectedRows();
        int nn=kk.length;	    
	    PLU plu;
	    int i=0;
	    
	    ProcessDialog pd=ProcessDialog.getInstance();
	    pd.setMaximum(nn);
	    pd.setVisible(true);
	    try{
	  	  while (i < nn){
		  		if (kk[i]<0 || kk[i]>=PLU.vec.size()) break;
		  		plu=(PLU)PLU.vec.elementAt(kk[i]);
		  		plu.setCena(plu.getCena()*100);
		  		i++;
		  		pd.increaseBar();
	  	  }
	    } finally {
	    	pd.setVisible(false);
	    }
  }
	

		
		/**
		 * Gives the table's tooltip the colour from HCPColors.getColorM4st.
		 */
		@Override
		public JToolTip createToolTip() {
	       JToolTip  tip=new JToolTip() {};
	       tip.setBackground(HCPColors.getColorM4st());
	       return tip;
	    } 	
		
	/**
	 * Asks the register for a free code with command 19 and a zero argument, then shows the
	 * integer at the start of the reply.
	 */
	protected void getFirstFreeCode() throws Exception {
		int c = 19;
		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(c);
		instance.addInt(0);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
		port.receiveFrame(instance);
		int e = instance.getArray()[0] & 0xFF;
		if (c != instance.getCmd() && e != 0) {
			CommandsErrors.instanceMain.setError(e);
		}
		JOptionPane.showMessageDialog(GlavniFrame.getInstance(), new StringBuilder("CODE: ").append(instance.getInt(0)).toString(),"OK", JOptionPane.INFORMATION_MESSAGE);
	}	
	
}
