/*
 * Stand-in for the bundled "Lipstik" look and feel, which no registry serves.
 * A plain Metal look and feel that names itself Lipstik and hands out its combo box UI.
 */
package com.talveRio;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class LipstikLookAndFeel extends MetalLookAndFeel
{
    public String getName()
    {
        return "Lipstik";
    }

    public String getID()
    {
        return "Lipstik";
    }

    public String getDescription()
    {
        return "Stand-in for the Lipstik look and feel, on Metal";
    }

    protected void initClassDefaults(UIDefaults table)
    {
        super.initClassDefaults(table);
        table.put("ComboBoxUI", "com.talveRio.delegate.LipstikComboBoxUI");
    }
}
