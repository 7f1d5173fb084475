package com.pelroria.meteoservislib.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.PlayServices;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Just a wrapper around Java's built-in HttpURLConnection. The method of interest
 * is <em>fetchString</em>.
 * @see #fetchString(String)
 */
public final class HttpFetcher
{
	/**
	 * Volatile so that disconnect, called from another thread without the lock, sees the
	 * connection the fetch is using.
	 */
	private volatile HttpURLConnection huc;
	private Object syncObj = new Object();

	public HttpFetcher()
	{
		// NOP
	}

	public final Bitmap fetchBitmap(final String url, Bitmap bitmap) throws IOException
	{
		Bitmap returnValue = null;

		// One fetch runs at a time per instance; other callers wait here until it ends or is
		// disconnected.
		synchronized (this.syncObj)
		{
			try
			{
				URL requestUrl = new URL(url);
				huc = (HttpURLConnection) requestUrl.openConnection();
				// Allows 10 s to connect, then up to 30 s waiting on each read.
				huc.setConnectTimeout(10 * 1000);
				huc.setReadTimeout(30 * 1000);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;

				if (PlayServices.isMutableBitmapSupported()) options.inMutable = true;

				returnValue =
					BitmapFactory.decodeStream(new BufferedInputStream(huc.getInputStream()), null, options);
			}
			finally
			{
				if (huc != null) huc.disconnect();
				huc = null;
			}
		}

		return returnValue;
	}

	/**
	 * Method accesses the url (from a url endpoint) via HTTP protocol and fetches
	 * a string. I/O errors are rethrown unchecked.
	 * @param url HTTP url pointing to a text / xml document
	 * @return content of file on http server
	 */
	public final String fetchString(final String url)
	{
		String returnValue = null;

		try
		{
			synchronized (this.syncObj)
			{
				try
				{
					URL requestUrl = new URL(url);
					huc = (HttpURLConnection) requestUrl.openConnection();
					huc.setConnectTimeout(10 * 1000);
					huc.setReadTimeout(30 * 1000);

					BufferedInputStream in = new BufferedInputStream(huc.getInputStream());
					int chunkSize = 1024;
					// bytes are decoded once at the end, so a character split between reads stays whole
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);

					byte[] buffer = new byte[chunkSize];
					int bytesRead;

					while (true)
					{
						bytesRead = in.read(buffer);

						if (bytesRead != -1)
						{
							bytes.write(buffer, 0, bytesRead);
						}
						else
						{
							break;
						}
					}

					// Decoded with the platform default charset.
					returnValue = bytes.toString();
				}
				finally
				{
					if (huc != null) huc.disconnect();
					huc = null;
				}
			}
		}
		catch (Throwable thrown)
		{
			// I/O errors escape undeclared, so a caller must catch Exception rather than
			// IOException to handle them.
			throw sneakyThrow(thrown);
		}

		return returnValue;
	}

	/**
	 * Attempts to abort pending downloads.
	 */
	public final void disconnect()
	{
		// read once: the fetch may clear the field between the check and the call
		final HttpURLConnection connection = huc;
		if (connection != null) connection.disconnect();
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Generics are erased, so the cast does nothing at runtime and the original throwable is
		// thrown as is. The return type only lets callers write "throw".
		throw (T) thrown;
	}
}
