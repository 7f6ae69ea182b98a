/*
 * Main application window, kept as a single lazily created instance. The constructor lays out a
 * left column with a collapse button and a card-layout area in a scroll pane, and binds F1 to the
 * About dialog. init() must run after that: it sets the cash-type flags from Settings, builds the
 * right-hand panels, restores the saved window bounds and shows the frame. appExit(), reached from
 * the window close button, asks for confirmation, saves bounds and state to
 * properties/settings.xml and ends the JVM.
 */
package gui;

import gui.rightPanels.ArtikliPanel;
import gui.rightPanels.DMPanel;
import gui.rightPanels.FiscalDataPanel;
import gui.rightPanels.FiskalizacijaPanel;
import gui.rightPanels.GPRSPanel;
import gui.rightPanels.HCPPanel;
import gui.rightPanels.HCPServerPanel;
import gui.rightPanels.JMerePanel;
import gui.rightPanels.JournalPanel;
import gui.rightPanels.KasiriPanel;
import gui.rightPanels.OdeljenjaPanel;
import gui.rightPanels.PoreskeStopePanel;
import gui.rightPanels.ReklamaPanel;
import gui.rightPanels.RightPanel;
import gui.rightPanels.RightPanelListener;
import gui.rightPanels.SettingsPanel;
import gui.rightPanels.TestProdajePanel;
import gui.rightPanels.TestProdajePanelSERTIFICATE;
import gui.rightPanels.ToolsPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import objects.Settings;
import objects.lang.LanguageStrings;

import util.SysUtil;
import util.XML.XmlExecuter;

public final class GlavniFrame extends JFrame implements WindowListener
{
	public static final String version        = "ver. 2.02";
      
  /**
   * Compile-time switches; with false the guarded panels in init() are never built.
   */
  public static final boolean HCP           = false;  
	public static final boolean SERTIFICATE   = false;
	public static final boolean TEST_PRODAJE  = false;
 
  /**
   * Cash-type flags, all false until init() compares Settings.getCash() against each name.
   */
  public static boolean BEST_LC             = false;
  public static boolean PRINTER             = false;
  public static boolean BEST								= false;
  public static boolean INTEGRA							= false;



	public JPanel rightPane;
	public JPanel leftPanel;
	public JPanel mainPanel;
	public CardLayout cLayout;
	private JScrollPane scr;
	
  public SettingsPanel setPane;
  public HCPServerPanel hcpServerPanel;
	public ArtikliPanel articlePanel;
	public GPRSPanel GPRSPane;
	public ToolsPanel toolsPanel;

    private final JButton hideAll;

	/**
	 * Loaded from a path relative to the working directory when the class is loaded; it is used as
	 * the tiled background of the left column.
	 */
	public static final Image tile = new ImageIcon("images/tile.jpg").getImage();
	
	public static Font font = new Font("SansSerif",Font.PLAIN,10);
	
	private static final String mainTitle     = "Example Company";
	
	private static GlavniFrame instance = null;
	
	/**
	 * The first call runs the constructor; it does not call init(), which the caller must invoke
	 * once to fill and show the frame.
	 */
	public static GlavniFrame getInstance()
	{	
		if(instance == null)	
		instance = new GlavniFrame();
			
		return instance;
	}
	
