/*
 * Turns a JSON location reply into an Address, copying ret, b_area, s_area, Address, lon and lat
 * only when each key is present and not JSON null.
 */
package com.sysazo.zhuna.tools;

import com.sysazo.zhuna.domain.Address;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析地址
 * 
 */
public class ReadJson {

	/**
	 * 地址解析
	 * 
	 * @param jsonString
	 * @return 地址
	 */
	public Address getloction(String jsonString) {
		// Fields that are not found keep their Address defaults. If the string is not valid JSON,
		// or ret is not an int, the exception is printed and the partly filled Address is still
		// returned, with no later fields copied. getString also accepts numbers and returns their
		// text, so lon and lat may arrive numeric.
		Address myAddress = new Address();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.isNull("ret")) {
				myAddress.ret = json.getInt("ret");
			}
			if (!json.isNull("b_area")) {
				myAddress.b_area = json.getString("b_area");
			}
			if (!json.isNull("s_area")) {
				myAddress.s_area = json.getString("s_area");
			}
			if (!json.isNull("Address")) {
				myAddress.address = json.getString("Address");
			}
			if (!json.isNull("lon")) {
				myAddress.lon = json.getString("lon");
			}
			if (!json.isNull("lat")) {
				myAddress.lat = json.getString("lat");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myAddress;
	}

}
