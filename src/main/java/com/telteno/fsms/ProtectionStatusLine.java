/*
 * Mutable holder that pairs a protection status text with its display colour, starting as empty
 * text in black.
 */
package com.telteno.fsms;

import android.graphics.Color;

// A bean that holds the protection status line displayed.
public class ProtectionStatusLine {
	private String mStatusText = "";
	private int    mStatusColor = Color.BLACK;

	// Get-methods
	public String getStatusText()  { return mStatusText; }
	public int    getStatusColor() { return mStatusColor; }
	
	// Set-methods
	public void setStatusText (String statusText) { mStatusText = statusText; }
	public void setStatusColor(int    statusColor) { mStatusColor = statusColor; }
}
