/*
 * Drives the SailRaceStart board end to end through SailRaceStartViewer.main, then walks the
 * applet's component tree into one flat list and picks widgets out of it by type and position.
 * Buttons are pressed on the event dispatch thread with invokeAndWait, so anything read afterwards
 * already shows the handler's effect. Countdown threads are counted from live stack traces, and a
 * polling helper waits with a deadline for changes made by other threads. After each test the
 * window gets a closing event, which the viewer turns into stop, destroy and dispose.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts the board the way the README does, through SailRaceStartViewer's main, and
 * presses the applet's own buttons. It runs under Xvfb.
 */
public class SailRaceStartTest {
	private Frame frame;
	private SailRaceStart applet;
	private final List<Component> parts = new ArrayList<>();

	/**
	 * Frames closed by earlier tests are disposed and no longer showing, so the loop settles on
	 * the frame main has just opened.
	 */
	private void start(String... args) {
		SailRaceStartViewer.main(args);
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				frame = f;
		// The viewer adds the applet to its frame first, so it is component 0.
		applet = (SailRaceStart) frame.getComponent(0);
		collect(applet);
	}

	/**
	 * Depth first, each container before its children, so the list keeps the layout's order and
	 * indexes such as the fourth Label stay stable.
	 */
	private void collect(Container c) {
		for (Component part : c.getComponents()) {
			parts.add(part);
			if (part instanceof Container)
				collect((Container) part);
		}
	}

