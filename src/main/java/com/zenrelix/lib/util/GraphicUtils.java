/*
 * Converts dip to pixels, crops bitmaps into circles, downloads images and renders text into
 * tightly sized bitmaps. The three text renderers share one recipe: convert the dip size with
 * pxFromDip, measure with a Paint, create an ARGB_4444 bitmap of that size and draw so descenders
 * fit at the bottom. The downloads run on the calling thread and return null on URL or I/O errors.
 */
package com.zenrelix.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GraphicUtils {
	/**
	 * Scales by the display density; for example, 10 dip on a density-2.0 screen gives 20 px.
	 */
	public static float pxFromDip(Resources r, int dip) {
		return TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}

	/**
	 * width is the circle's radius, and the result is a square of side 2*width. The float is cast
	 * before doubling, so a width of 10.7 gives a 20-pixel square.
	 */
	public static Bitmap creatRoundBitmap(Bitmap avatar, float width,
			boolean resize) {
		Bitmap b = Bitmap.createBitmap((int) width * 2, (int) width * 2,
				Bitmap.Config.ARGB_8888);
		BitmapShader shader;
		// With resize, the avatar is stretched to fill the square, so the circle centred at
		// (width, width) covers it. Otherwise the avatar keeps its size and the circle is centred
		// on it, with CLAMP repeating edge pixels wherever the circle reaches past the avatar.
		if (resize) {
			shader = new BitmapShader(
					Bitmap.createScaledBitmap(avatar, (int) width * 2,
							(int) width * 2, false), Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
		} else {
			shader = new BitmapShader(avatar, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		Canvas canvas = new Canvas(b);
		if (resize) {
			canvas.drawCircle(width, width, width, paint);
		} else {
			canvas.drawCircle(avatar.getWidth() / 2, avatar.getHeight() / 2,
					width, paint);
		}
		return b;
	}

	/**
	 * Returns null for a malformed URL, an I/O failure or data that BitmapFactory cannot decode.
	 * The stream is closed in finally even when decoding throws.
	 */
	public static Bitmap downloadBitmap(String url) {
		URL u = null;
		Bitmap bmp = null;
		try {
			u = new URL(url);
			try {
				InputStream in = u.openConnection().getInputStream();
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return bmp;
	}

	public static Drawable downloadDrawable(String pictureUrl) {
		URL u = null;
		Drawable drawable = null;
		try {
			u = new URL(pictureUrl);
			try {
				URLConnection conn = u.openConnection();
				// Lets the connection use any installed response cache; the URL is also passed as
				// the drawable's source name.
				conn.setUseCaches(true);
				InputStream instream = conn.getInputStream();
				try {
					drawable = Drawable.createFromStream(instream, pictureUrl);
				} finally {
					instream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * 
	 * @param text
	 *            text to draw
	 * @param neutralText
	 *            - neutral text that has same metrics as all other possible
	 *            texts to be drawn - like alphanumerical characters: "a1Bg9y"
	 */
	public static Bitmap getFontBitmap(Context context, String text, int color,
			int dipFontSize, String fontPath, String neutralText) {
		Bitmap b;
		int pixelFontSize = (int) pxFromDip(context.getResources(),
				dipFontSize);
		int padding = (int) pixelFontSize / 9;
		Paint pa = new Paint();
		Typeface font = Typeface
				.createFromAsset(context.getAssets(), fontPath);
		pa.setAntiAlias(true);
		pa.setSubpixelText(true);
		pa.setStyle(Paint.Style.FILL);
		pa.setTypeface(font);
		pa.setColor(color);
		pa.setTextSize(pixelFontSize);
		Rect bounds = new Rect();
		pa.getTextBounds(neutralText, 0, neutralText.length(), bounds); // use
																			// all
																			// small
																			// alphabet
																			// characters
																			// for
																			// correct
																			// bounds
		int textWidth = (int) (pa.measureText(text) + 1);
		// Adding 1 before truncating the float width keeps the last fractional pixel. The floor of
		// 1 avoids a zero size, which createBitmap rejects, for example with empty text.
		if (textWidth <= 0) {
			textWidth = 1;
		}
		// Height comes from neutralText, not text, so every string drawn with this font and size
		// gets the same bitmap height.
		int textHeight = bounds.height();
		if (textHeight <= 0) {
			textHeight = 1;
		}

		// bounds.height() lies a bit (some alphabet letters go below baseline)
		// that why we correct the bitmap size and draw the letters with adjusted
		// baseline (textHeight-bounds.bottom)
		b = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(b);
		// bounds.bottom is how far glyphs reach below the baseline, so placing the baseline that
		// far above the bottom edge keeps descenders inside. For example, top -30 and bottom 8
		// give height 38 and baseline y 30.
		c.drawText(text, 0, textHeight - bounds.bottom, pa);

		return b;
	}
	
	public static Bitmap getBitmap(Context context, String text, int color,
			int dipFontSize) {
		Bitmap b;
		int pixelFontSize = (int) pxFromDip(context.getResources(),
				dipFontSize);
		
        Paint pa = new Paint();
        pa.setAntiAlias(true);
        pa.setSubpixelText(true);
        pa.setStyle(Paint.Style.FILL);
        pa.setColor(color);
        pa.setTextSize(pixelFontSize);
        Rect bounds = new Rect();
        // Here bounds come from the text itself, so the bitmap height varies with which letters
        // appear.
        pa.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = (int) (pa.measureText(text) + 1);
        if (textWidth <= 0) {
        	textWidth = 1;
        }
        		  
        int textHeight = bounds.height();
        if (textHeight <= 0) {
        	textHeight = 1;
        }
        
        b = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        c.drawText(text, 0, textHeight - bounds.bottom, pa);

		return b;
	}
	
	public static Bitmap getBoldBitmap(Context context, String text, int color,
			int dipFontSize) {
		Bitmap b;
		int pixelFontSize = (int) pxFromDip(context.getResources(),
				dipFontSize);
		
        Paint pa = new Paint();
        pa.setAntiAlias(true);
        pa.setSubpixelText(true);
        pa.setStyle(Paint.Style.FILL);
        pa.setColor(color);
        pa.setTextSize(pixelFontSize);
        // The bold default typeface changes both the measured width and the bounds.
        pa.setTypeface(Typeface.DEFAULT_BOLD);
        Rect bounds = new Rect();
        pa.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = (int) (pa.measureText(text) + 1);
        if (textWidth <= 0) {
        	textWidth = 1;
        }
        		  
        int textHeight = bounds.height();
        if (textHeight <= 0) {
        	textHeight = 1;
        }
        
        b = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        c.drawText(text, 0, textHeight - bounds.bottom, pa);

		return b;
	}
}
