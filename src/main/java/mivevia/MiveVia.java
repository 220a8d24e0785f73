package mivevia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * This program simulates a simple pendulum.
 */
public class MiveVia extends JApplet{

    double time = 0.0; // The time variable
    String command = ""; // Command to continue or stop
    double scale; // Pixels per metre used to fit the pendulum into the panel
    double length; // The length of the pendulum
    double gravity; // The gravitational acceleration
    double angle; //The angle of the pendulum
    int count = 2;

    private JTextField xInput, yInput; // A place to accept user's input for the length
                                      //and gravity force
    private JLabel message; // A label to write different messages for user
    private JPanel xPanel;
    private Timer timer;
    private MessageDisplay displayPanel = new MessageDisplay();// The panel that shows the sim visually

    /**
    * Constructor for the MiveVia class
    */
    public MiveVia() {
        JButton runSim = new JButton("Start/Stop");
        ButtonHandler lis = new ButtonHandler();
        runSim.addActionListener(lis);
        //Creates TextFields
        xInput = new JTextField("1", 4);
        yInput = new JTextField("9.8",4);
        // Creates Panel and places input inside
        xPanel = new JPanel();
        xPanel.add(new JLabel(" Length (m) = "));
        xPanel.add(xInput);
        xPanel.add(new JLabel(" Gravity (m/s^2) = "));
        xPanel.add(yInput);
        xPanel.add(runSim);
        // Creates new panel and places everything inside
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        content.add(xPanel, BorderLayout.SOUTH);
        message = new JLabel("" , JLabel.CENTER);
        content.add(displayPanel, BorderLayout.CENTER);
        content.add(message, BorderLayout.NORTH);
        setContentPane(content);
        ButtonHandler action = new ButtonHandler(); // An action listener driving the animation
        // A 100 ms delay matches the 0.1 s time step, so the animation runs at about real time.
        timer = new Timer(100,action);
        timer.start();
    }

    /**
     * This class is where the pendulum motion is calculated and drawn.
     */
    private class MessageDisplay extends JPanel {

        @Override
        public void paintComponent(Graphics g){
            super.paintComponent(g);
            // Scales the pendulum to fit the panel.
            scale = this.getHeight()/(2.0*length);
            // The equation for the angle of the pendulum as a function of time
            angle = 0.2*Math.sin(time*Math.sqrt(gravity/length));
            // The -10 offsets centre the 20 px bob on the end of the rod, which hangs from a pivot
            // at a quarter of the height.
            g.fillOval(-10 + (int) (this.getWidth()/2.0) + (int) (length*scale*Math.sin(angle)),
                    -10 + (int) (this.getHeight()/4.0) + (int) (length*scale*Math.cos(angle)), 20, 20);
            g.setColor(Color.RED);
            g.drawLine( (int) (this.getWidth()/2.0), (int) (this.getHeight()/4.0),
                    (int) (this.getWidth()/2.0) + (int) (length*scale*Math.sin(angle)),
                    (int) (this.getHeight()/4.0) + (int) (length*scale*Math.cos(angle)));
        }

    }

    /**
     * An object of this class is registered as an ActionListener for the
     * Start/Stop button and the timer. It reads the inputs, toggles the timer
     * on Start/Stop, advances the time on each timer tick, and repaints the display.
     */
    private class ButtonHandler implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent evt){
            try {
                String xStr = xInput.getText();
                // The absolute value keeps a negative entry from making the sqrt in the angle NaN.
                length = Math.abs(Double.parseDouble(xStr));
                message.setText("");
            }
            catch (NumberFormatException e){
                message.setText("Illegal data for Length.");
                xInput.requestFocus();
                // On bad input the old values, the timer state and the display all stay unchanged.
                return;
            }
            try {
                String yStr = yInput.getText();
                gravity = Math.abs(Double.parseDouble(yStr));
                message.setText("");
            }
            catch (NumberFormatException e){
                message.setText("Illegal data for Gravity.");
                yInput.requestFocus();
                return;
            }
            command = evt.getActionCommand();
            // Timer events carry a null action command by default, so only the button toggles the
            // timer. Every event still rereads the inputs and repaints.
            if (command != null){
                // The timer starts running with count at 2, so the first click stops it. Odd
                // counts restart it.
                if (command.equals("Start/Stop") && count % 2 == 0){
                    timer.stop();
                }
                if (command.equals("Start/Stop") && count % 2 == 1){
                    timer.start();
                }
                count++;
            }
            else {
                // Each timer tick advances the time by one 0.1 s step.
                time += 0.1;
            }
            displayPanel.repaint();
        }
    }

    public static void main(String[] args){
        JFrame window = new JFrame("Simple Pendulum Simulator");
        MiveVia content = new MiveVia();
        window.setContentPane(content);
        window.pack();
        window.setLocation(100, 100);
        window.setSize(500, 300);
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.setVisible(true);
    }
}
