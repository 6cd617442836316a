/*
 * The two HTTP methods a Request can use.
 */
package com.eltenix.core.network;

public enum HttpMethod {
    GET,
    POST
}
