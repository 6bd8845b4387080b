/*
 * Embeds a native web view in an AWT component. The static block extracts the bundled native
 * library to a temp file and loads it before any instance can exist. createNSViewLong hands this
 * object to native code, which later calls the private load callbacks; those pass each event on to
 * the registered listeners. Script, load, title and close calls go straight to native methods, and
 * a shutdown hook closes the view when the JVM exits.
 */
package com.solvato.jwebkit;

import com.apple.eawt.CocoaComponent;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class JWebKit extends CocoaComponent {

	private Logger logger = Logger.getLogger(this.getClass().getName());

	static {
		String nativeLibMacName = "libJWebKit.dylib";
		URL nativeLibMacURL = JWebKit.class.getResource("/com/solvato/jwebkit/native/mac/"
				+ nativeLibMacName);
		try {
			// System.load needs a filesystem path, so the library inside the jar is copied out to
			// a temp file, which is deleted when the JVM exits.
			File nativeLibMacFile = File.createTempFile("JWebKit-", ".dylib");
			nativeLibMacFile.deleteOnExit();
			FileUtils.copyURLToFile(nativeLibMacURL, nativeLibMacFile);
			System.load(nativeLibMacFile.getAbsolutePath());
		} catch (IOException e) {
			// A failed copy makes class initialization fail, so the class cannot be used at all.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Read only when the native view is created, so changing it afterwards does not affect an
	 * existing view.
	 */
	private boolean openExternalLinksInDesktop = false;
	/**
	 * Created lazily on the first add, and null means no listeners. Duplicates are kept, so a
	 * listener added twice is notified twice.
	 */
	private ArrayList<JWebKitListener> listeners;
	
	public JWebKit() {
		
	}
	
	public JWebKit(boolean headless) {
		// With headless set, the native view is created immediately rather than waiting for the
		// component to request it.
		if (headless)
			this.createNSView();
	}
	
	public boolean isOpenExternalLinksInDesktop() {
		return openExternalLinksInDesktop;
	}

	public void setOpenExternalLinksInDesktop(boolean openExternalLinksInDesktop) {
		this.openExternalLinksInDesktop = openExternalLinksInDesktop;
	}

	public void addJWebKitListener(JWebKitListener listener) {
		if (listener == null)
			return;
		if (listeners == null)
			listeners = new ArrayList<JWebKitListener>();
		
		listeners.add(listener);
	}
	
	private void fireDidFinishLoadForFrame() {
		if (listeners == null)
			return;
		
		// Listeners are notified in registration order, on the thread that made the native
		// callback.
		for (JWebKitListener listener : listeners) {
			listener.didFinishLoadForFrame();
		}
	}
	
	private void fireDidStartProvisionalLoadForFrame() {
		if (listeners == null)
			return;
		
		for (JWebKitListener listener : listeners) {
			listener.didStartProvisionalLoadForFrame();
		}
	}
	
	public long createNSViewLong() {
		// Passing this lets native code call back into the load event methods. Each call registers
		// another shutdown hook.
		long p = nCreateNSView(this, isOpenExternalLinksInDesktop());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				JWebKit.this.close();
			}
		});
		return p;
	}

	public int createNSView() {
		return (int)createNSViewLong();
	}

	public native long nCreateNSView(JWebKit jwebKit, boolean openExternalLinksInDesktop);

	public native void nExecuteScript(String script);

	public native String nExecuteScriptWithReturn(String script);

	// Called from native code.
	private void didFinishLoadForFrame() {
		fireDidFinishLoadForFrame();
	}
	
	// Called from native code.
	private void didStartProvisionalLoadForFrame() {
		fireDidStartProvisionalLoadForFrame();
	}

	public void executeScript(String script) {
		nExecuteScript(script);
	}

	public String getPageTitle() {
		return nGetPageTitle();
	}
	
	public String executeScriptWithReturn(String script) {
		return nExecuteScriptWithReturn(script);
	}

	public void loadURL(final String urlString) {
		nLoadURL(urlString);
	}
	
	public void loadContent(String html, String baseURL) {
		nLoadContent(html, baseURL);
	}

	/**
	 * May run more than once, for example when called explicitly and again from the shutdown hook.
	 */
	public void close() {
		this.logger.info("Close JWebKit");
		nClose();
	}

	public native void nLoadURL(String urlString);
	
	public native void nLoadContent(String html, String baseURL);

	public native void nClose();

	public native String nGetPageTitle();

	public Dimension getMaximumSize() {
		return new Dimension(-1, -1);
	}

	public Dimension getMinimumSize() {
		return new Dimension(10, 10);
	}

	public Dimension getPreferredSize() {
		return new Dimension(400, 300);
	}
	
}
