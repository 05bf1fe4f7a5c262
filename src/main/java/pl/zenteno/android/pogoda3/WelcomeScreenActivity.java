/*
 * Shows a four-page swipeable introduction once, then forwards to MainActivity. A boolean in the
 * default shared preferences records that the intro was seen, and it is set only when the start
 * button is tapped. On later launches the activity forwards straight away and finishes. In both
 * cases onCreate ends by calling RodoAppConnector.startRodoActivity.
 */
package pl.zenteno.android.pogoda3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import pl.zenteno.android.rodo.RodoAppConnector;

import unnamed.WeatherUtils;

public class WelcomeScreenActivity extends Activity{
	
	private ViewPager pager;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private TextView startButton;
	private CirclePageIndicator pageIndicator;
	private Intent intent;
	
	/**
	 * Each page inflates item_intro and shows one of four intro drawables chosen by position, so
	 * the count of 4 must match the switch cases. It uses the View-based PagerAdapter callbacks,
	 * adding and removing page views on the pager itself. isViewFromObject holds because
	 * instantiateItem returns the page view as its key object.
	 */
	class IntroPagerAdapter extends PagerAdapter {		
		@Override
		public int getCount() {
			return 4;
		}
		@Override
		public Object instantiateItem(View view, int position) {	//making view visible
			View v = inflater.inflate(R.layout.item_intro, null);
			ImageView iv = (ImageView) v.findViewById(R.id.iv_introImage);
			try {
				switch(position) {
					
				case 0: 
					iv.setImageResource(R.drawable.intro2);
					break;
					
				case 1:
					iv.setImageResource(R.drawable.intro3);
					break;
				case 2: 
					iv.setImageResource(R.drawable.intro4);
					break;
				
				case 3:
					iv.setImageResource(R.drawable.intro5);
					break;	
				
				}
				
			} catch (OutOfMemoryError e) {
				// the page is left without its image
			}	
			((ViewPager )view).addView(v, 0);
		
			return v;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
		    return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {	//making view invisible
			Log.d("WelcomeScreen->", "destroying view at position " + position);
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_welcomescreen);				
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		// The flag is written only in the click handler, so leaving with back shows the intro
		// again on the next launch.
		if (!prefs.getBoolean("prefs_was_welcomescreen_shown", false)){		
			startButton = (TextView) findViewById(R.id.btn_start);	
			startButton.setTypeface(WeatherUtils.getTypeface(getApplicationContext(), "Roboto-Regular.ttf"));
			startButton.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {				
					prefs.edit().putBoolean("prefs_was_welcomescreen_shown", true).commit();
					intent = new Intent(WelcomeScreenActivity.this, MainActivity.class);					
					startActivity(intent);
					finish();
				}
			});
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(new IntroPagerAdapter());
			pager.setOffscreenPageLimit(0);
			pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);		
			pageIndicator.setViewPager(pager);
			pageIndicator.setFillColor(Color.WHITE);
			
		} else {
			// finish removes this activity, so pressing back in MainActivity does not return here.
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		//STARTUJEMY UMOWY
		RodoAppConnector.startRodoActivity(this, true, false, true);
	}
}
