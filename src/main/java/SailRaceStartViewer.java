import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The start: a small applet viewer for SailRaceStart. It does what a browser does for the applet
 * and no more: page parameters from name=value arguments, the document base where
 * SailRaceStart.class was loaded from, images and audio clips from the JDK.
 */
public class SailRaceStartViewer implements AppletStub, AppletContext {
	private final Map<String, String> params = new HashMap<>();
	private final URL base = SailRaceStart.class.getResource("SailRaceStart.class");

	public static void main(String[] args) {
		SailRaceStartViewer viewer = new SailRaceStartViewer();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0)
				viewer.params.put(arg.substring(0, eq), arg.substring(eq + 1));
		}

		SailRaceStart applet = new SailRaceStart();
		applet.setStub(viewer);
		// The applet reads its width in init, so it is sized first.
		applet.setSize(400, 300);
		applet.setPreferredSize(applet.getSize());

		Frame frame = new Frame("SailRaceStart");
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		applet.init();
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}

	// The stub's part.
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// The context's part: images and audio clips; the applet makes none of the other calls.
	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
