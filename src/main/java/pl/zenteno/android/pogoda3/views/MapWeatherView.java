package pl.zenteno.android.pogoda3.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import pl.zenteno.android.pogoda3.R;

import unnamed.CityNames;
import unnamed.WeatherInfo;
import unnamed.WeatherMap;
import unnamed.WeatherUtils;

/**
 * 		Custom view to create a map consisting weather data. 
 * Shows city abbreviations, current temperature and weather 
 * icons.
 * 
 */

public class MapWeatherView extends View {

	private WeatherMap mapData;
	private WeatherInfo cityData;
	
	private RectF mapRect;
	private Bitmap mapBitmap;
	private Bitmap iconBitmap;
	private BitmapFactory.Options options;
	private Canvas canvas;
	
	/*
	 * Array of positions to properly draw city abbreviations, icons and
	 * texts with values. 
	 */
	
	private int[] xPositions = {25,   293, 560, 153, 439, 106, 338, 574};
	/**
	 * Parallel arrays indexed like CityNames.MAP_CITIES, giving pixel positions inside mapBitmap,
	 * not the view. They need exactly 8 entries to match the size check in onDraw.
	 */
	private int[] yPositions = {191, 162, 188, 393, 389, 600, 655, 599};
	private int[] iconX = {11,  275, 543, 141, 424, 91,  323, 558};
	private int[] iconY = {31,   2,   29,  232, 229, 440, 495, 439};
	
	private int mapWidth;
	private int mapHeight;
	
	private float textWidth = 0;
	private int textSize = 36;
	
	private Paint backgroundPaint;
	private Paint textPaint;
	
	private String cityName;
	private String label;
	
	public MapWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapWidth = Integer.parseInt(getResources().getString(R.string.weather_map_poland_width));
		mapHeight = Integer.parseInt(getResources().getString(R.string.weather_map_poland_height));
		initPaints();
	}

	public MapWeatherView(Context context) {
		super(context);
		mapWidth = Integer.parseInt(getResources().getString(R.string.weather_map_poland_width));
		mapHeight = Integer.parseInt(getResources().getString(R.string.weather_map_poland_height));
		initPaints();
	}
	
	/**
	 * Adjusts the map height by proportion to map width.
	 * @param w Map width.
	 * @return Map height.
	 */
	
	private int scaleToMap(int w) {
		// Never scales up. Multiplying before dividing keeps integer precision; with width 600 and
		// height 700, w 300 gives 300 * 700 / 600 = 350.
		if (w >= mapWidth) {
			return mapHeight;
		}
		
		return (w * mapHeight / mapWidth);
	}
	
	/**
	 * Initialize paints needed to perform drawing operations
	 * on screen.
	 */
	
	private void initPaints() {
		options = new BitmapFactory.Options();
		options.inScaled = true;
		
		// Copied to a mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable one.
		mapBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.weather_info_map, options).copy(Bitmap.Config.ARGB_8888, true);
		iconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_cloudy);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setColor(getResources().getColor(R.color.main_dark));
		textPaint.setTextSize(textSize);
		
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.BLACK);
		
		// This canvas writes into mapBitmap itself, so labels and icons stay in the bitmap between
		// draws of the same data.
		canvas = new Canvas(mapBitmap);
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// This local shadows the field; the full-size branch below uses the field via
		// this.mapHeight.
		int mapHeight = scaleToMap(getWidth());
		
		// At or above native width the map is centered unscaled. Below it, the map stretches to
		// the view width with proportional height, centered vertically.
		if (getWidth() >= mapWidth) {
			mapRect = new RectF(getWidth() / 2 - mapWidth / 2, 
					getHeight() / 2 - this.mapHeight / 2, 
					getWidth() / 2 + mapWidth / 2, 
					getHeight() / 2 + this.mapHeight / 2);
		}
		
		else {
			mapRect = new RectF(0, 
					getHeight() / 2 - mapHeight / 2, 
					getWidth(), 
					getHeight() / 2 + mapHeight / 2);
		}
		
		// Exactly 8 entries are required because the position arrays hold 8.
		if (mapData != null && mapData.getWeatherMap() != null && 
				mapData.getWeatherMap().size() == 8) {
			
			//rysuj tekst i pogode
			for (int i = 0; i < mapData.getWeatherMap().size(); ++i) {
				cityName = CityNames.MAP_CITIES[i];
				cityData = mapData.getWeatherMap().get(cityName);
				label = cityName + " " + cityData.getTemperature();
				
				textWidth = textPaint.measureText(label);
				// The backdrop runs from 10 px left of the text to 5 px past its end, and from 30
				// px above the baseline to 5 px below, for 36 px text.
				this.canvas.drawRect(xPositions[i] - 10, 
						yPositions[i] - 30, 
						xPositions[i] + textWidth + 5, 
						yPositions[i]+5, 
						backgroundPaint);
				this.canvas.drawText(label, 
						xPositions[i], 
						yPositions[i], 
						textPaint);
				
				// -1 marks an icon not yet resolved; the result is cached on cityData so the
				// lookup runs once.
				if (cityData.getIconId() == -1) {
					cityData.setIconId(WeatherUtils.
							getWeatherIcon(cityData.getCloudiness(), 0));
				}
				
				iconBitmap = BitmapFactory.decodeResource(getResources(),
						cityData.getIconId());
				
				this.canvas.drawBitmap(iconBitmap, iconX[i], iconY[i], null);
			}
		}
		
		// The annotated bitmap is scaled into mapRect on the view's canvas.
		canvas.drawBitmap(mapBitmap, null, mapRect, null);
	}
	
	public void setMapWeatherPoland(WeatherMap map) {
		// Does not invalidate; the new data shows on the next draw, on a clean map, so no label
		// or icon of the earlier data stays visible.
		this.mapData = map;
		mapBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.weather_info_map, options).copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(mapBitmap);
	}
	
	public void setSkinId(int id) {
		// Ids other than 0, 1 and 2 leave the text color unchanged.
		switch (id) {
		case 0:
			textPaint.setColor(getResources().getColor(R.color.main_dark));
			break;

		case 1:
			textPaint.setColor(Color.WHITE);
			break;
			
		case 2:
			textPaint.setColor(getResources().getColor(R.color.message_content));
			break;
		}
	}
}
