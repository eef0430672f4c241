/*
 * Reads a UTF-8 XML stream with a pull parser and returns one City per PROVINCE element. The text
 * of NAME becomes the province name. Each CITY text is gathered into a list, which is attached to
 * the province when CITYS closes.
 */
package com.evritec.sifa.utils;

import android.util.Xml;

import com.evritec.sifa.beans.City;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullCityParser {

	public List<City> parse(InputStream is) throws Exception
	{
		List<City> provinces = null;
		City province = null;
		List<String> cities = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:

				provinces = new ArrayList<City>();
				break;
			case XmlPullParser.START_TAG:

				if (parser.getName().equals("PROVINCE"))
				{
					province = new City();
				}
				else if (parser.getName().equals("NAME"))
				{
					// Steps onto the text event inside NAME to read it. The loop's own next() then
					// moves past it.
					eventType = parser.next();
					province.setProvinceName(parser.getText());
				}
				else if (parser.getName().equals("CITYS"))
				{
					cities = new ArrayList<String>();
				}
				else if (parser.getName().equals("CITY"))
				{
					eventType = parser.next();
					cities.add(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("CITYS"))
				{
					province.setCitys(cities);
				}
				else if (parser.getName().equals("PROVINCE"))
				{
					// Clears the working state after adding the province, so the next PROVINCE
					// starts fresh.
					provinces.add(province);
					province = null;
					cities = null;
				}
				break;
			}

			eventType = parser.next();
		}

		return provinces;
	}


}
