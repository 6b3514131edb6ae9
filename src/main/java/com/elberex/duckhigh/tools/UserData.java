/*
 * Pairs a free-form string with a numeric id in public mutable fields.
 */
package com.elberex.duckhigh.tools;

public class UserData {
	public String data;
	public long id;
	
	public UserData(String data, long id) {
		this.data = data;
		this.id = id;
	}
}
