/*
 * Plain holder pairing a text with a boxed number that may be null.
 */
package com.appsee;

class NumberedText
{
	String text;
	Integer number;
}
