/*
 * Parses one weather record from a string whose fields are separated by "#!#" and exposes them
 * through getters. The piece count picks the layout: 10 pieces hold an identifier, seven weather
 * values and two sources; 9 hold the same without the identifier; 8 hold the identifier and the
 * weather values without sources. Temperature and feels-like get a degree sign appended, and
 * feels-like loses any parentheses.
 */
package unnamed;

public class WeatherInfo {
	
	private String identifier;
	private String time;
	private String temperature;
	private String feelsLike;
	private String windSpeed;
	private String humidity;
	private String pressure;
	private String cloudiness;
	
	private String sourceA;
	private String sourceB;
	
	private int iconId;
	
	public WeatherInfo() {
		
	}
	
	public WeatherInfo(String weatherInfoString) {
		boolean openWeatherMap = false;
		String[] pieces = weatherInfoString.split("#!#");
		int count = 0;

		// ten pieces: identifier, weather values and both sources
		if (pieces.length == 10) {
			openWeatherMap = true;
			this.identifier = pieces[count++];
		}
		
		// nine pieces: weather values and both sources, no identifier
		if (pieces.length == 9) {
			openWeatherMap = true;
			this.identifier = "";
		}
		
		// eight pieces: identifier and weather values, no sources
		if (pieces.length == 8){
			this.identifier = pieces[count++];
			this.sourceA = "";
			this.sourceB = "";
		}
		
		// With any other piece count, seven values are still read from the start while identifier
		// and both sources stay null. Too few pieces throw, and the catch then empties every field
		// except identifier. Example: "12:00#!#5#!#(3)" plus six more pieces gives time "12:00",
		// temperature "5°" and feels-like "3°".
		try {
			this.time = pieces[count++];
			this.temperature = pieces[count++] + "\u00b0";
			this.feelsLike = pieces[count++].replaceAll("[()]","") + "\u00b0";
			this.windSpeed = pieces[count++];
			this.humidity = pieces[count++];
			this.pressure = pieces[count++];
			this.cloudiness = pieces[count++];
			
			if (openWeatherMap) {
				this.sourceA = pieces[count++];
				this.sourceB = pieces[count++];
			}
		}
		catch(Exception e) {
			this.time = "";
			this.temperature = "";
			this.feelsLike = "";
			this.windSpeed = "";
			this.humidity = "";
			this.pressure = "";
			this.cloudiness = "";
			this.sourceA = "";
			this.sourceB = "";
		}		

		// Stays -1 until setIconId is called.
		this.iconId = -1;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getTime() {
		return time;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getFeelsLike() {
		return feelsLike;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getPressure() {
		return pressure;
	}
	
	public String getCloudiness() {
		return cloudiness;
	}

	public int getIconId() {
		return iconId;
	}
	
	public String getSourceA() {
		return sourceA;
	}

	public String getSourceB() {
		return sourceB;
	}

	@Override
	public String toString() {
		return identifier + " " + time + " " + temperature + "/" + feelsLike + " " + 
	            windSpeed + " " + humidity + " " + pressure + " " + cloudiness + " " +
			sourceA + " " + sourceB;
	}

}
