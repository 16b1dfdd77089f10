package com.calderen.bellaftervib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SetupActivity extends BaseActivity2 {


    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
     * will keep every loaded fragment in memory.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    
    private LinearLayout adLayout;
	private AdView admobView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_main);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(super.getSupportFragmentManager());
        mSectionsPagerAdapter.notifyDataSetChanged();
        

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Opens on the middle page (flash) rather than the first.
        mViewPager.setCurrentItem(1);
        
        // adLayout must be assigned before initAdmob(), which adds the banner to it.
        adLayout = (LinearLayout)findViewById(R.id.layout_ad_4);
		initAdmob();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page,
            // with the page number as its lone argument.
        	Fragment fragment = new Fragment();
            Bundle args = new Bundle();
            
            // Page order: 0 is vibration, 1 is flash, 2 is shake. "section_number" is one-based.
            // Any other position returns a plain Fragment with empty arguments, so these cases
            // must stay in step with getCount().
            switch(position) {
            case 0:
            	fragment = new SetupFragmentVib();
	            args.putInt("section_number", position + 1);
				break;
            case 1:
	            fragment = new SetupFragmentFlash();
	            args.putInt("section_number", position + 1);
				break;
            case 2:
            	fragment = new SetupFragmentShake();
	            args.putInt("section_number", position + 1);
				break;
            }
            
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	String pageTitle = null;
            switch (position) {
                case 0:
                	pageTitle = getString(R.string.title_section1);
                	break;
                case 1:
                	pageTitle = getString(R.string.title_section2);
                	break;
                case 2:
                	pageTitle = getString(R.string.title_section3);
                	break;
            }
            // Null for a position outside 0 to 2.
            return pageTitle;
        }

        // Pages are kept; nothing is destroyed when they leave the screen.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	
        }
        
        /**
         * Applies the app font to the pager's views on every update, so newly created pages get it
         * as well.
         */
        @Override
	    public void finishUpdate(ViewGroup container){
	            //app TypeFace
	            setGlobalFont(container);
	            super.finishUpdate(container);
	    }
    }
    
    /**
     * The banner is destroyed before super.onDestroy(). A failure there is only logged, so
     * teardown still finishes.
     */
    @Override
	public void onDestroy() {
		try {
			if (admobView != null) {
				admobView.destroy();
			}
		} catch(Exception e) {
			MyException.showLog("admobView="+e.toString());
		}
		super.onDestroy();
	}
	
	
	private void initAdmob() {
		try {
			admobView = new AdView(this);
			admobView.setAdUnitId(Constant.getAdmobID());
			admobView.setAdSize(AdSize.SMART_BANNER);
			// Clears the container so it holds a single banner.
			adLayout.removeAllViewsInLayout();
			adLayout.addView(admobView);
			admobView.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			    	// The banner is animated in only after an ad loads. If loading fails, the
			    	// layout keeps the empty view.
			    	animationAd(admobView);
			    }
			});
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			admobView.loadAd(adRequest);
		} catch(Exception e) {
			MyException.showLog(e.toString());
		}
	}
}
