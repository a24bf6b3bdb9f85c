/*
 * Shared constants: the separator between a URL and its query parameters, and the default text
 * encoding.
 */
package com.calnolor.sitehawk.net;

public abstract class  AbstractHttp {
	public static final String URL_AND_PARA_SEPARATOR = "?";
	public static final String DEFAULT_ENCODING = "UTF-8"; 
	
}
