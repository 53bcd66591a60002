package com.facebook.model;

/**
 * Stand-in for the Facebook SDK's GraphObject: a Graph answer read property by property (a JSON
 * array stays a JSONArray).
 */
public interface GraphObject {
	Object getProperty(String propertyName);
}
