import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Boat race starting sequence.

 * flag     mins
 * yellow up    10
 * yellow down   6
 * blue up       5
 * blue down     1
 * red up        0

 */

public class SailRaceStart extends Applet implements Runnable, ActionListener {
	private final static int IMAGE_Y = 50;
	private final static int WAIT_TIME = 50;

	public void actionPerformed(ActionEvent e) {
		// If started, then countdown.
		if (e.getSource() == startBtn) {
			// Pressing Start while a countdown is running only changes the label. It never starts
			// a second thread.
			startBtn.setLabel("Countdown");
			Dimension d = startBtn.getSize();
			System.out.println(d);

			startBtn.setSize(70, 23);

			// If the thread is already going, don't do anything.
			if (!running) {
				thread = new Thread(this);
				running = true;
				thread.start();

				this.invalidate();
				this.validate();
			}
		} else	//If they want to reset
		{
			resetFlags();
		}
	}

	public int getHeight() {
		Dimension d = getSize();
		return d.height;
	}

	public int getWidth() {
		Dimension d = getSize();
		return d.width;
	}

	public void init() {
		// Very important!  Initialize all GUI controls here!
		try {
			horn = getAudioClip(getDocumentBase(), "boathorn.au");
		} catch (Exception e) {
			e.printStackTrace();
		};

		// Set up the GUI layout.
		setLayout(new GridLayout(3, 1));

		// First, put the flags at the top
		flagsPanel = new Panel();
		flagsPanel.setBackground(Color.white);
		add(flagsPanel);
		flagsPanel.setLayout(new FlowLayout());
		// Three flag canvi.
		y_raceCanvas = new RaceCanvas(this, 90, 90);
		flagsPanel.add(y_raceCanvas);
		b_raceCanvas = new RaceCanvas(this, 90, 90);
		flagsPanel.add(b_raceCanvas);
		r_raceCanvas = new RaceCanvas(this, 90, 90);
		flagsPanel.add(r_raceCanvas);

		// Add borders around the flag canvi.
		y_raceCanvas.doOutline();
		b_raceCanvas.doOutline();
		r_raceCanvas.doOutline();

		timerPanel = new Panel(new GridLayout(1, 2));
		add(timerPanel);

		// Start, reset, and branding
		controlPanel = new Panel();
		// Buttons for controlling start and reset.
		startBtn = new Button("   Start   ");
		resetBtn = new Button("Reset");
		controlPanel.add(startBtn);
		controlPanel.add(resetBtn);
		// Action listeners for the start and reset buttons.
		startBtn.addActionListener(this);
		resetBtn.addActionListener(this);

		// Add a blank label and club branding.
		lBlank = new Label("");
		controlPanel.add(lBlank);
		lBrand = new Label("Northwind Boating Society");
		lBrand.setFont(new Font("Serif", Font.BOLD, 10));
		controlPanel.add(lBrand);

		timerPanel.add(controlPanel);

		// Status section
		messagePanel = new Panel(new BorderLayout());

		// Display the heading . . .
		sHeading = "Starting Sequence:";
		lHeading = new Label();
		lHeading.setFont(new Font("SansSerif", Font.BOLD, 14));
		lHeading.setText(sHeading);
		messagePanel.add(lHeading, BorderLayout.NORTH);

		// Display time code . . .
		sTimer = "Waiting to begin";
		lTimer = new Label();
		lTimer.setFont(new Font("SansSerif", Font.BOLD, 14));
		lTimer.setText(sTimer);
		messagePanel.add(lTimer, BorderLayout.CENTER);

		//Display the explanation . . .
		sExplanation = "Waiting";
		taExplanation = new TextArea(sExplanation, 3, 25, TextArea.SCROLLBARS_NONE);
		taExplanation.setBackground(Color.lightGray);
		messagePanel.add(taExplanation, BorderLayout.SOUTH);

		// Add the panel to the container
		timerPanel.add(messagePanel);

		coursePanel = new Panel(new GridLayout(1, 1));
		coursePanel.setBackground(Color.white);
		add(coursePanel);

		// Make a canvas for the sailboat and animate it
		s_raceCanvas = new RaceCanvas(this, this.getWidth(), 30);
		s_raceCanvas.setBackground(Color.blue);
		coursePanel.add(s_raceCanvas);

		// Load the sb image
		sb = getImage(getDocumentBase(), "sb.gif");

		// And give it to the canvas
		s_raceCanvas.setImage(sb);
		s_raceCanvas.setX(this.getWidth());

		this.repaint();
	}

