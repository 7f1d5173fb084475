/*
 * A checked exception type carrying no message, cause or extra data.
 */
package com.pelroria.meteoservislib.exception;

public final class ServiceException extends Exception
{
	public ServiceException()
	{
	}
}
