/*
 * Edits the 11 lines of the Header_Advertisement entry chosen by ZagRekTableModel.currentRow, with
 * text in column 0 and a flag in column 1. Column 0 uses one ZagRekCellEditor whose single text
 * field serves every row. Each move (Tab, Enter, Down, Up or left click) first writes the field's
 * text back for the row being edited, then loads the target row's text into the same field and
 * makes that row the editing row. A right click or Ctrl+Space flips a line's flag in
 * Header_Advertisement.
 */
package tables.zagRekTable;

import gui.GlavniFrame;
import gui.HCPColors;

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
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import objects.Header_Advertisement;
import objects.lang.LanguageStrings;

/**
 * 
 * 
 * Glavna tabela u panelima podesavanja postavki fiskalne kase
 * Koristi se u reklamnoj i zaglavljinoj poruci.
 *
 */

public class TableZagRek extends JTable implements MouseListener  {

    /**
     * Static, so it holds the editor of the most recently built table; every constructor call
     * replaces it, and RekPomTable reaches the editor through it.
     */
    public static ZagRekCellEditor zce;
    /**
     * Matches the 11 rows of ZagRekTableModel; wrap-around and mapping a click to a row both rely
     * on it.
     */
    private static final int ROW_NUM=11;
    boolean header;
    
    public TableZagRek(boolean head){
        
        header=head;
        addMouseListener(this);
        setFont(new Font (GlavniFrame.font.getName(),GlavniFrame.font.getStyle(),GlavniFrame.font.getSize()+7));
        setBorder(new SoftBevelBorder(0));
        setRowHeight(25);
        setShowHorizontalLines(false);
        setSelectionBackground(HCPColors.getColorM4st());
        setModel(new ZagRekTableModel(this));
        TableColumnModel columnm=getColumnModel();
        
        TableColumn cl=columnm.getColumn(0);
        cl.setCellEditor(zce=new ZagRekCellEditor());
        
        columnm.getColumn(1).setMaxWidth(40);
        setToolTipText(new StringBuilder("<html>ALT_DOWN + C = <i>").append(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_TABLE_TOOLTIP_0")).append("</i>").append("<br>")
                       .append("CTRL_DOWN + SPACE =<i> ").append(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_TABLE_TOOLTIP_1")).append("</i>").append("<br>")
                       .append("RIGHT_CLICK  = <i>").append(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_TABLE_TOOLTIP_1")).append("</i>").append("<br>")
                       .append("</html>").toString());
        InputMap mapIn=getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Tab, Enter and Down all go to the next row, and Up goes to the previous one.
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0),"t");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"t");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0),"t");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0),"u");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,KeyEvent.CTRL_DOWN_MASK),"s");
        
        ActionMap actMap=getActionMap();
        actMap.put("t",new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                setNextRow();
            }                
        });
        actMap.put("u",new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                setPreviousRow();
            }                
        });
        
        
        actMap.put("s",new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                
                int row = getSelectedRow();
                if (row < 0 || row > TableZagRek.ROW_NUM)
                return;
                // Flips the flag of the selected line of the current entry straight in
                // Header_Advertisement, bypassing the model, which is why the repaint follows by
                // hand.
                Header_Advertisement.getInstance().setBooleanValue(ZagRekTableModel.currentRow, row, !Header_Advertisement.getInstance().getBooleanValue(ZagRekTableModel.currentRow, row));
                revalidate();
                repaint(); 
            }                
        });       
    }
  
    public void setPreviousRow(){
        // With no row being edited, t is -1: the model ignores the save for a negative row, and
        // t-- gives -2, which wraps to row 10.
        int t=getEditingRow();
        Object s=zce.getCellEditorValue();
        // Saves the field's text under the old row before the field is refilled; without this the
        // edit would be overwritten and lost.
        getModel().setValueAt(s,t,0);
        
        t--;
        if(t<0){     // wrap around to the last row
            t=ROW_NUM-1;
        }
        
        // Loads the new row's text into the same shared field, then moves the selection and the
        // editing row there without calling editCellAt.
        s=getModel().getValueAt(t,0);
        zce.setValue((String)s);
        clearSelection();
        changeSelection(t,0,false,false);
        setEditingRow(t);
    }
     
    public void setNextRow(){
        int t=getEditingRow();
        Object s=zce.getCellEditorValue();
        getModel().setValueAt(s,t,0);
        
        t++;
        // From row 10, t becomes 11, which equals ROW_NUM and wraps to 0. From -1 (nothing
        // edited), t goes straight to 0.
        if(t==ROW_NUM){     // wrap around to the first row
            t=0;
        }
        
        s=getModel().getValueAt(t,0);
        zce.setValue((String)s);
        clearSelection();
        changeSelection(t,0,false,false);
        setEditingRow(t);
    }
    
    @Override
    public void mouseClicked(MouseEvent e) { 
        // Row height is taken as a share of the whole table height, not getRowHeight. A height of
        // 275 gives 25, so y=60 falls in row 2; a y past the last full row gives 11 or more and is
        // dropped.
        int rowHeight=getHeight()/ROW_NUM;
        if(e.getButton() == MouseEvent.BUTTON1){
            int t=getEditingRow();
            Object s=zce.getCellEditorValue();
            // Saves the current edit before the target row is known, so even a click below the
            // rows keeps the typed text.
            getModel().setValueAt(s,t,0);
            
            t=e.getY()/rowHeight;
            
            if (t>=ROW_NUM || t<0)
                return;
            
            s=getModel().getValueAt(t,0);
            zce.setValue((String)s);
            clearSelection();
            changeSelection(t,0,false,false);
            setEditingRow(t);
            // Moves keyboard focus into the text field so typing goes straight into the newly
            // chosen line.
            zce.ds.grabFocus();
        }
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {}
    
    @Override
    public void mouseExited(MouseEvent e) {}
    
    @Override
    public void mousePressed(MouseEvent e) {}
    
    @Override
    public void mouseReleased(MouseEvent e) {
        int rowHeight=getHeight()/ROW_NUM;
        if(e.getButton() == MouseEvent.BUTTON3) {
            // Uses the same height-based mapping as mouseClicked and flips that line's flag for
            // the current entry.
            int t=e.getY()/rowHeight;
            
            if (t>=ROW_NUM || t<0)
                return;
            Header_Advertisement.getInstance().setBooleanValue(ZagRekTableModel.currentRow, t, !Header_Advertisement.getInstance().getBooleanValue(ZagRekTableModel.currentRow, t));
            revalidate();
            repaint(); 
        } 
    } 
    
    @Override
    public JToolTip createToolTip(){
        JToolTip tip = new JToolTip() {};
        tip.setBackground(HCPColors.getColorM4st());        
        return tip;
    }
}
