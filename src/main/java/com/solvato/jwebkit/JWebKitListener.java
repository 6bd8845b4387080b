/*
 * Receives JWebKit notifications when a frame starts and finishes loading.
 */
package com.solvato.jwebkit;

public interface JWebKitListener {
	public void didFinishLoadForFrame();
	public void didStartProvisionalLoadForFrame();
}
