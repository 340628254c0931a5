/*
 * Stand-in for an applet viewer, the host program that an applet needs and that is not part of
 * the game. It shows the stonewal applet in a Frame at 800 x 600, answers its AppletStub and
 * AppletContext from the folder that holds stonewal.class and the card sheets, and calls init,
 * start, stop and destroy as a viewer does.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class AppletViewer implements AppletStub, AppletContext {
	final URL base = stonewal.class.getProtectionDomain().getCodeSource().getLocation();

	public static void main( String[] args ) {
		AppletViewer viewer = new AppletViewer();
		stonewal applet = new stonewal();
		Frame frame = new Frame( "stonewal" );
		applet.setStub( viewer );
		// The applet stays hidden during init, as in a classic viewer: init needs its peer for
		// createImage, but a shown applet would be painted before its buffers exist.
		applet.setVisible( false );
		frame.add( applet );
		frame.addNotify();
		Insets in = frame.getInsets();
		frame.setSize( 800 + in.left + in.right, 600 + in.top + in.bottom );
		applet.setSize( 800, 600 );
		applet.init();
		applet.setVisible( true );
		frame.setVisible( true );
		applet.start();
		frame.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				applet.stop();
				applet.destroy();
				System.exit( 0 );
			}
		} );
	}
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	/**
	 * Every parameter gives null here, unlike the JDK applet viewer, which returns the value of
	 * the page's PARAM tag.
	 */
	public String getParameter( String name ) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize( int width, int height ) {}
	public Image getImage( URL url ) { return Toolkit.getDefaultToolkit().getImage( url ); }
	public AudioClip getAudioClip( URL url ) { return null; }
	public Applet getApplet( String name ) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument( URL url ) {}
	public void showDocument( URL url, String target ) {}
	public void showStatus( String status ) {}
	public void setStream( String key, InputStream stream ) {}
	public InputStream getStream( String key ) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
