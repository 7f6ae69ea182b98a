/*
 * Modal form for entering a new article (PLU): name, code, barcode, price, and combo choices for
 * tax rate, unit and department. The constructor builds the form and shows it straight away, so
 * constructing the dialog blocks until it is hidden. OK checks the fields in order, converts them
 * into a PLU and appends it to the static PLU.vec list. Any rejected field returns early and
 * leaves the dialog open. Cancel and Escape just hide it.
 */
package gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import objects.FiscallObjects;
import objects.PLU;
import objects.RemoteBases;
import objects.lang.LanguageStrings;

import tables.articlesTable.ArticleTableComboCellModel;
import tables.articlesTable.ArticleTableTxtCellModel;

public class NewArticleDialog extends JDialog implements ActionListener{

	private JPanel mainPanel;
	
	private HCPGreyButton okButton, cancelButton;
	
	private JTextField tfName, tfCode, tfBarcode, tfPrice;
	
	private JComboBox vat, measure, department;
	
	public RemoteBases base = null;
	
	public NewArticleDialog(){
		
		this.setTitle("PLU");
		
		mainPanel = new JPanel(new GridLayout(8, 2, 5,5));
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(mainPanel);
		
		mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_1"), SwingConstants.RIGHT));
		tfName = new ArticleTableTxtCellModel(1, 34);
		mainPanel.add(tfName);

		mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_2"), SwingConstants.RIGHT));
		tfCode = new ArticleTableTxtCellModel(2, 5);
		mainPanel.add(tfCode);

		mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_3"), SwingConstants.RIGHT));
		tfBarcode = new ArticleTableTxtCellModel(3, 19);
		mainPanel.add(tfBarcode);

		mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_4"), SwingConstants.RIGHT));
		tfPrice = new ArticleTableTxtCellModel(4, 11);
		mainPanel.add(tfPrice);
		
		mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_5"), SwingConstants.RIGHT));
		vat = new ArticleTableComboCellModel(FiscallObjects.poreskeStope);
		mainPanel.add(vat);
		
		mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_6"), SwingConstants.RIGHT));
		measure = new ArticleTableComboCellModel(FiscallObjects.jediniceMere);
		mainPanel.add(measure);
		
		mainPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_7"), SwingConstants.RIGHT));
		department = new ArticleTableComboCellModel(FiscallObjects.odeljenja);
		mainPanel.add(department);
		
		// An 8x2 grid at 300x200 gives each label/field row about 25 pixels.
		mainPanel.setPreferredSize(new Dimension(300, 200));
		
		okButton = new HCPGreyButton("Ok");
		okButton.addActionListener(this);
		mainPanel.add(okButton);

		cancelButton = new HCPGreyButton("Cancel");
		cancelButton.addActionListener(this);
		mainPanel.add(cancelButton);
		
		// Escape closes the dialog
		InputMap mapIn = mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    // Escape works while focus is anywhere inside the panel, because the binding uses
	    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT.
	    mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "e");

	    ActionMap actMap = mainPanel.getActionMap();
	    actMap.put("e", new AbstractAction(){

		@Override
		public void actionPerformed(ActionEvent arg0) {
			setVisible(false);
		}

        });

		pack();

		setResizable(false);
		setModal(true);
		setLocationRelativeTo(GlavniFrame.getInstance());  
		getRootPane().setDefaultButton(okButton);
		
		// The dialog is modal, so this call does not return until the dialog is hidden.
		this.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton){
			PLU plu = new PLU();
			
			String str = tfName.getText();
			// An empty name rejects the whole entry with a message, and no other field is checked.
			if (str != null && str.length() > 0){
				plu.setDesc(str.trim());
				
				str = tfCode.getText();
				// An empty code stores -1. Otherwise the code must parse to 1..32000, so "0",
				// "40000" and "abc" all show the code error.
				if(str != null && str.length()!= 0){
					int pomi = 0;
					try{
						pomi = Integer.parseInt(str);
					}catch(Exception i){
						// invalid number stays 0 and is rejected below
					}
					if (pomi <= 32000 && pomi > 0){
						plu.setCode(pomi);
					}else{
						JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_CODE_NOT_VALID"), " ERROR", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}else{
					plu.setCode(-1);
				}
				
				str = tfBarcode.getText();
				// An empty barcode stores -1. A non-empty one must parse to a positive long,
				// otherwise the method returns without a message.
				if(str != null && str.length()!= 0){
					long poml = 0;
					try{
						poml = Long.parseLong(str);
					}catch(Exception i){
						// invalid number stays 0 and is rejected below
					}
					
					if (poml > 0){
						plu.setBarCode(poml);
					}else{
						return;
					}
					
				}else{
					plu.setBarCode(-1);
				}
				
				// price is entered with a decimal point and stored without it
				str = tfPrice.getText();
				// "12.5" and "12,50" become "1250"; with no point "12" becomes "1200".
				int iop = str.indexOf('.');
				if (iop < 0) iop = str.indexOf(',');
				String s1 = "";
				String s2 = "";
				if (iop >= 0){
					s1 = str.substring(0, iop);
				}else{
					str = str + "00";
				}
				// With no separator, iop is -1, so this takes the whole padded text: "7" becomes
				// "700". With a separator, "3.5" splits into "3" and "5", the "5" is padded to
				// "50", and the result is "350".
				s2 = str.substring(iop + 1, str.length());
				if (iop >= 0) while (s2.length() < 2) s2 += '0';
				str = s1 + s2;
				
				int pom = 0;
				try{
					pom = Integer.parseInt(str);
				}catch(Exception i){
					// invalid number stays 0 and is rejected below
				}
				// Zero, negative and unparsable results are rejected with a message. Empty text
				// becomes "00", which parses to 0 and is rejected.
				if( pom > 0){
					plu.setCena(pom);
				}else{
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_PRICE_NOT_VALID"), " ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				str = vat.getSelectedItem().toString();
				byte pomb = 0;
				// The tax rate index is found by case-insensitive match of the description among
				// the first nine entries. No match leaves 0, and the index is masked to its low
				// four bits.
				for (int i = 0; i < 9; i++){
					if (FiscallObjects.poreskeStope[i].opis.equalsIgnoreCase(str)){
						pomb = (byte) (i & 0x0F);
						break;
					}
				}
				plu.setPoreskaStopa(pomb);
				
				str = measure.getSelectedItem().toString();
				pomb = 0;
				// The unit is matched by name across the whole list. No match stores 0.
				for (int i = 0; i < FiscallObjects.jediniceMere.length; i++){
					if (FiscallObjects.jediniceMere[i].equalsIgnoreCase(str)){
						pomb = (byte) (i & 0x0F);
						break;
					}
				}
				plu.setJedinicaMere(pomb);
				
				str = department.getSelectedItem().toString();
				pomb = 0;
				for (int i = 0; i < FiscallObjects.odeljenja.length; i++){
					// The department is matched by reference to the selected object, not by its
					// text.
					if (FiscallObjects.odeljenja[i] == department.getSelectedItem()){
						pomb = (byte) (i);
						break;
					}
				}
				plu.setOdeljenje(pomb);
				
				// The new article is appended to the shared static list, and only then is the
				// dialog hidden.
				PLU.vec.add(plu);
				
				this.setVisible(false);
			}else{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_DESC_IS_EMPTY"), " ERROR", JOptionPane.ERROR_MESSAGE);
			}
		}else{
			// Any source other than OK, which here is Cancel, hides the dialog without saving.
			this.setVisible(false);
		}
	}

}
