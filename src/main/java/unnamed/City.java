/*
 * Holds a city and province pair and converts it to and from a JSON object keyed "city" and
 * "province".
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
	
	private String city;
	
	private String province;

	public City() {
		
	}
	
	public City(String city, String province) {
		this.city = city;
		this.province = province;
	}

	/**
	 * Throws JSONException if the text is not a JSON object or lacks either key.
	 */
	public City(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		city = obj.getString("city");
		province = obj.getString("province");
	}
	
	public String toJson() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("city", city);
			jObj.put("province", province);
		} catch (JSONException e) {
			;
		}
		return jObj.toString();
	}
	
	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	@Override
	public String toString() {
		return city + " " + province;
	}
	
}
