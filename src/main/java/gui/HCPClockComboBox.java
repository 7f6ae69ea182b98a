/*
 * Provides a time picker: a combo box whose only item is the time as HH:mm:ss text, chosen in a
 * popup with an analogue clock, AM/PM boxes and plus/minus buttons. updateUI replaces four known
 * combo UI delegates with subclasses whose createPopup returns a DatePopup. Installing one of
 * those delegates builds the popup and seeds the combo from the calendar. The clock pane, the
 * arrow buttons and OK all read and write one Calendar, the one owned by dateFormat. OK applies
 * the AM/PM choice before writing the formatted text back through setSelectedItem. The fields here
 * get their values only after the JComboBox constructor has called updateUI, so that first call
 * does nothing and each constructor calls it again.
 */
package gui;

import com.talveRio.delegate.LipstikComboBoxUI;
import com.sun.java.swing.plaf.motif.MotifComboBoxUI;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class HCPClockComboBox extends HCPComboBox{

    /**
     * 12-hour pattern with no AM/PM marker, used only for the small caption paintComponent draws
     * at the clock's top-left; for 13:05:00 it gives 01:05:00, while the combo text from
     * dateFormat reads 13:05:00.
     */
    private final SimpleDateFormat dateFormatSmall=new SimpleDateFormat("hh:mm:ss");
    /**
     * Each instance has its own formatter and calendar, so each keeps its own time zone.
     */
    private final SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss");
    /**
     * This is the formatter's own calendar, not a copy, so setting a field here changes what
     * dateFormat formats, for this clock combo box only.
     */
    private final Calendar calendar=dateFormat.getCalendar();

    public HCPClockComboBox(){
        // Both formatters belong to this instance, so both need the zone set.
        dateFormat.setTimeZone(TimeZone.getDefault());
        dateFormatSmall.setTimeZone(TimeZone.getDefault());
        updateUI();
    }

    /**
     * The given zone goes to both formatters; because calendar is dateFormat's own, the clock
     * hands and the buttons also work in this zone.
     */
    public HCPClockComboBox(TimeZone tz){
        dateFormat.setTimeZone(tz);
        dateFormatSmall.setTimeZone(tz);
        updateUI();
    }

    /**
     * Get date format.
     *
     * @return   The dateFormat value
     */
    public final SimpleDateFormat getDateFormat(){
        return dateFormat;
    }

    /**
     * Sets the selectedItem attribute of this combo box, replacing all items
     *
     * @param obj    The new selectedItem value
     */
    @Override
    public void setSelectedItem(Object obj){
        // Clearing first keeps exactly one item in the list; selecting 10:15:00 while it holds
        // 09:00:00 leaves only 10:15:00, and the DatePopup constructor and the OK button both rely
        // on this.
        removeAllItems();
        addItem(obj);
        super.setSelectedItem(obj);
    }





    /**
     * Updates this component's UI
     */
    @Override
    public void updateUI(){
        // The combo box constructor calls this before this instance's formatter exists; the
        // constructors above call it again once it does.
        if(dateFormat==null) return;
        // Starts from the delegate the current look and feel would install for a combo box.
        ComboBoxUI cb=(ComboBoxUI) UIManager.getUI(this);

        // Each matched delegate is replaced by its subclass below, whose only change is
        // createPopup; any other delegate is installed unchanged and keeps its normal list popup.
        if(cb instanceof LipstikComboBoxUI){
            cb=new LipstikDateComboBoxUI();
        }else if(cb instanceof MetalComboBoxUI){
            cb=new MetalDateComboBoxUI();
        }else if(cb instanceof MotifComboBoxUI){
            cb=new MotifDateComboBoxUI();
        }else if(cb instanceof WindowsComboBoxUI){
            cb=new WindowsDateComboBoxUI();
        }

        // Installing a basic-derived delegate calls createPopup, so each call here builds a new
        // DatePopup, which sets the combo's text from the calendar again.
        setUI(cb);
    }

    /**
     * Implements the look and feel of the JDate ComboBox for the metal L&F
     */
    private class MetalDateComboBoxUI extends MetalComboBoxUI{

        /**
         * comboBox is the combo the delegate was installed on; the same one-line override appears
         * in all four delegates so the clock popup works under each look and feel.
         */
        @Override
        protected ComboPopup createPopup(){
            return new DatePopup(comboBox);
        }

    }

    /**
     * Implements the look and feel of the JDate ComboBox for the windows L&F
     */
    private class WindowsDateComboBoxUI extends WindowsComboBoxUI{

        @Override
        protected ComboPopup createPopup(){
            return new DatePopup(comboBox);

        }

    }

    /**
     * Implements the look and feel of the JDate ComboBox for the motif L&F
     */
    private class MotifDateComboBoxUI extends MotifComboBoxUI{

        @Override
        protected ComboPopup createPopup(){
            return new DatePopup(comboBox);
        }

    }

    /**
     * Implements the look and feel of the JDate ComboBox for the Lipstik L&F
     */
    private class LipstikDateComboBoxUI extends LipstikComboBoxUI{

        @Override
        protected ComboPopup createPopup(){
            return new DatePopup(comboBox);
        }

    }

    /**
     * This is the component which implements the "popup" for the JDateComboBox.
     * It is very generic as far as the Java API is concerned, so I've created an
     * empty JPopupMenu object which is then filled with the appropriate "other" 
     * components which make up the clock.
     *
     */
    private class DatePopup implements ComboPopup,MouseMotionListener,
            MouseListener,KeyListener,
            PopupMenuListener{

        /**
         * The combo this popup serves; every OK writes its text here.
         */
        private JComboBox comboBox;
        /**
         * Built by initializePopup at the end of the constructor; show, hide and isVisible
         * dereference it.
         */
        private JPopupMenu popup;

        /**
         * Creates a new instance of DatePopup
         *
         * DatePopup creates a new JPopupMenu to act as the popup value.
         *
         * @param combo     JComboBox
         */
        public DatePopup(JComboBox combo){
            comboBox=combo;
            // Non-editable, so the text changes only through this popup.
            comboBox.setEditable(false);

            // Seeds the combo with this combo's calendar's current value; since setSelectedItem
            // replaces all items, the combo always holds one string.
            comboBox.setSelectedItem(dateFormat.format(calendar.getTime()));

            // Runs after the combo is seeded; the clock pane created inside takes its starting
            // hands from calendar at this moment.
            initializePopup();
        }

        /**
         * Toggle visibility of popup
         */
        private void togglePopup(){
            // A disabled combo ignores both the left click and the Space/Enter keys, since both
            // paths come through here.
            if(!comboBox.isEnabled()){
                return;
            }

            if(isVisible()){
                hide();
            }else{
                show();
                popup.requestFocus();
            }
        }

        /**
         * Shows the popup component below the comboBox
         */
        public void show(){
            // Placing it at y equal to the combo's height puts the popup's top-left corner at the
            // combo's bottom-left corner.
            popup.show(comboBox,0,comboBox.getHeight());
        }

        /**
         * Hides the popup component
         */
        public void hide(){
            popup.setVisible(false);
        }

        /**
         * Returns the visible attribute of the DatePopup object
         *
         * @return   The visible value
         */
        public boolean isVisible(){
            return popup.isVisible();
        }

        /**
         * Detaches the popup menu listener
         */
        public void uninstallingUI(){
            // Detaches the listener initializePopup added with addPopupMenuListener.
            popup.removePopupMenuListener(this);
        }

        /**
         * This last section contains the ComboPopup accessors and the
         * listener implementations, most of them trivial
         */
        protected final JList list=new JList();

        public JList getList(){
            return list;
        }

        /**
         * These three getters return this popup, and the combo delegate registers them on the
         * combo, so the mouse and key handlers below react to events on the combo itself.
         */
        public MouseListener getMouseListener(){
            return this;
        }

        public MouseMotionListener getMouseMotionListener(){
            return this;
        }

        public KeyListener getKeyListener(){
            return this;
        }

        /**
         * Only a left-button release opens or closes the popup; other buttons do nothing here.
         */
        public void mouseReleased(MouseEvent e){
            if(SwingUtilities.isLeftMouseButton(e)){
                togglePopup();
            }
        }

        /**
         * Space or Enter, on release, toggles the popup the same way as a click.
         */
        public void keyReleased(KeyEvent e){
            if((e.getKeyCode()==KeyEvent.VK_SPACE)
                    ||(e.getKeyCode()==KeyEvent.VK_ENTER)){
                togglePopup();
            }
        }

        /**
         * This and the handlers below are empty; the listener interfaces require them.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
        }

        public void mousePressed(MouseEvent e){
        }

        public void mouseClicked(MouseEvent e){
        }

        public void mouseDragged(MouseEvent e){
        }

        public void mouseMoved(MouseEvent e){
        }

        public void mouseEntered(MouseEvent e){
        }

        public void mouseExited(MouseEvent e){
        }

        public void keyPressed(KeyEvent e){
        }

        public void keyTyped(KeyEvent e){
        }

        public void popupMenuCanceled(PopupMenuEvent e){
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e){
        }

        /**
         * 200x200 clock face centred at (100,100); the mouse picks hands, and each pick writes
         * straight into this combo's calendar.
         */
        class ClockPane extends JPanel{

            /**
             * Pixel shift of the face's gradient: 20 while a mouse button is held over the pane, 0
             * otherwise, giving a pressed look.
             */
            public int offset=0;
            /**
             * Hand position in hours; the mouse sets 0 to 11, while the plus and minus buttons
             * store HOUR_OF_DAY, 0 to 23, which the hour-hand formula folds back onto 12
             * positions.
             */
            public int hour=calendar.get(Calendar.HOUR);
            
            /**
             * Minute and second hand positions; painting uses these fields, not calendar, so each
             * edit updates both.
             */
            public int min=calendar.get(Calendar.MINUTE);
            public int sec=calendar.get(Calendar.SECOND);

            /**
             * f draws the four Roman numerals and ff draws the 12-hour caption.
             */
            private final Font f=new Font("TimesRoman",Font.BOLD,15);
            private final Font ff=new Font("Courier New",Font.PLAIN,11);

            public ClockPane(){
                // 200x200 matches the centre (100,100) hard-coded in getAngle and paintComponent;
                // the drawing and the angle maths assume this size.
                setPreferredSize(new Dimension(200,200));
                this.addMouseListener(new MouseAdapter(){

                    @Override
                    public void mousePressed(MouseEvent e){

                        // Set before the button check, so any button, even one not handled below,
                        // shows the pressed shading.
                        offset=20;
                        // Right button sets minutes straight from the 0-59 position getAngle
                        // returns.
                        if(e.getButton()==MouseEvent.BUTTON3){
                            min=getAngle(e.getX(),e.getY());
                            calendar.set(Calendar.MINUTE,min);
                        }else if(e.getButton()==MouseEvent.BUTTON1){
                            hour=getAngle(e.getX(),e.getY());
                            // Dividing the 0-59 position by 5 gives the hour; a click at (190,100)
                            // gives position 15 and hour 3.
                            hour=hour/5;
                            if(hour>=12){ // sve vece od 12 je nulti sat
                                // Position 60 comes from a click straight above the centre (x=100,
                                // y<100), where getAngle yields 360 degrees; 60/5 is 12, reset
                                // here to 0.
                                hour=0;
                            }
                            // HOUR is the 12-hour field, so the calendar keeps its current AM/PM
                            // half; OK may move it afterwards.
                            calendar.set(Calendar.HOUR,hour);
                        }else if(e.getButton()==MouseEvent.BUTTON2){
                            // Middle button sets seconds the same way as minutes.
                            sec=getAngle(e.getX(),e.getY());
                            calendar.set(Calendar.SECOND,sec);
                        }
                        
                        // Queues a redraw with the new hand and the pressed shading.
                        repaint();
                        super.mousePressed(e);
                    }

                    @Override
                    public void mouseReleased(MouseEvent e){
                        // Releasing any button removes the gradient shift.
                        offset=0;
                        repaint();
                        super.mouseReleased(e);
                    }

                });
                setToolTipText("Use mouse left button for hours,right for minutes"
                        +" and middle for seconds");
            }

            /**
             * Turns a point into a clock position 0-59, measured clockwise from 12 o'clock around
             * (100,100) in 6-degree steps; each branch finds the angle within its quadrant with
             * atan and adds 0, 270, 180 or 90.
             */
            public int getAngle(int x,int y){
                double ang=0.0;

                if((x>100)&&(y<=100)){
                    x=x-100;
                    // Quadrant top-right: atan of the horizontal distance over the vertical
                    // distance from the centre; each branch adds a quarter turn of offset.
                    ang=Math.atan((double) x/(100-y));
                    ang=Math.toDegrees(ang);
                }else if((x<=100)&&(y<=100)){
                    // Top-left: angle above the 9 o'clock line plus 270. With x=100 the divisor is
                    // 0, the ratio is infinite, atan gives 90 and the total is 360; at the centre
                    // itself 0/0 is NaN, which the cast turns into 0.
                    ang=Math.atan((double) (100-y)/(100-x));
                    ang=Math.toDegrees(ang);
                    ang=ang+270;
                }else if((x<=100)&&(y>100)){
                    y=y-100;
                    // Bottom-left: after the shift y is at least 1, so the divisor is never 0;
                    // this is the angle left of 6 o'clock plus 180, and x=100 gives exactly 180.
                    ang=Math.atan((double) (100-x)/y);
                    ang=Math.toDegrees(ang);
                    ang=ang+180;
                }else if((x>100)&&(y>100)){
                    x=x-100;
                    y=y-100;
                    // Bottom-right: x is at least 1 after the shift; angle below 3 o'clock plus
                    // 90, so (200,200) gives 45+90=135.
                    ang=Math.atan((double)y/x);
                    ang=Math.toDegrees(ang);
                    ang=ang+90;
                }

                // The cast applies before the division, so degrees are truncated and then divided
                // as integers: 135 gives 22, 359.9 gives 59, 360 gives 60.
                return (int) ang/6;
            }

            @Override
            public void update(Graphics g){
                g.clipRect(getX(),getY(),getWidth(),getHeight());
                paint(g);
            }

            @Override
            public void paintComponent(Graphics g){
                super.paintComponent(g);
                Graphics2D g2=(Graphics2D) g;

                // Antialiasing smooths the round face and hands; the other three hints favour
                // speed over quality.
                g2.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                g2.setRenderingHint(
                        RenderingHints.KEY_ALPHA_INTERPOLATION,
                        RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);

                g2.setRenderingHint(
                        RenderingHints.KEY_COLOR_RENDERING,
                        RenderingHints.VALUE_COLOR_RENDER_SPEED);

                g2.setRenderingHint(
                        RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_SPEED);

                // Nothing more is drawn while the pane is not on screen.
                if (!isShowing()) return;
                
                // Clears the 200x200 area the clock uses to the graphics background colour.
                g2.clearRect(0,0,200,200);

                g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));

                g2.setColor(Color.DARK_GRAY);
                // Dark rim: a 170-wide round rect with 170 arcs is a circle of radius 85 centred
                // at (100,100).
                g2.fillRoundRect(15,15,170,170,170,170);

                // White at the upper left fading to dark grey at the lower right; offset moves
                // both ends 20 pixels down and right while a button is held.
                g2.setPaint(new GradientPaint((50.0f+offset),(20.0f+offset),Color.WHITE,
                        (200f+offset),(200f+offset),Color.DARK_GRAY));
                // Face of radius 75, inside the rim.
                g2.fillRoundRect(25,25,150,150,150,150);

                g2.setColor(Color.BLACK);
                // Small hub ring at the centre.
                g2.drawRoundRect(98,98,4,4,4,4);

                g2.setColor(Color.BLACK);
                g2.setStroke(new BasicStroke(3.5f,BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND));

                // Thick ticks at 12, 6, 9 and 3 o'clock, crossing the rim's edge.
                g2.drawLine(100,10,100,30);
                g2.drawLine(100,170,100,190);
                g2.drawLine(10,100,30,100);
                g2.drawLine(170,100,190,100);

                g2.setColor(Color.WHITE);
                g2.setStroke(new BasicStroke(2.5f,BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));
                g2.setFont(f);
                // Numerals placed by hand next to the matching ticks for the 15-point font.
                g2.drawString("XII",90,46);
                g2.drawString("VI",93,164);
                g2.drawString("III",156,106);
                g2.drawString("IX",34,106);

                g2.setColor(Color.BLACK);
                g2.setStroke(new BasicStroke(2.5f,BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));
                g2.setFont(ff);
                // The caption reads calendar, while the hands below read the hour, min and sec
                // fields.
                g2.drawString(dateFormatSmall.format(calendar.getTime()),15,15);

                // Minute hand, 95 long. With y pointing down, (60-min+30)*6 degrees through sin
                // and cos turns clockwise from 12: min 0 gives 540, so sin 0 and cos -1 put the
                // tip at (100,5), and min 15 gives 450, tip at (195,100).
                g2.drawLine(100,100,100+
                        (int) (Math.sin(Math.toRadians((60-min+30)*6))*95),
                        100+
                        (int) (Math.cos(Math.toRadians((60-min+30)*6))*95));

                // Red hour hand, 65 long; the formula repeats every 12 hours, so hour 13 gives 150
                // degrees, the same as hour 1 at 510, and 0 to 23 all land on the right mark.
                g2.setColor(Color.RED);
                g2.setStroke(new BasicStroke(3.5f,BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));

                //Calendar.HOUR upto 11          (12-hour+6)*30
                g2.drawLine(100,100,100+
                        (int) (Math.sin(Math.toRadians((12-hour+6)*30))*65),
                        100+
                        (int) (Math.cos(Math.toRadians((12-hour+6)*30))*65));

                // White second hand, 75 long, using the same mapping as the minute hand.
                g2.setColor(Color.WHITE);
                g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));

                //Calendar.SECOND 0 upto 59       (60-sec+30)*6
                g2.drawLine(100,100,100+
                        (int) (Math.sin(Math.toRadians((60-sec+30)*6))*75),
                        100+
                        (int) (Math.cos(Math.toRadians((60-sec+30)*6))*75));
            }

        }

        /**
         * Creates the actual components of the popup and move them into place
         *
         * Create the clock pane, the AM/PM selection and the adjustment
         * buttons as well as the pop up menu itself
         */
        private void initializePopup(){

            // Paired in a ButtonGroup below; their state is read only when OK is pressed.
            final HCPCheckBox amCheck=new HCPCheckBox();
            final HCPCheckBox pmCheck=new HCPCheckBox();

            // One clock pane per popup; the button handlers below hold it to update its hands.
            final ClockPane header=new ClockPane();

            // Add the components to the popup itself
            popup=new JPopupMenu();
            popup.setBorder(BorderFactory.createLineBorder(Color.black));
            popup.setLayout(new BorderLayout());

            // Registers this popup for the menu events, whose handlers are empty; uninstallingUI
            // removes it.
            popup.addPopupMenuListener(this);

            HCPGreyButton hourUp=new HCPGreyButton("+");
            hourUp.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){
                    // Hour plus wraps from 23 to 0 by hand, and minus below wraps 0 to 23, rather
                    // than storing 24 or -1, which a lenient calendar would carry into the day.
                    if(calendar.get(Calendar.HOUR_OF_DAY)<23){
                        calendar.set(Calendar.HOUR_OF_DAY,
                                calendar.get(Calendar.HOUR_OF_DAY)+1);
                    }else{
                        calendar.set(Calendar.HOUR_OF_DAY,0);
                    }
                    // repaint only queues a redraw, so the field set on the next line is already
                    // in place when the pane paints.
                    header.repaint();
                    header.hour=calendar.get(Calendar.HOUR_OF_DAY);
                }
            });

            HCPGreyButton hourDown=new HCPGreyButton("-");
            hourDown.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){
                    if(calendar.get(Calendar.HOUR_OF_DAY)>0){
                        calendar.set(Calendar.HOUR_OF_DAY,
                                calendar.get(Calendar.HOUR_OF_DAY)-1);
                    }else{
                        calendar.set(Calendar.HOUR_OF_DAY,23);
                    }
                    header.repaint();
                    header.hour=calendar.get(Calendar.HOUR_OF_DAY);
                }
            });

            HCPGreyButton minUp=new HCPGreyButton("+");
            minUp.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){
                    // Minutes wrap 59 to 0 instead of storing 60, which would carry into the hour;
                    // minus and both second buttons follow the same rule.
                    if(calendar.get(Calendar.MINUTE)<59){
                        calendar.set(Calendar.MINUTE,
                                calendar.get(Calendar.MINUTE)+1);
                    }else{
                        calendar.set(Calendar.MINUTE,0);
                    }
                    header.repaint();
                    header.min=calendar.get(Calendar.MINUTE);
                }
            });

            HCPGreyButton minDown=new HCPGreyButton("-");
            minDown.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){
                    if(calendar.get(Calendar.MINUTE)>0){
                        calendar.set(Calendar.MINUTE,
                                calendar.get(Calendar.MINUTE)-1);
                    }else{
                        calendar.set(Calendar.MINUTE,59);
                    }
                    header.repaint();
                    header.min=calendar.get(Calendar.MINUTE);
                }
            });

            HCPGreyButton secUp=new HCPGreyButton("+");
            secUp.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){
                    if(calendar.get(Calendar.SECOND)<59){
                        calendar.set(Calendar.SECOND,
                                calendar.get(Calendar.SECOND)+1);
                    }else{
                        calendar.set(Calendar.SECOND,0);
                    }
                    header.repaint();
                    header.sec=calendar.get(Calendar.SECOND);
                }
            });

            HCPGreyButton secDown=new HCPGreyButton("-");
            secDown.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){
                    if(calendar.get(Calendar.SECOND)>0){
                        calendar.set(Calendar.SECOND,
                                calendar.get(Calendar.SECOND)-1);
                    }else{
                        calendar.set(Calendar.SECOND,59);
                    }
                    header.repaint();
                    header.sec=calendar.get(Calendar.SECOND);
                }
            });


            // OK in the centre and the six arrows to its right; 100x50 is a preferred size that
            // pack uses.
            JPanel buttonPanel=new JPanel(new BorderLayout(5,5));
            buttonPanel.setPreferredSize(new Dimension(100,50));
            buttonPanel.setBorder(new CompoundBorder(new SoftBevelBorder(
                    SoftBevelBorder.RAISED),new EmptyBorder(2,2,2,2)));

            HCPGreyButton okButton=new HCPGreyButton("OK");
            okButton.setHorizontalAlignment(SwingConstants.CENTER);
            okButton.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){

                    // PM adds 12 to a morning hour and AM takes 12 from an afternoon one: 03:20:00
                    // with PM becomes 15:20:00, 15:20:00 with AM becomes 03:20:00, and hours
                    // already in the chosen half stay.
                    if(pmCheck.isSelected()){
                        if(calendar.get(Calendar.HOUR_OF_DAY)<12)
                        {
                            calendar.set(Calendar.HOUR_OF_DAY,
                                    calendar.get(Calendar.HOUR_OF_DAY)+12);
                        }
                    }
                    if(amCheck.isSelected()){
                        if(calendar.get(Calendar.HOUR_OF_DAY)>=12)
                        {
                            calendar.set(Calendar.HOUR_OF_DAY,
                                    calendar.get(Calendar.HOUR_OF_DAY)-12);
                        }
                    }
                    // The formatted time becomes the combo's only item.
                    comboBox.setSelectedItem(dateFormat.
                            format(calendar.getTime()));
                    // The popup is showing when OK is pressed, so this hides it.
                    togglePopup();
                }
            });

            buttonPanel.add("Center",okButton);

            JPanel arrowPanel=new JPanel();
            arrowPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
            // Two rows of three: plus for hour, minute and second above, the matching minus
            // buttons below.
            arrowPanel.setLayout(new GridLayout(2,3,5,5));
            arrowPanel.setIgnoreRepaint(true);
            arrowPanel.add(hourUp);
            arrowPanel.add(minUp);
            arrowPanel.add(secUp);
            arrowPanel.add(hourDown);
            arrowPanel.add(minDown);
            arrowPanel.add(secDown);

            buttonPanel.add("East",arrowPanel);
            // Set from calendar once, when the popup is built.
            amCheck.setSelected(calendar.get(Calendar.HOUR_OF_DAY)<12);
            pmCheck.setSelected(calendar.get(Calendar.HOUR_OF_DAY)>=12);

            // The group makes selecting one box clear the other.
            ButtonGroup group=new ButtonGroup();
            group.add(amCheck);
            group.add(pmCheck);

            JPanel pomPanel=new JPanel();
            pomPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
            // Label, box, label, box in one row.
            pomPanel.setLayout(new GridLayout(1,4,8,8));
            pomPanel.setIgnoreRepaint(true);
            pomPanel.add(new HCPLabel("AM",SwingConstants.RIGHT));
            pomPanel.add(amCheck);

            pomPanel.add(new HCPLabel("PM",SwingConstants.RIGHT));
            pomPanel.add(pmCheck);

            // AM/PM row on top, clock in the middle, buttons at the bottom; pack sizes the menu to
            // their preferred sizes.
            popup.add("North",pomPanel);
            popup.add("Center",header);
            popup.add("South",buttonPanel);
            popup.pack();
            
        }
    }
}
