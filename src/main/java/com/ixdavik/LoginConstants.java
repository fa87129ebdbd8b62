/*
 * Builds query strings for the users route by appending an action parameter; for example, LOGIN
 * gives ?route=users&action=login and REGISTE gives action=reg.
 */
package com.ixdavik;

/**
 * 
 * 访问网络地址取得json对象时，url采用常量统一。key也应如是
 * 
 */
public class LoginConstants {

	private static String route = "?route=users";

	public enum LoginAction {
		LOGIN, REGISTE, GET
	}
	
	public static String getUrl(LoginAction action){
		String url="";
		switch(action){
		case LOGIN:url = route + "&action=login";break;
		case REGISTE:url = route + "&action=reg";break;
		case GET:url = route + "&action=get";break;
		}
		return url;
	}
}
