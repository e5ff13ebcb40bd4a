// Stand-in for the Baidu geocoding service's com.baidu.mapapi.search.geocode.GeoCodeResult.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
