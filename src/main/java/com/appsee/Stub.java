/*
 * Declares an empty class with no fields or methods.
 */
package com.appsee;

class Stub {}
