/*
 * Stand-in for the combo box delegate of the bundled "Lipstik" look and feel: the Metal one.
 */
package com.talveRio.delegate;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class LipstikComboBoxUI extends MetalComboBoxUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new LipstikComboBoxUI();
    }
}
