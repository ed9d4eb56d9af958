/*
 * Backs a ViewPager with one fit-centred ImageView per drawable id in the given array. The pager
 * asks for the count, creates each page on demand in instantiateItem and removes it in destroyItem
 * when it scrolls away. Tapping the last page opens MainActivity2 with FLAG_ACTIVITY_CLEAR_TOP,
 * and taps on any other page do nothing.
 */
package com.welvirio.makemetallthin.pager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welvirio.makemetallthin.MainActivity2;

public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private int[] imageIds;
	
	public ImagePagerAdapter(Context context, int[] imageIds) {
		super();
		this.context = context;
		this.imageIds = imageIds;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(imageIds[position]);
		
		((ViewPager) container).addView(imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener keeps the position it was created for, so with an array of six ids
				// only the page at position 5 starts the activity.
				if (position == imageIds.length - 1) {
					Intent i = new Intent(context, MainActivity2.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}
			}
		});
		
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the ImageView that instantiateItem returns, so an identity
		// check pairs a view with its page.
		return view == object;
	}

}
