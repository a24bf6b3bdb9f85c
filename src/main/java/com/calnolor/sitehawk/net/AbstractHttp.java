package com.calnolor.sitehawk.net;

public abstract class  AbstractHttp {
	public static final String URL_AND_PARA_SEPAPATOR = "?";
	public static final String DEAFAULT_ENCODING = "UTF-8"; 
	
}
