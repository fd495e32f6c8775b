/*
 * Holds a name with parallel arrays of attribute names and value rows, stored exactly as passed
 * and readable within the package.
 */
package com.quavivex.utils.zlibgdx;

public class ZShaderMessage {
	String name;
	float[][] attributeValues;
	String[] attributeNames;
	
	public ZShaderMessage (String name, String[] attributeNames, float[][] values) {
		this.name = name;
		this.attributeNames = attributeNames;
		this.attributeValues = values;
	}
}
