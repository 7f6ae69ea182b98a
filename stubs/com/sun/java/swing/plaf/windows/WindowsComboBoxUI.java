/*
 * Stand-in for the Windows look and feel's combo box UI, which only Windows JDKs have.
 * On other systems no look and feel hands it out; it is here so HCPClockComboBox compiles.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class WindowsComboBoxUI extends BasicComboBoxUI
{
}
