/*
 * Reads the city list bundled in the app's assets through Readxml.readcity and checks that it has
 * more than 14 entries and that 北京 has the id 53, the city id the booking tests search with.
 */
package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysazo.zhuna.domain.City;
import com.sysazo.zhuna.tools.Readxml;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 应用自带的城市列表：经 assets 由 Readxml.readcity 读出 */
@RunWith(RobolectricTestRunner.class)
public class CityDataTest {

	@Test
	public void shippedCitiesHaveBeijingAs53() throws Exception {
		Vector<City> cities = new Readxml().readcity(
				RuntimeEnvironment.getApplication().getAssets().open("citydata.xml"));
		// If no city is named 北京, beijing stays null, and if several are, the last one wins; in
		// both cases the assertion on "53" decides.
		assertTrue(cities.size() > 14);
		String beijing = null;
		for (City c : cities) {
			if (c.getName().equals("北京")) beijing = c.getId();
		}
		assertEquals("53", beijing);
	}
}
