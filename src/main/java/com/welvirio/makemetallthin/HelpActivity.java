/*
 * Shows a swipeable run of help images: the layout's ViewPager gets an ImagePagerAdapter built
 * over ImageResources.ids, and a CirclePageIndicator bound to that pager marks the current page.
 */
package com.welvirio.makemetallthin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.welvirio.makemetallthin.content.ImageResources;
import com.welvirio.makemetallthin.pager.ImagePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class HelpActivity extends Activity {

	private  ViewPager viewPager = null;
	private  CirclePageIndicator pageIndicator = null;
	private  ImagePagerAdapter pagerAdapter = null;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		viewPager=(ViewPager)findViewById(R.id.viewpager1);
		pageIndicator=(CirclePageIndicator)findViewById(R.id.indicator);
		

		pagerAdapter=new ImagePagerAdapter(this,ImageResources.ids);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached only after the pager has its adapter, since the indicator
        // needs a pager that already has one.
        pageIndicator.setViewPager(viewPager);
	}

}
