/*
 * Starts the application by applying Swing defaults and a look and feel, loading or creating the
 * settings file, asking for a language and a cash register when the settings lack them, and then
 * building the main window. The order matters, because UIManager values and decoration flags only
 * affect components created afterwards, and LanguageStrings.readAll runs only after the language
 * check.
 */
package galbeRo;

import com.talveRio.LipstikLookAndFeel;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.LanguageChooserDialog;
import gui.RegisterChooserDialog;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import objects.Settings;
import objects.lang.LanguageStrings;

import util.XML.XmlExecuter;

public class Glavna
{
    public static final LookAndFeel lipstikLnF = new LipstikLookAndFeel();
    
    public static void main(String[] args)
    {
        // These UIManager keys are set before any window exists, so every internal frame, table
        // header and combo box created later picks up this font and these title colours.
        UIManager.put("InternalFrame.titleFont", GlavniFrame.font);
        UIManager.put("InternalFrame.activeTitleBackground", HCPColors.getColorM1st());
        UIManager.put("InternalFrame.inactiveTitleBackground", HCPColors.getColorM2st());
        UIManager.put("TableHeader.font", GlavniFrame.font);
        UIManager.put("ComboBox.font", GlavniFrame.font);
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        // Set the Look and Feel
        try
        {
            // If the look and feel cannot be installed, the exception is dropped and Swing keeps
            // its default look and feel.
            UIManager.setLookAndFeel(lipstikLnF);
        }
        catch (Exception exc)
        {
        }
        //xml load settings        
        try
        {
            Settings settings = Settings.getInstance();
            // The path is relative, so the properties folder is resolved against the working
            // directory, and mkdirs creates it when it is absent.
            File file = new File("properties","settings.xml");
            file.getParentFile().mkdirs();
            // On first run the current Settings values are written out as the new file; otherwise
            // the file's values are read into the same singleton. Any failure is swallowed and
            // Settings keeps what it held.
            if(!file.exists())
                XmlExecuter.getInstance().write(settings,file.getPath());
            else
                XmlExecuter.getInstance().read(settings,file.getPath());
        }
        catch (Exception exc) {}

        // A language counts as missing when it is null, empty or the literal text null in any
        // case; the cash check below uses the same three cases.
        if(Settings.getInstance().getLanguage()==null||
            Settings.getInstance().getLanguage().equalsIgnoreCase("null")||
            Settings.getInstance().getLanguage().length()<=0)
        {
            LanguageChooserDialog lcd = new LanguageChooserDialog();
            lcd.setVisible(true);
        }
        LanguageStrings.getInstance().readAll();        
        if(Settings.getInstance().getCash()==null||
            Settings.getInstance().getCash().equalsIgnoreCase("null")||
            Settings.getInstance().getCash().length()<=0)
        {
            RegisterChooserDialog rcd = new RegisterChooserDialog();
            rcd.setVisible(true);
        }
        //kreiramo glavni ekran od aplikacije
        GlavniFrame.getInstance().init();
    }
}
