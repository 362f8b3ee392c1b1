/* Stand-in for the Baidu search SDK's reverse-geocoding result: the address and its parts. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province = "";
		public String city = "";
		public String district = "";
		public String street = "";
		public String streetNumber = "";
	}

	String address;
	AddressComponent detail;

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}
}
