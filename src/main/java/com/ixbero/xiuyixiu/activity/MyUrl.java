/*
 * Holds the server base address that every request path in these activities is appended to.
 */
package com.ixbero.xiuyixiu.activity;

public class MyUrl {

	public final static String MY_URL_STRING = "http://app-server.example/index.php?s=";
}
