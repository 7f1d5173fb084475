/*
 * Static helpers for screen and storage work. They convert dp to pixels, compose a map image with
 * a crosshair at the current location, build day labels and a relative-age phrase, test screen
 * orientation, and encrypt or decrypt strings with DES, turning ciphertext into text through
 * TextCodec.
 */
package com.pelroria.meteoservislib.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.util.TypedValue;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.model.MercatorProjection;
import com.pelroria.meteoservislib.service.LocationService;
import com.pelroria.meteoservislite.R;

import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class MiscUtils {
	/**
	 * Both encrypt and decrypt use this charset and algorithm, so ciphertext opens only with the
	 * same key under the same settings.
	 */
	private static String charsetName = "UTF8";
	private static String algorithm   = "DES";
	
	public static float dpToPx(Context context, float dp) {
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                                         dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap the size of the display. It draws the background first, then
	 * the overlay bitmap, then two locator lines through the current position, so each later layer
	 * covers the earlier ones. The bitmap argument itself is changed when a zone is given.
	 */
	public static Bitmap drawLocationMap(MeteoservisApplication theApp, int displayWidth, int displayHeight, 
            Bitmap bitmap, Bitmap backgroundBitmap, MercatorProjection projection, Location currentLocation, 
            Boolean shouldShowCurrentLocation, Boolean showBitmap, 
            Rect antiAliasZone, int[] currentGrid) {		
		Bitmap resultBitmap = Bitmap.createBitmap(displayWidth, displayHeight, 
                                                                        Bitmap.Config.ARGB_8888);		
		Paint locatorPaint = new Paint();

		locatorPaint.setColor(0xFFF600FF);
		locatorPaint.setStyle(Paint.Style.STROKE);
		locatorPaint.setStrokeWidth(2);
		locatorPaint.setAntiAlias(false);
		locatorPaint.setDither(false);
		locatorPaint.setAlpha(theApp.imageAlpha);
	
		Paint bitmapPaint = new Paint();

		bitmapPaint.setColor(Color.WHITE);
		bitmapPaint.setAntiAlias(true);
	
		// The source and destination rects are both display-sized, so images are drawn unscaled
		// from the top-left corner, and anything larger than the display is cropped.
		Rect sourceRect      = new Rect(0, 0, displayWidth, displayHeight);
		Canvas resultCanvas  = new Canvas(resultBitmap);
	
		// 1 = Draw background
		if (backgroundBitmap != null) {
			resultCanvas.drawBitmap(backgroundBitmap, sourceRect, sourceRect, bitmapPaint);
			// Alpha is set only after the background is drawn. The background is therefore opaque
			// and the overlay translucent. Without a background, the overlay is drawn at full
			// opacity.
			bitmapPaint.setAlpha(theApp.imageAlpha);
		}
	
		// 2 = Draw bitmap
		if (bitmap != null) {		
			if (showBitmap) {								
				// Copy grid pixels into the zone of the bitmap
				if ((antiAliasZone != null) && bitmap.isMutable()) {
					int windowWidth = antiAliasZone.width();
					int windowHeight = antiAliasZone.height();
										
					// currentGrid must hold at least width × height ints, laid out row by row with
					// the zone width as the stride. For example, a 10 × 4 zone needs 40 ints.
					bitmap.setPixels(currentGrid, 0, windowWidth, antiAliasZone.left, antiAliasZone.top,
                                     windowWidth, windowHeight);
				}
				
				resultCanvas.drawBitmap(bitmap, sourceRect, sourceRect, bitmapPaint);
			}
		}
		
		// X, Y = Draw current position lines if enabled
		if (shouldShowCurrentLocation) {
			int currentX = 0;
			int currentY = 0;
			
			LatLng currentLatLng = LocationService.toLatLng(currentLocation);
		
			// The lines are drawn only when the location converts to a LatLng that lies inside the
			// projection. Otherwise this step draws nothing.
			if ((currentLatLng != null) && 
			    (projection != null) && (projection.contains(currentLatLng))) {
			    currentX = projection.lngToX(currentLatLng.longitude, displayWidth);
			    currentY = projection.latToY(currentLatLng.latitude, displayHeight);
			    		
			    int vlineStartPoint = 0;
			    int vlineEndPoint   = displayHeight;
			    int hlineStartPoint = 0;
			    int hlineEndPoint   = displayWidth;
			
			    // Lines crossing the zone are shortened so they do not cover it
    			if (antiAliasZone != null) {
    				if ((currentY >= antiAliasZone.top) && (currentY <= antiAliasZone.bottom)) {
				
    					// The line keeps the side between the zone and the nearer border. For
    					// example, with width 480 and left 100, 100 < 380, so the line runs from
    					// the zone's right edge to 480. Otherwise it ends at the zone's left edge.
    					if (Math.abs(antiAliasZone.left) < (Math.abs(antiAliasZone.left - displayWidth))) {
    						hlineStartPoint = antiAliasZone.right;
    					}
	    				else {
    						hlineEndPoint = antiAliasZone.left;
    					}
    				}
			
    				if ((currentX >= antiAliasZone.left) && (currentX <= antiAliasZone.right)) {
				
    					// Same choice for the vertical line. If the zone's top is nearer the top
    					// border, the line starts below the zone. Otherwise it stops at the zone's
    					// top.
    					if (Math.abs(antiAliasZone.top) < (Math.abs(antiAliasZone.top - displayHeight))) {
    						vlineStartPoint = antiAliasZone.bottom;
    					}
	    				else {
    						vlineEndPoint = antiAliasZone.top;
    					}
    				}
    			}

    			resultCanvas.drawLine(hlineStartPoint, currentY, hlineEndPoint, currentY, locatorPaint);		
    			resultCanvas.drawLine(currentX, vlineStartPoint, currentX, vlineEndPoint, locatorPaint);
			}
		}
	
		return resultBitmap;		
	}
	
    /**
     * A null date gives an empty string. Otherwise the result is the localized word for today, or
     * the day name, followed by a space and the date text.
     */
    public static String formatDayLabel(Context context, LocalCalendar date) {
    	String result = "";
    	
    	if (date != null) {
            if (date.isToday())
            	result = context.getResources().getString(R.string.lbl_today) + " ";
            else
            	result = date.getDayName() + " ";
            
            result += date.getDateText();
    	}
    	
        return result;
    }
    
    /**
     * Compares the default display's width with its height. A square display counts as not
     * landscape.
     */
    public static boolean isLandscape(Context ctx) {
    	return ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).
    			getDefaultDisplay().getWidth() >
    			((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).
    			getDefaultDisplay().getHeight();
    }
    
    /**
     * Age is measured against the current time in UTC, and each unit is truncated. For example, 50
     * hours gives days = 2 and the days phrase, while 90 minutes gives hours = 1. Five minutes or
     * less, including future times with a negative age, falls to the last branch.
     */
    public static String formatAge(LocalCalendar dateTime, boolean isDateAvailable) {
    	LocalCalendar now = new LocalCalendar(TimeZone.getTimeZone("UTC"));

    	// A null dateTime counts as 40 days old, which lands in the 20-days branch. The product is
    	// 3,456,000,000, which is beyond the int range, so it is computed in long.
    	long age = (long)40 * (long)60 * (long)60 * (long)24 * (long)1000;
    	
    	if (dateTime != null)
    		age = now.getTimeInMillis() - dateTime.getTimeInMillis();
    	
    	int days = (int)(age / 1000 / 60 / 60 / 24);
    	int hours = (int)(age / 1000 / 60 / 60);
    	int minutes = (int)(age / 1000 / 60);
    
    	String value;
    	
    	if (days >= 20) {
    		if (isDateAvailable)
    			value = "hodně dávno...";
    		else
    			value = "hodně dávno... (chybí data)";
    	}
    	else if (days >= 2) {
    		value = "před " + days + " dny";
    	}
    	else if (hours >= 2) {
    		value = "před " + hours + " hodinami";
    	}
    	else if (hours == 1) {
    		value = "před hodinou";
    	}
    	else if (minutes > 5) {
    		value = "před " + minutes + " minutami";
    	}
    	else {
    		value = "před chvílí";
    	}

    	return value;
    }
    
    /**
     * The DES key comes from the key's UTF8 bytes. DESKeySpec reads the first 8 bytes and throws
     * on fewer, so a short key ends in the catch. Any exception, like null input, yields null.
     */
    public static String encrypt(String key, String data) {
        DESKeySpec keySpec;
        String encrypted = null;
    
        if ((key == null) || (data == null))
        	return encrypted;
    
        try {
        	keySpec = new DESKeySpec(key.getBytes(MiscUtils.charsetName));

        	SecretKey secretKey = SecretKeyFactory.
        			                  getInstance(MiscUtils.algorithm).generateSecret(keySpec);
        	byte[] cleartext = data.getBytes(MiscUtils.charsetName);

        	// Using "DES" alone leaves the mode and padding to the provider's default, so decrypt
        	// must obtain its cipher the same way.
        	Cipher cipher = Cipher.getInstance(MiscUtils.algorithm);
        	cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        	encrypted = TextCodec.encode(cipher.doFinal(cleartext));
        }
        catch (Exception ex) {
        	;
        }
    
        return encrypted;
    }

	/**
	 * Reverses encrypt. It decodes the text through TextCodec, rebuilds the key the same way and
	 * decrypts. An exception at any step returns null.
	 */
	public static String decrypt(String key, String data) {
	    DESKeySpec keySpec;
	    String decrypted = null;
    
	    if ((key == null) || (data == null))
	    	return decrypted;

	    try {
	    	byte[] encrypted = TextCodec.decode(data);
        
        	keySpec = new DESKeySpec(key.getBytes(MiscUtils.charsetName));
        	SecretKey secretKey = SecretKeyFactory.
        			                  getInstance(MiscUtils.algorithm).generateSecret(keySpec);
        	Cipher cipher = Cipher.getInstance(MiscUtils.algorithm);
 
        	cipher.init(Cipher.DECRYPT_MODE, secretKey);
 
        	byte[] cleartext = cipher.doFinal(encrypted);
 
        	decrypted = new String(cleartext);   
	    }
	    catch (Exception ex) {
	    	;
	    }
    
	    return decrypted;
	}
}
