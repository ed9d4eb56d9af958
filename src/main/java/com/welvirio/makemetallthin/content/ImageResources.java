package com.welvirio.makemetallthin.content;

/**
 * The position in this array is the page order, and the last id is the page whose tap moves on.
 */
public class ImageResources {
	// drawable resource ids of the pager images
	public static int[] ids = {2130837618, 2130837619, 2130837620, 2130837621, 2130837622, 2130837623};
}
