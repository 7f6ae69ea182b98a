/*
 * Wraps GridBagLayout so one call places a component: the constructor installs the layout on the
 * given panel, and each newConstraints call builds a fresh GridBagConstraints for grid cell, span,
 * weights, fill and anchor and registers it for the component. The component still has to be added
 * to the panel separately.
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class HCPGridBagLayout extends GridBagLayout{

    /**
     * Holds only the last built constraints; GridBagLayout stores its own copy on setConstraints,
     * so reusing this field for the next component does not alter earlier ones.
     */
    private GridBagConstraints constraints;
    private JPanel pane;

    public HCPGridBagLayout(JPanel pane){
        this.pane=pane;
        this.pane.setLayout(this);
    }

    public void newConstraints(JComponent comp,int gridx,int gridy,
                               int gridwidth,int gridheight,int weightx,int weighty,
                               int fill,int anchor){
        buildConstraints(gridx,gridy,gridwidth,gridheight,weightx,weighty);
        constraints.fill=fill;
        constraints.anchor=anchor;
        super.setConstraints(comp,constraints); // apply constraints to the component
    }

    /**
     * Same as above with fill BOTH and anchor CENTER as defaults.
     */
    public void newConstraints(JComponent comp,int gridx,int gridy,
                               int gridwidth,int gridheight,int weightx,int weighty){
        buildConstraints(gridx,gridy,gridwidth,gridheight,weightx,weighty);
        constraints.fill=GridBagConstraints.BOTH;
        constraints.anchor=GridBagConstraints.CENTER;
        super.setConstraints(comp,constraints); // apply constraints to the component
    }

    private void buildConstraints(int gx,int gy,int gw,int gh,int wx,int wy){

        constraints=new GridBagConstraints(); // create constrains
        constraints.gridx=gx;
        constraints.gridy=gy;
        constraints.gridwidth=gw;
        constraints.gridheight=gh;
        // Weights arrive as ints, so only whole-number weights can be given.
        constraints.weightx=wx;
        constraints.weighty=wy;
    }
}
