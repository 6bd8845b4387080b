/*
 * Tests build a JWebKit, load a page from a string or a temp file, and check listener callbacks,
 * the page title and script results. Callbacks append to one events list, which JUnit makes new
 * for each test method.
 */
package com.solvato.jwebkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JWebKitTest {

	private final List<String> events = new ArrayList<String>();

	/**
	 * Each event is tagged with the listener's name, so the order across listeners can be
	 * asserted.
	 */
	private JWebKitListener recorder(final String name) {
		return new JWebKitListener() {
			public void didStartProvisionalLoadForFrame() {
				events.add(name + " start");
			}

			public void didFinishLoadForFrame() {
				events.add(name + " finish");
			}
		};
	}

	@Test
	public void loadContentTellsListenersInOrderAndGivesTitle() {
		JWebKit webKit = new JWebKit(true);
		JWebKitListener twice = recorder("b");
		webKit.addJWebKitListener(recorder("a"));
		// Adding null and adding one listener twice: the expected list shows null adds no events
		// and the double listener fires twice per event.
		webKit.addJWebKitListener(null);
		webKit.addJWebKitListener(twice);
		webKit.addJWebKitListener(twice);
		webKit.loadContent("<html><head><title>Hello</title></head></html>", "http://localhost/");
		// All starts come before any finish, each in the order the listeners were added.
		assertEquals(Arrays.asList("a start", "b start", "b start", "a finish", "b finish", "b finish"), events);
		assertEquals("Hello", webKit.getPageTitle());
	}

	@Test
	public void loadURLGivesTitleOfFile() throws Exception {
		File page = File.createTempFile("page-", ".html");
		page.deleteOnExit();
		Files.write(page.toPath(), "<title>From file</title>".getBytes("UTF-8"));
		JWebKit webKit = new JWebKit(true);
		webKit.loadURL(page.toURI().toString());
		assertEquals("From file", webKit.getPageTitle());
	}

	@Test
	public void scriptSetsAndReturnsTitleUntilClosed() {
		JWebKit webKit = new JWebKit(true);
		webKit.executeScript("document.title = 'Set by script'");
		assertEquals("Set by script", webKit.executeScriptWithReturn("document.title"));
		webKit.close();
		// After close the title reads as null.
		assertNull(webKit.getPageTitle());
	}
}
