package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.freixas.jcalendar.JCalendarCombo;

/**
* Time Chooser.<BR>
* <BR>
* Class for choosing date and time.
* <BR>
*
*/

public class TimeChooserDialog extends JDialog implements ActionListener {
   private JCalendarCombo date;
   private HCPClockComboBox jcbTime;
   private JButton okButton;
   private JButton cancelButton;
   private JPanel mainPane;
   /**
    * Holds the result. It stays -1 until OK, so closing the window from its title bar
    * also leaves it -1.
    */
   private long time=-1;

   /**
    * Constructor.
    */
   public TimeChooserDialog() {
	     mainPane = new JPanel(new BorderLayout());
	     mainPane.setBorder(new CompoundBorder(BorderFactory.createTitledBorder("Time chooser"), 
	                                           new EmptyBorder(10,10,10,10)));
	     JPanel pomPane1 = new JPanel(new GridLayout(4,1,10,10));
	     pomPane1.setBorder(new EmptyBorder(0,0,15,0));
	     pomPane1.setPreferredSize(new Dimension(200,150));

	     // Date Panel
	     pomPane1.add(new JLabel("choose date",SwingConstants.CENTER));
	     date = new JCalendarCombo();
	     pomPane1.add(date);

	     // Time Panel
	     jcbTime = new HCPClockComboBox();
	     pomPane1.add(new JLabel("choose time",SwingConstants.CENTER));
	     pomPane1.add(jcbTime);

	     // ACTION Panel
		 JPanel pomPane2 = new JPanel(new GridLayout(1,2,5,5));
		 pomPane2.setPreferredSize(new Dimension(200,20));
		 okButton = new JButton("OK"); 
		 okButton.addActionListener(this);
		 okButton.setActionCommand("OK");
		 pomPane2.add(okButton);
		 cancelButton = new JButton("CANCEL");
		 cancelButton.addActionListener(this);
		 cancelButton.setActionCommand("CANCEL");
		 pomPane2.add(cancelButton);

		 // Enter triggers OK.
		 getRootPane().setDefaultButton(okButton);

		 mainPane.add(pomPane1,BorderLayout.CENTER);
		 mainPane.add(pomPane2,BorderLayout.SOUTH);
	
		 setContentPane(mainPane);
		 pack();
		 setLocationRelativeTo(GlavniFrame.getInstance());
		 // The dialog must be modal before setVisible(true). The constructor then blocks until OK
		 // or CANCEL hides the dialog, so callers can read getTime right after new returns.
		 setModal( true );
		 setVisible( true );
   }
   
   /**
    * Constructor. For the user who wants to provide TimeZone.
    * @param timeZone TimeZone to be used.
    */
   public TimeChooserDialog(TimeZone timeZone) {
	     mainPane = new JPanel(new BorderLayout());
	     mainPane.setBorder(new CompoundBorder(BorderFactory.createTitledBorder("Time chooser"), 
	                                           new EmptyBorder(10,10,10,10)));
	     JPanel pomPane1 = new JPanel(new GridLayout(4,1,10,10));
	     pomPane1.setBorder(new EmptyBorder(0,0,15,0));
	     pomPane1.setPreferredSize(new Dimension(200,150));

	     // Date Panel
	     pomPane1.add(new JLabel("choose date",SwingConstants.CENTER));
	     date = new JCalendarCombo();
	     // Only the date format and the clock combo get the zone. getCalendar still uses the
	     // default zone.
	     date.getDateFormat().setTimeZone(timeZone);
	     pomPane1.add(date);

	     // Time Panel
	     jcbTime = new HCPClockComboBox(timeZone);
	     pomPane1.add(new JLabel("choose time",SwingConstants.CENTER));
	     pomPane1.add(jcbTime);

	     // ACTION Panel
		 JPanel pomPane2 = new JPanel(new GridLayout(1,2,5,5));
		 pomPane2.setPreferredSize(new Dimension(200,20));
		 okButton = new JButton("OK"); 
		 okButton.addActionListener(this);
		 okButton.setActionCommand("OK");
		 pomPane2.add(okButton);
		 cancelButton = new JButton("CANCEL");
		 cancelButton.addActionListener(this);
		 cancelButton.setActionCommand("CANCEL");
		 pomPane2.add(cancelButton);

		 getRootPane().setDefaultButton(okButton);

		 mainPane.add(pomPane1,BorderLayout.CENTER);
		 mainPane.add(pomPane2,BorderLayout.SOUTH);
	
		 setContentPane(mainPane);
		 pack();
		 setLocationRelativeTo(GlavniFrame.getInstance());
		 // Same ordering as the first constructor: modal before visible, so construction blocks
		 // until a choice is made.
		 setModal( true );
		 setVisible( true );
   }

   /**
    * ActionListener.
    * @param e Event.
    */   
   public void actionPerformed(ActionEvent e) {
   	String str = e.getActionCommand();
   	if(str.equals("OK")){
   		time = date.getDate().getTime();
   		// Adds the clock combo's time of day to the date's millis. For example, 14:30:15 adds
   		// 50400000 + 1800000 + 15000 = 52215000 ms. The largest term, 23 hours, is 82800000 and
   		// fits in an int.
   		time += 3600000*jcbTime.getDateFormat().getCalendar().get(Calendar.HOUR_OF_DAY);
   		time += 60000*jcbTime.getDateFormat().getCalendar().get(Calendar.MINUTE);
   		time += 1000*jcbTime.getDateFormat().getCalendar().get(Calendar.SECOND);
   		setVisible(false);
   	} else
   	if(str.equals("CANCEL")){
   		// -1 marks a cancelled choice.
   		time = -1;
   		setVisible(false);
   	}
   }
   
   /**
    * Get the time that is set if time is accepted.
    * @return Time in millis if set or -1 if interrupted.
    */
   public final long getTime(){
   	return time;
   }

   /**
    * Get the time that is set if time is accepted.
    * @return Return value is a <code>Calendar</code> object set to the selected time
    */
   public final Calendar getCalendar(){
   	// Uses the default time zone. After CANCEL, time is -1, which gives one millisecond before the
   	// epoch.
   	Calendar cal = (Calendar)Calendar.getInstance().clone();
   	cal.setTimeInMillis(time);
   	return cal;
   }


}
