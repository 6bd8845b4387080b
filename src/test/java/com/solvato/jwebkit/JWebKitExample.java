package com.solvato.jwebkit;

import java.io.File;

/**
 * Does the host's part: makes the view at once, loads the page named by the argument, runs two
 * scripts and closes the view.
 */
public class JWebKitExample {

	public static void main(String[] args) {
		// Final so the listener below can read the page title from it when a load finishes.
		final JWebKit webKit = new JWebKit(true);
		webKit.addJWebKitListener(new JWebKitListener() {
			public void didStartProvisionalLoadForFrame() {
				System.out.println("Load started");
			}

			public void didFinishLoadForFrame() {
				System.out.println("Load finished: " + webKit.getPageTitle());
			}
		});
		// The first argument is required. toURI turns the file path into a file: URL for loadURL.
		webKit.loadURL(new File(args[0]).toURI().toString());
		webKit.executeScript("document.title = 'Set by script'");
		System.out.println("Title: " + webKit.executeScriptWithReturn("document.title"));
		webKit.close();
	}
}
