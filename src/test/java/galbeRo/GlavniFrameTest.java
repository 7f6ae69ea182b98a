package galbeRo;

import static org.junit.Assert.assertEquals;

import gui.GlavniFrame;
import gui.rightPanels.RightPanel;
import gui.rightPanels.RightPanelListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rig.Rig;

public class GlavniFrameTest {

    @Test
    public void initBuildsEveryPanel() {
        GlavniFrame f = Rig.frame("INTEGRA");
        List<String> names = new ArrayList<String>();
        for (Object o : RightPanelListener.vec) names.add(((RightPanel) o).name);
        assertEquals("[Articles, Cashiers, Advertising, Tax rates, Units, Departments, Journal, Server, Tools, "
                + "Settings, GPRS, Fiscalisation, Acme Systems, Exit]", names.toString());
        assertEquals(names.size() + 1, f.leftPanel.getComponentCount());
    }
}