	@AfterEach
	public void close() {
		// closingTheWindowEndsTheCountdown has already closed the frame, and a second closing
		// event would call stop and destroy again.
		if (frame.isDisplayable())
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	private <T> List<T> all(Class<T> type) {
		return parts.stream().filter(type::isInstance).map(type::cast).toList();
	}

	private Button button(String label) {
		// Labels are padded, such as "   Start   ", so they are trimmed before comparing; get
		// throws and fails the test when no button has the label.
		return all(Button.class).stream().filter(b -> b.getLabel().trim().equals(label)).findFirst().get();
	}

	private void press(String label) throws Exception {
		Button b = button(label);
		// invokeAndWait returns only after the event dispatch thread has handled the ActionEvent.
		EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
	}

	private Label timer() {
		// The fourth Label in tree order; showsTheBoard shows it begins as "Waiting to begin".
		return all(Label.class).get(3);
	}

	private TextArea explanation() {
		return all(TextArea.class).get(0);
	}

	private List<SailRaceStart.RaceCanvas> canvases() {
		return all(SailRaceStart.RaceCanvas.class);
	}

	// The three flag boxes, yellow, blue and red, as one letter each: - for white.
	private String flags() {
		List<Color> colors = List.of(Color.white, Color.yellow, Color.blue, Color.red);
		StringBuilder s = new StringBuilder();
		// The first three canvases are the flags; the fourth is the course.
		for (SailRaceStart.RaceCanvas flag : canvases().subList(0, 3))
			s.append("-YBR".charAt(colors.indexOf(flag.getBackground())));
		return s.toString();
	}

	// Countdown threads still running: those inside SailRaceStart.run.
	private static long countdowns() {
		// A thread counts if any frame of its stack is in SailRaceStart.run, so a countdown that
		// is sleeping or sailing the boat is still counted.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals("SailRaceStart") && f.getMethodName().equals("run"))).count();
	}

	private static void await(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The condition is tested before the deadline, so one already true passes at once;
		// otherwise it is polled every 20 ms until it holds or the time runs out.
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}

	private static int field(SailRaceStart.RaceCanvas canvas, String name) throws Exception {
		Field f = SailRaceStart.RaceCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(canvas);
	}

	private void assertReset() {
		assertEquals("---", flags());
		assertEquals("12 minutes to start", timer().getText());
		assertEquals("Waiting", explanation().getText());
		assertEquals("   Start   ", button("Start").getLabel());
	}

	@Test
	public void showsTheBoard() throws Exception {
		start();
		assertEquals(400, applet.getWidth());
		assertEquals(List.of("", "Northwind Boating Society", "Starting Sequence:", "Waiting to begin"),
				all(Label.class).stream().map(Label::getText).toList());
		assertEquals("Waiting", explanation().getText());
		assertEquals("   Start   ", button("Start").getLabel());
		assertEquals("---", flags());
		assertEquals(Color.blue, canvases().get(3).getBackground());

		// The boat and the horn come from the document base.
		Image sb = applet.getImage(applet.getDocumentBase(), "sb.gif");
		MediaTracker tracker = new MediaTracker(applet);
		tracker.addImage(sb, 0);
		tracker.waitForAll();
		assertEquals(50, sb.getWidth(null));
		// The call throws if the clip is absent or unreadable as audio, so making it is the check.
		AudioSystem.getAudioFileFormat(new URL(applet.getDocumentBase(), "boathorn.au"));
	}

	@Test
	public void runsTheStartingSequence() throws Exception {
		start("delay=1");
		press("Start");
		assertEquals("Countdown", button("Countdown").getLabel());

		// What each step shows once it has settled: the timer, the flags and the start of the
		// explanation.
		Map<String, String> steps = new LinkedHashMap<>();
		String last = "";
		long end = System.currentTimeMillis() + 40000;
		while (!last.equals("12 minutes to start") && System.currentTimeMillis() < end) {
			String time = timer().getText();
			// A time is recorded only after two polls in a row show it, so the flags and
			// explanation have caught up with the timer; the first 12 characters of the
			// explanation are kept, such as "Yellow warni".
			if (time.equals(last) && !steps.containsKey(time)) {
				steps.put(time, flags() + " " + explanation().getText().substring(0, 12));
				// Pressing Start again while it runs starts no second countdown.
				if (time.equals("11 minutes")) {
					press("Countdown");
					assertEquals(1, countdowns());
				}
			}
			last = time;
			Thread.sleep(20);
		}
		// The label's text before the first tick is seen and recorded too, but belongs to no step.
		steps.remove("Waiting to begin");
		assertEquals(List.of(
				"12 minutes=--- Waiting . . ",
				"11 minutes=--- Waiting . . ",
				"10 minutes=Y-- Yellow warni",
				"9 minutes=Y-- Yellow warni",
				"8 minutes=Y-- Yellow warni",
				"7 minutes=Y-- Yellow warni",
				"6 minutes=--- Yellow warni",
				"5 minutes=-B- Blue prepara",
				"4 minutes=-B- Blue prepara",
				"3 minutes=-B- Blue prepara",
				"2 minutes=-B- Blue prepara",
				"1 minute=--- Blue prepara",
				"0 - All clear!=--R START!  Red "),
				steps.entrySet().stream().map(Object::toString).toList());
		// The thread must exit first, so it cannot change the board after the reset is checked.
		await(() -> countdowns() == 0, 5000);
		assertReset();
	}

	@Test
	public void sailsTheBoatAcross() throws Exception {
		start("imageY=20", "delay=1");
		SailRaceStart.RaceCanvas course = canvases().get(3);
		long begun = System.currentTimeMillis();
		// raceStart runs on the test thread and returns once the boat has crossed.
		applet.raceStart();
		// 450 steps from the right edge until the 50-pixel boat is fully past the left edge.
		assertTrue(System.currentTimeMillis() - begun >= 450);
		// The boat starts at the 400-pixel right edge and moves one pixel a step: 400 - 450 = -50.
		assertEquals(-50, field(course, "x"));
		assertEquals(20, field(course, "y"));
		assertReset();
	}

	@Test
	public void nonNumericParametersGiveTheDefaults() throws Exception {
		start("imageY=high", "delay=slow");
		SailRaceStart.RaceCanvas course = canvases().get(3);
		// On its own thread, so x can be read mid-crossing.
		Thread boat = new Thread(applet::raceStart);
		boat.start();
		Thread.sleep(1000);
		// About 20 steps of 50 ms in a second.
		int x = field(course, "x");
		// About 20 steps in from 400 gives roughly 380; the range leaves room for timing.
		assertTrue(x > 370 && x < 395, "x " + x);
		assertEquals(50, field(course, "y"));
		// The remaining crossing at 50 ms a step takes about 22 seconds, within the 30-second
		// join.
		boat.join(30000);
	}

	@Test
	public void resetEndsTheCountdown() throws Exception {
		start();
		press("Start");
		await(() -> timer().getText().equals("10 minutes"), 8000);
		press("Reset");
		// Checked again after the thread exits, so the countdown cannot redraw the board on its
		// way out.
		assertReset();
		await(() -> countdowns() == 0, 3000);
		assertReset();
	}

	@Test
	public void startAfterResetRunsOneCountdown() throws Exception {
		start();
		press("Start");
		await(() -> timer().getText().equals("12 minutes"), 3000);
		// Start again before the old thread wakes from its two-second sleep . . .
		press("Reset");
		press("Start");
		await(() -> countdowns() == 1, 4000);
		// . . . and while its boat is crossing. The new countdown goes on.
		await(() -> timer().getText().equals("0 - All clear!"), 30000);
		press("Reset");
		press("Start");
		await(() -> countdowns() == 1, 4000);
		await(() -> timer().getText().equals("10 minutes"), 6000);
	}

	@Test
	public void closingTheWindowEndsTheCountdown() throws Exception {
		start();
		press("Start");
		await(() -> timer().getText().equals("11 minutes"), 5000);
		// Called directly so the closing path runs here; the later AfterEach call finds the frame
		// no longer displayable and does nothing.
		close();
		assertFalse(frame.isDisplayable());
		await(() -> countdowns() == 0, 3000);
	}
}