	private GlavniFrame()
	{
		
		
		// Closing is routed through windowClosing to appExit, so the frame stays open if the user
		// cancels.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBackground(HCPColors.getColorM2st());
		
		leftPanel = new ImageTiledPanel(tile);
		// Fixed grid of 18 equal rows with a 2px vertical gap; hideAll takes the first row.
		leftPanel.setLayout(new GridLayout(18,1,0,2));
		leftPanel.setBorder(new EmptyBorder(10,10,10,0));
		leftPanel.setBackground(HCPColors.getColorM2st());
		leftPanel.setPreferredSize(new Dimension(150,504));
		leftPanel.setMinimumSize(new Dimension(150,504));
		leftPanel.setIgnoreRepaint(true);
        hideAll = new JButton("<<");
        hideAll.setHorizontalAlignment(SwingConstants.LEFT);
        hideAll.setBackground(HCPColors.getColorM2st());
        hideAll.setForeground(HCPColors.getColorM3st());
        hideAll.setBorder(new MatteBorder(1,1,1,1,HCPColors.getColorM2st()));
        hideAll.setFont(font);
        hideAll.setOpaque(false);
        setFont(font);
        // toggles all left-side panel buttons and collapses/expands the left panel
        hideAll.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
                // Reads setPane, which init() assigns, so a click before init() has built the
                // settings panel fails on a null reference. Its button's visibility stands for the
                // state of all the buttons.
                final boolean visible = setPane.button.isVisible();

                // Every RightPanel in RightPanelListener.vec has its button flipped, so they all
                // show or hide together.
                for (int i = 0; i < RightPanelListener.vec.size(); i++)
                {
                    final HCPArrowPopButton pom = ((RightPanel)RightPanelListener.vec.elementAt(i)).button;
                    pom.setVisible(!visible);
                }

                // The buttons were hidden and are now shown, so the column returns to 150px;
                // otherwise it narrows to 30px, leaving room for the toggle only.
                if(!visible)
                {
                	leftPanel.setPreferredSize(new Dimension(150,500));
                    hideAll.setText("<<");
                }
                else
                {
                    leftPanel.setPreferredSize(new Dimension(30,500));
                    hideAll.setText(">>");
                }
            }
        });

        leftPanel.add(hideAll);
        mainPanel.add(leftPanel,BorderLayout.WEST);

		cLayout = new CardLayout();
		rightPane = new JPanel(cLayout);
		scr = new JScrollPane(rightPane,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mainPanel.add(scr,BorderLayout.CENTER);
					
		setContentPane(mainPanel);	
		
		// WHEN_IN_FOCUSED_WINDOW makes the keys work wherever focus sits inside the frame, not
		// only in the scroll pane.
		final InputMap mapIn = scr.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"1");
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0),"2");
			
		final ActionMap actMap = scr.getActionMap();
		
		actMap.put("1",new AbstractAction()
		{
			@Override
            public void actionPerformed(final ActionEvent e)
			{
				AboutDialog.getInstance().setVisible(true);
			}
		});		
	}
	
	public final void init()
	{
		try
		{		
			// getCash() is compared case-insensitively against four different names, so at most
			// one flag ends up true.
			PRINTER = Settings.getInstance().getCash().equalsIgnoreCase("PRINTER");
			BEST_LC = Settings.getInstance().getCash().equalsIgnoreCase("BEST_LC");
			BEST	= Settings.getInstance().getCash().equalsIgnoreCase("BEST");
			INTEGRA	= Settings.getInstance().getCash().equalsIgnoreCase("INTEGRA");
			
			articlePanel = new ArtikliPanel();				
			new KasiriPanel();
			new ReklamaPanel();
			new PoreskeStopePanel();
			new JMerePanel();
			// In PRINTER mode these three panels are skipped and hcpServerPanel stays null.
			if(!PRINTER) new OdeljenjaPanel();
			if(!PRINTER) new JournalPanel();
			if(!PRINTER) hcpServerPanel = new HCPServerPanel();
			toolsPanel = new ToolsPanel();
                        
			setPane = new SettingsPanel();
			GPRSPane = new GPRSPanel();
			new FiskalizacijaPanel();
			if(HCP) new FiscalDataPanel();
			if(HCP) new DMPanel();
			// Both test-sale panels use the card name "Test sale", so only one is built.
			if(SERTIFICATE) new TestProdajePanelSERTIFICATE(); else if(TEST_PRODAJE) new TestProdajePanel();
			new HCPPanel(); 
			
			// Panel for ending the program, with its title and tooltip taken from the language
			// strings.
			new RightPanel(
					LanguageStrings.getInstance().getStringByName("PROGRAM_END"),
					'X',
					LanguageStrings.getInstance().getStringByName("PROGRAM_END_TOOLTIP"));
		}
		catch(Throwable e)
		{
			
			// Any failure while building panels is only printed; init() goes on to size and show
			// the frame.
			e.printStackTrace();
		}
		
		
		setResizable(true);
		final ImageIcon slika = new ImageIcon("images/hcp.png");
		setIconImage(slika.getImage());			
		
		
		setTitle(mainTitle);
		// Saved position and size; setPreferredSize followed by pack() makes the frame open at the
		// stored dimensions.
		int x = Settings.getInstance().getPosx();
		int y = Settings.getInstance().getPosy();
		setLocation(x,y);
		x = Settings.getInstance().getSizex();
		y = Settings.getInstance().getSizey();
		setPreferredSize(new Dimension(x,y));
		// Simulates a click on the tools panel's button before the frame is shown; toolsPanel must
		// have been built above for this call to work.
		toolsPanel.button.doClick();
		pack();
		setVisible(true);
		// Applied after setVisible and ORed into the current state, so a saved maximized state
		// takes effect on the shown window.
		setExtendedState(getExtendedState()|Settings.getInstance().getState());
	}



	public void appExit()
	{
		// Anything other than OK, including closing the dialog, returns with nothing saved.
		if(JOptionPane.showConfirmDialog(
				this,
				LanguageStrings.getAreYouSure(),
				"PROGRAM EXIT",
				JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION)return;
			
		final Settings settings = Settings.getInstance();
		
		// window bounds are stored only when the frame is not maximized
		if((instance.getExtendedState()&6) <= 0)
		{			
			// Frame.MAXIMIZED_HORIZ is 2 and MAXIMIZED_VERT is 4, so the mask catches either.
			// Example: NORMAL (0) gives 0 and bounds are stored; MAXIMIZED_BOTH (6) gives 6 and
			// the earlier bounds are kept.
			settings.setPosx(getX());
			settings.setPosy(getY());
			settings.setSizex(getWidth());
			settings.setSizey(getHeight());
		}
		
		// The state is saved in every case, so the next init() can restore a maximized window.
		settings.setState(getExtendedState());
		final File file = new File("properties","settings.xml");
		// mkdirs on the full path creates properties and an empty settings.xml directory, which
		// the delete then removes, leaving a free path for the writer.
		file.mkdirs();
		if(file.exists())file.delete();
		try
		{
			XmlExecuter.getInstance().write(settings,file.getPath());			
			// A failed write is silently ignored and the program exits anyway.
			SysUtil.delay(100);
		}
		catch(final Exception e )
		{
						
		}
		System.exit(0);
	}

	@Override
    public void windowClosing(final WindowEvent e)
	{
		appExit();
	}

	@Override
    public void windowOpened(final WindowEvent e){}
	@Override
    public void windowClosed(final WindowEvent e){}
	@Override
    public void windowIconified(final WindowEvent e){}
	@Override
    public void windowDeiconified(final WindowEvent e){}
	@Override
    public void windowActivated(final WindowEvent e){}
	@Override
    public void windowDeactivated(final WindowEvent e){}
}
