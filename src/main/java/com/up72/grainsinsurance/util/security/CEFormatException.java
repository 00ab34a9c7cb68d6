/*
 * Defines an IOException subtype whose only constructor passes a message to IOException.
 */
package com.up72.grainsinsurance.util.security;

import java.io.IOException;

public class CEFormatException extends IOException {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	
	public CEFormatException(String mess) { super (mess); }
}
