/*
 * Status codes compared with the server's apiCode field; SUCCESSED marks a successful response for
 * the parser and request classes.
 */
package com.tordevan.base.network;

public class CommStatus {
	public  final  static int SUCCESSED= 1200;
	public final static int INVALID_PARAMETER = 1600;
	public final static int INTERNAL_ERROR = 1500;
	public final static int NOT_FOUND = 1404;
	public final static int NO_RESOURCE = 404;
	public final static int OBJECT_MOVED = 302;
}
