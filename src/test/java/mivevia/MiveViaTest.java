/*
 * Drives the simulator through the window that MiveVia.main opens, finding the display, message
 * label, inputs and start/stop button by their BorderLayout regions and component indexes, and
 * reading the timer field by reflection. Setup leaves the timer running, and each test runs its
 * checks on the event dispatch thread through onEdt. Teardown stops the timer and disposes the
 * window, so the next setup's frame search skips it.
 */
package mivevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests of the simulator's jobs, through the window that main opens. They need a display.
 */
public class MiveViaTest {

    private JFrame window;
    private MiveVia sim;
    private JComponent display;
    private JLabel message;
    private JTextField lengthInput, gravityInput;
    private JButton startStop;
    private Timer timer;

    @Before
    public void startFromMain() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MiveVia.main(new String[0]);
            // Disposed frames are not displayable, so this keeps the last live frame, which is the
            // one just opened.
            for (Frame frame : Frame.getFrames()) {
                if (frame.isDisplayable()) {
                    window = (JFrame) frame;
                }
            }
            sim = (MiveVia) window.getContentPane();
            // The parts sit in sim's own content pane, not directly in sim.
            BorderLayout layout = (BorderLayout) sim.getContentPane().getLayout();
            display = (JComponent) layout.getLayoutComponent(BorderLayout.CENTER);
            message = (JLabel) layout.getLayoutComponent(BorderLayout.NORTH);
            Container inputs = (Container) layout.getLayoutComponent(BorderLayout.SOUTH);
            // Indexes 1, 3 and 4 depend on the input panel's order; reordering it breaks these
            // casts.
            lengthInput = (JTextField) inputs.getComponent(1);
            gravityInput = (JTextField) inputs.getComponent(3);
            startStop = (JButton) inputs.getComponent(4);
        });
        // Nothing on the screen shows the timer.
        Field field = MiveVia.class.getDeclaredField("timer");
        // getDeclaredField with setAccessible reads the field even if it is not public.
        field.setAccessible(true);
        timer = (Timer) field.get(sim);
    }

    @After
    public void closeWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Stopping the timer keeps its ticks from firing after the test ends.
            timer.stop();
            window.dispose();
        });
    }

    @Test
    public void startsRunningAndDrawsThePendulum() throws Throwable {
        onEdt(() -> assertTrue(timer.isRunning()));
        // The running timer's ticks read the default inputs.
        double[] length = new double[1];
        // Polls every 50 ms for up to 5 seconds until a tick has read the default length; past the
        // deadline the assertions below fail instead of hanging.
        long deadline = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(50);
            onEdt(() -> length[0] = sim.length);
        } while (length[0] != 1.0 && System.currentTimeMillis() < deadline);
        onEdt(() -> {
            assertEquals(1.0, sim.length, 0.0);
            assertEquals(9.8, sim.gravity, 0.0);
            BufferedImage image = paintDisplay();
            // The red rod hangs from a pivot at a quarter of the height, half the height long, and
            // ends in the middle of the bob, drawn in the panel's foreground colour.
            assertEquals(0xFFFF0000, image.getRGB(image.getWidth() / 2, image.getHeight() / 4));
            // On a 400 by 400 display at angle 0, the pivot is (200, 100) and the bob centre is
            // (200, 300), so the check below reads (200, 305).
            int bobX = image.getWidth() / 2 + (int) (image.getHeight() / 2.0 * Math.sin(sim.angle));
            int bobY = image.getHeight() / 4 + (int) (image.getHeight() / 2.0 * Math.cos(sim.angle));
            assertEquals(display.getForeground().getRGB(), image.getRGB(bobX, bobY + 5));
        });
    }

    @Test
    public void swingFollowsTheLengthAndGravityTyped() throws Throwable {
        onEdt(() -> {
            lengthInput.setText("2");
            // The negative gravity is stored as 4.9, so its sign is dropped.
            gravityInput.setText("-4.9");
            startStop.doClick();
            assertEquals(2.0, sim.length, 0.0);
            assertEquals(4.9, sim.gravity, 0.0);
            double time = sim.time;
            paintDisplay();
            // Painting sets the angle from the current time; with gravity 4.9 and length 2 the
            // rate is sqrt(2.45), about 1.565.
            assertEquals(0.2 * Math.sin(time * Math.sqrt(4.9 / 2.0)), sim.angle, 1e-12);
        });
    }

    @Test
    public void startStopStopsAndRestartsTheSwing() throws Throwable {
        onEdt(() -> {
            // Setup left the timer running, so this first click stops it.
            startStop.doClick();
            assertFalse(timer.isRunning());
            // A stopped pendulum stays put however often it is painted; only a timer tick moves it.
            double time = sim.time;
            paintDisplay();
            paintDisplay();
            paintDisplay();
            assertEquals(time, sim.time, 0.0);
            // Calling the timer's listener directly stands in for one tick, which adds 0.1 to
            // time.
            timer.getActionListeners()[0].actionPerformed(
                    new ActionEvent(timer, ActionEvent.ACTION_PERFORMED, null));
            assertEquals(time + 0.1, sim.time, 1e-9);
            startStop.doClick();
            assertTrue(timer.isRunning());
        });
    }

    @Test
    public void badInputShowsItsMessageAndChangesNothingElse() throws Throwable {
        onEdt(() -> {
            double length = sim.length;
            int count = sim.count;
            lengthInput.setText("abc");
            startStop.doClick();
            assertEquals("Illegal data for Length.", message.getText());
            assertEquals(length, sim.length, 0.0);
            assertEquals(count, sim.count);
            assertTrue(timer.isRunning());
            // A valid length again, so only the empty gravity is rejected.
            lengthInput.setText("1");
            gravityInput.setText("");
            startStop.doClick();
            assertEquals("Illegal data for Gravity.", message.getText());
            assertEquals(count, sim.count);
            assertTrue(timer.isRunning());
        });
    }

    private BufferedImage paintDisplay() {
        // The image takes the display's current size, so a zero-sized display makes this
        // constructor throw.
        BufferedImage image = new BufferedImage(display.getWidth(), display.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        display.paint(g);
        g.dispose();
        return image;
    }

    private static void onEdt(Runnable step) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(step);
        }
        catch (InvocationTargetException e) {
            // Unwrapping lets JUnit report the assertion failure itself rather than the wrapper.
            throw e.getCause();
        }
    }
}