	/**
	 * The countdown thread only updates the strings. This copies them into the controls whenever a
	 * repaint happens.
	 */
	public void paint(Graphics g) {
		// Very important!  Update the GUI during this call.
		g.setColor(color);
		lTimer.setText(sTimer);
		taExplanation.setText(sExplanation);
	}

	/**
	 * This method is called to start the sail boat.
	 */
	public void raceStart() {
		// The boat starts at the right edge and moves one pixel per step until it is fully past
		// the left edge. With a 400-pixel applet, a 50-pixel image and a 50 ms delay, that is 450
		// steps, about 22.5 seconds. Reset, stop or a new Start replaces the countdown thread and stops
		// the boat.
		Thread countdown = thread;
		int pos = getWidth();
		int starty = 200;
		// A missing or non-numeric "imageY" or "delay" parameter makes parseInt throw
		// NumberFormatException, so the defaults below apply.
		String strY = getParameter("imageY");
		String strWait = getParameter("delay");
		int nWait;
		try {
			nWait = Integer.parseInt(strWait);
		} catch (NumberFormatException nfe) {
			nWait = WAIT_TIME;
		}
		try {
			starty = Integer.parseInt(strY);
		} catch (NumberFormatException nfe) {
			starty = IMAGE_Y;
		}
		s_raceCanvas.setY(starty);

		// The image width is read again on every pass, so the end point follows the image once its
		// width is known.
		while (pos > (0 - sb.getWidth(this)) && thread == countdown) {
			s_raceCanvas.setX(--pos);
			s_raceCanvas.repaint();

			try {
				Thread.sleep(nWait);
			} catch (InterruptedException ie) {
				System.out.println("IE");
			} // End try/catch
		} // End while

		// Resetting also clears running, so the countdown loop in run ends after this returns. A boat
		// that was stopped leaves the board to whoever stopped it.
		if (thread == countdown)
			resetFlags();
	}

	/**
	 * This method sets all the race flags back to their defaults.
	 */
	public void resetFlags() {
		// The countdown thread stops at its next check of running.
		running = false;
		thread = null;

		startBtn.setLabel("   Start   ");
		sTimer = "12 minutes to start";
		lTimer.setText(sTimer);
		sHeading = "Starting Sequence:";
		lHeading.setText(sHeading);
		sExplanation = "Waiting";
		taExplanation.setText(sExplanation);

		// All three flag canvases return to white.
		color = Color.white;
		y_raceCanvas.setBackground(color);
		b_raceCanvas.setBackground(color);
		r_raceCanvas.setBackground(color);

		repaint();
	}	// resetFlags definition

