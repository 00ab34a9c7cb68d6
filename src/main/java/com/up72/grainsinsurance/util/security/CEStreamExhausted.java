/*
 * Defines an IOException subtype with no message, so callers can catch it apart from other I/O
 * errors.
 */
package com.up72.grainsinsurance.util.security;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
	
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	
	public CEStreamExhausted() {}
}
