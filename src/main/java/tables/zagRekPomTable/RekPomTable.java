/*
 * Lists the Header_Advertisement slots in a single-selection table and drives the line editor held
 * in ReklamaPanel.t. Column 1 shows each slot's flag from the static RekPomTableModel.arrBool. A
 * left-button press first saves the editor's current text under the slot still held in
 * ZagRekTableModel.currentRow. The release that follows switches currentRow to the selected slot
 * and reloads the editor text from Header_Advertisement. A right click or Ctrl+Space flips a
 * slot's flag instead of switching to it, and every change ends with an explicit revalidate and
 * repaint because the model fires no events.
 */
package tables.zagRekPomTable;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.rightPanels.ReklamaPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;

import objects.Header_Advertisement;
import objects.lang.LanguageStrings;

import tables.zagRekTable.TableZagRek;
import tables.zagRekTable.ZagRekCellEditor;
import tables.zagRekTable.ZagRekTableModel;

public class RekPomTable extends JTable implements MouseListener {
    
    public RekPomTable(){
        this.addMouseListener(this);
        setModel(new RekPomTableModel());
        setFont(new Font (GlavniFrame.font.getName(),GlavniFrame.font.getStyle(),GlavniFrame.font.getSize()));
        setBorder(new SoftBevelBorder(0));
        setRowHeight(16);
        setSelectionBackground(HCPColors.getColorM4st());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 1 has class Boolean, so JTable draws it as a check box; capping it at 40 pixels
        // leaves the rest of the width to the slot names.
        getColumnModel().getColumn(1).setMaxWidth(40);
        setToolTipText(new StringBuilder("<html>CTRL_DOWN + SPACE =<i> ").append(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_TABLE_TOOLTIP")).append("</i>")
                       .append("<br>").append("RIGHT_CLICK  = <i> ").append(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_TABLE_TOOLTIP")).append("</i>").append("<br>").append("</html>").toString());
        InputMap mapIn=getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,KeyEvent.CTRL_DOWN_MASK),"s");
        
        ActionMap actMap=getActionMap();
        actMap.put("s",new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                int row = getSelectedRow();
                // The bound is checked against arrBool, not the row count; with nothing selected
                // getSelectedRow gives -1 and the key does nothing.
                if (row < 0 || row >= RekPomTableModel.arrBool.length)
                    return;
                // Flips the flag in the shared array directly, without going through the model's
                // setValueAt.
                RekPomTableModel.arrBool[row] = !RekPomTableModel.arrBool[row];
                revalidate();
                repaint(); 
            }                
        });
    }
    
    
    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
        // Press comes before release, so this writes the editor text under the old currentRow
        // before mouseReleased switches it. If no row is being edited, t is -1 and
        // ZagRekTableModel.setValueAt ignores a negative row.
        int t=ReklamaPanel.t.getEditingRow();
        // The editor value is the text field itself, not a String, and zce is the editor of the
        // most recently built TableZagRek.
        Object s=TableZagRek.zce.getCellEditorValue();
        
        ReklamaPanel.t.getModel().setValueAt(s,t,0);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        int row=getSelectedRow();
        if(e.getButton() == MouseEvent.BUTTON3) {
            // The row comes from the y coordinate and the fixed 16-pixel row height rather than
            // from the selection, so y=40 gives row 2.
            int t=e.getY()/getRowHeight();
            
            if (t >= 0 && t < RekPomTableModel.arrBool.length)
                RekPomTableModel.arrBool[t] = !RekPomTableModel.arrBool[t];
            
            revalidate();
            repaint();
            return;
        } else { // u editme
            ZagRekTableModel.currentRow=row;
            
            // If the editor table is already editing, ZagRekCellEditor.stopCellEditing returns
            // false, so editCellAt gives up and the old editing row stays. The text below is then
            // loaded for that row, for example slot 3 with editing row 4 reads
            // Header_Advertisement (3, 4).
            ReklamaPanel.t.editCellAt(0,0);
            
            ((ZagRekCellEditor)ReklamaPanel.t.getCellEditor()).ds.setText(Header_Advertisement.getInstance().getStringValue(row, ReklamaPanel.t.getEditingRow()));
            ReklamaPanel.t.revalidate();
            ReklamaPanel.t.repaint();
            
        } 
   
    } 

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}
    
    @Override
    public JToolTip createToolTip(){
        JToolTip tip = new JToolTip() {};
        tip.setBackground(HCPColors.getColorM4st());        
        return tip;
    }
}