	/**
	 * This method counts down the starting sequence and then calls the race start method.
	 */
	public void run() {
		int i;

		try {
			// Count down from 12 to 0, until Reset, stop or a new Start replaces this thread.
			for (i = 12; i > -1 && running && thread == Thread.currentThread(); i--) {
				// What do I do at certain intervals?
				switch (i) {
					// Only this case and case 11 write the label directly. The other cases set
					// sTimer and rely on paint() to copy it into the label.
					case 12:
						sExplanation = "Waiting . . .";
						taExplanation.setText(sExplanation);
						sTimer = Integer.toString(i) + " minutes";
						lTimer.setText(Integer.toString(i) + " minutes");
						repaint();
						break;
					case 11:
						sTimer = Integer.toString(i) + " minutes";
						lTimer.setText(Integer.toString(i) + " minutes");
						repaint();
						break;
					// Yellow goes up at 10 minutes to the whistle.  Horn sounds.
					case 10:
						// The clip is loaded again here, so cases 5 and 0 play the clip set at
						// this step or in init.
						horn = getAudioClip(getDocumentBase(), "boathorn.au");
						color = Color.yellow;
						y_raceCanvas.setBackground(color);
						sExplanation = "Yellow warning flag is raised at 10 minutes before the start!  Horn sounds!";
						sTimer = Integer.toString(i) + " minutes";

						horn.play();
						repaint();
						break;
					case 9:
					case 8:
					case 7:
						sTimer = Integer.toString(i) + " minutes";
						repaint();
						break;
					// Yellow goes down at 6 minutes to the whistle.  No horn.
					case 6:
						color = Color.white;
						y_raceCanvas.setBackground(color);
						sExplanation = "Yellow warning flag is lowered at six minutes to start.  No horn.";
						sTimer = Integer.toString(i) + " minutes";
						repaint();
						break;
					case 5:
						color = Color.blue;
						b_raceCanvas.setBackground(color);
						sExplanation = "Blue preparation flag raised!  Horn sounds!";
						horn.play();
						sTimer = Integer.toString(i) + " minutes";
						repaint();
						break;
					// This case uses the singular "minute".
					case 1:
						color = Color.white;
						b_raceCanvas.setBackground(color);
						sExplanation = "Blue preparation flag is lowered.  No horn.";
						sTimer = Integer.toString(i) + " minute";
						repaint();
						break;
					case 4:
					case 3:
					case 2:
						sTimer = Integer.toString(i) + " minutes";
						repaint();
						break;
					case 0:
						color = Color.red;
						r_raceCanvas.setBackground(color);
						horn.play();
						sExplanation = "START!  Red flag goes up!  Horn sounds!  The race has begun!";
						sTimer = "0 - All clear!";
						repaint();
						// This runs synchronously, so the boat animation finishes before the final
						// sleep.
						raceStart();
						break;
				}
				Thread.sleep(2 * 1000);
			}
			// A replaced thread leaves running alone, as it may belong to a new countdown.
			if (thread == Thread.currentThread())
				running = false;
		} catch (InterruptedException ie) {
			System.out.println("BlewIt");
		} catch (NegativeArraySizeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing running ends the countdown thread at its next loop check.
	 */
	public void stop() {
		running = false;
		thread = null;
	}

	/**
	 * Skipping the background clear reduces flicker.
	 */
	public void update(Graphics g) {
		// Calls paint and doesn't erase the canvas first.  This reduces flickering.
		paint(g);
	}

	// Canvas used for the flags and the sail boat.
	public static class RaceCanvas extends Canvas {
		private final SailRaceStart sailRace;
		private int x;
		private int y;
		private int w;
		private int h;
		private boolean outline;
		private Image img;

		public RaceCanvas(final SailRaceStart sailRace, int w, int h) {
			this.sailRace = sailRace;
			this.setSize(w, h);
			this.setBackground(Color.white);

			this.w = w;
			this.h = h;
		}

		public void doOutline() {
			outline = true;
		}

		public void paint(Graphics g) {
			// img only decides whether anything is drawn. The image drawn is always the applet's
			// sb.
			if (img != null)
				g.drawImage(sailRace.sb, x, y, this);

			if (outline) {
				Dimension d = this.getSize();
				g.setColor(Color.black);
				// The width and height are reduced by one so the right and bottom edges fall
				// inside the canvas.
				g.drawRect(0, 0, d.width - 1, d.height - 1);
			}
		}

		public void setImage(Image img) {
			this.img = img;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}
	}

	// Our local variables
	private Color color;
	private Thread thread;

	// Is the thread running?
	private boolean running;

	// Images and audio.
	private Image sb;
	private Graphics graphics;
	private AudioClip horn;

	// Button controls.
	private Button startBtn;
	private Button resetBtn;

	// Strings to control the GUI with.
	private String sTimer;
	private String sExplanation;
	private String sHeading;

	// Labels for displaying in GUI
	private Label lTimer;
	private Label lExplanation;
	private Label lHeading;
	private Label lBlank;
	private Label lBrand;

	// I'm trying a textArea on this one so the text can wrap.
	private TextArea taExplanation;

	// Canvasies to draw on.
	private RaceCanvas y_raceCanvas;
	private RaceCanvas b_raceCanvas;
	private RaceCanvas r_raceCanvas;
	private RaceCanvas s_raceCanvas;	// the sail boat's place to draw

	// Panels to store things in
	private Panel flagsPanel;
	private Panel timerPanel;
	private Panel coursePanel;
	private Panel messagePanel;
	private Panel controlPanel;
}	// SailRaceStart definition
