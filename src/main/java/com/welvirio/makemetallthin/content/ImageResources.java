package com.welvirio.makemetallthin.content;

import com.welvirio.makemetallthin.R;

/**
 * The position in this array is the page order, and the last id is the page whose tap moves on.
 */
public class ImageResources {
	// drawable resource ids of the pager images
	public static int[] ids = {R.drawable.help_page1, R.drawable.help_page2, R.drawable.help_page3,
			R.drawable.help_page4, R.drawable.help_page5, R.drawable.help_page6};
}
