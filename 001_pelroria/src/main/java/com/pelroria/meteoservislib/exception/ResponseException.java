/*
 * A checked exception with no message or cause, distinguished only by type.
 */
package com.pelroria.meteoservislib.exception;

public final class ResponseException extends Exception
{

	public ResponseException()
	{
	}
}
