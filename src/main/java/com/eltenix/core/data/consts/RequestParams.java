/*
 * Holds the short field names used as request parameter keys, such as user and previous ids.
 */
package com.eltenix.core.data.consts;

public class RequestParams {

    public static final String CUID = "cuid";
    public static final String PREV_CUID = "pcuid";
	public static final String UID = "uid";
	public static final String PREV = "prev";
	public static final String ID = "id";
	public static final String F = "f";

	public static final String SECRET = "s";
}
