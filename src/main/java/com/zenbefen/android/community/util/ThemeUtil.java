/*
 * Resolves themed resources for the UI: applies text colours from resource ids, loads PNG images
 * from assets, and looks up strings and colours by key in per-module JSON files under external
 * storage, falling back to app resources. Parsed JSON maps are cached in static maps keyed by
 * module sign, so each file is read at most once after a successful load.
 */
package com.zenbefen.android.community.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import com.alsavo.base.context.DDApplication;
import com.zenbefen.android.community.theme.IDynamicNewView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ThemeUtil {
	public static final String COLOR_DIR = "color/";
	public static final String STRING_DIR = "string/";
	public static final String IMAGE_PNG = ".png";
	public static final String IMAGE_JPG = ".jpg";
	/**
	 * Root for the per-module JSON files, such as <external storage>/color/module_news.json for
	 * sign "news".
	 */
	public static final String SKIN_DIR = Environment.getExternalStorageDirectory() + "/";
	
	/**
	 * Static caches shared across the process, mapping a module sign to that module's key-to-value
	 * map.
	 */
	public static Map<String,Map<String, String>> stringMap = new HashMap<String,Map<String,String>>();
	public static Map<String,Map<String, String>> colorMap = new HashMap<String,Map<String,String>>();
	
	public static void setTextColor(Context mContext,TextView view,int rid){
		view.setTextColor(mContext.getResources().getColor(rid));
		// Contexts implementing IDynamicNewView are given the view, the attribute name and the
		// resource id so they can apply the colour again later.
		if(mContext instanceof IDynamicNewView){
			((IDynamicNewView)mContext).dynamicAddView(view, "textColor", rid);
		}
	}
	
	/**
	 * 描述：从Assets中读取图片.
	 *
	 * @param fileName the file name
	 * @return the drawable from assets
	 */
	public static Drawable getDrawableFromAssets(String fileName){
		Bitmap bitmap = getBitmapFromAssets(fileName);
		Drawable drawable;
		if(bitmap!=null){
			byte[] chunk = bitmap.getNinePatchChunk();
			// Bitmaps with a valid nine-patch chunk become stretchable NinePatchDrawables; others
			// become plain BitmapDrawables.
			if (NinePatch.isNinePatchChunk(chunk)) {
				drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
				if(drawable!=null) return drawable;
			}
			return new BitmapDrawable(bitmap);
		}
		// A missing or unreadable asset falls back to the loading_50 placeholder drawable instead
		// of returning null.
		return DDApplication.getApp().getResources().getDrawable(ImageLoaderUtil.loading_50);
	}
	
	
	public static Bitmap getBitmapFromAssets(String fileName){
		Bitmap bmp = null;
		// ".png" is appended unless already present, so "bg" and "bg.png" both open "bg.png", but
		// "bg.jpg" becomes "bg.jpg.png".
		if(!fileName.endsWith(IMAGE_PNG)){
			fileName += IMAGE_PNG;
		}
		InputStream is = null;
		try {
			is = DDApplication.getApp().getResources().getAssets().open(fileName);
			bmp = Util.getBitMapFromInputStream(is);
  		} catch (Exception e) {
  		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
		// Returns null when the asset cannot be opened or decoded, because every exception is
		// swallowed above.
		return bmp;
	}
	
	public static String getString(Context c,String sign,String key){
		Map<String, String> map = stringMap.get(sign);
		if(map == null){
			// Only a non-null map is cached, so when the file yields no map every later call reads
			// it again.
			map = ConfigureUtils.toMap(FileHelper.readFromSDCard(SKIN_DIR + STRING_DIR + "module_" + sign + ".json"));
			if(map!=null){
				stringMap.put(sign, map);
			}
		}
		String str = ConfigureUtils.getMultiValue(map, key, "");
			if(TextUtils.isEmpty(str)){
		// The key is also used as the name of the string resource, so a key found in neither place
		// goes through ReflectResourceUtil.getStringId with nothing to match.
		str = c.getString(ReflectResourceUtil.getStringId(c,key));
			}
		return str;
	}
	
	public static int getColor(Context c,String sign,String key) {
		Map<String, String> map = colorMap.get(sign);
		if(map == null){
			map = ConfigureUtils.toMap(FileHelper.readFromSDCard(SKIN_DIR + COLOR_DIR + "module_" + sign + ".json"));
			if(map!=null){
				colorMap.put(sign, map);
			}
		}
		int color;
		String colorstr = ConfigureUtils.getMultiValue(map, key, "");
		if(!TextUtils.isEmpty(colorstr)){
			// The JSON value must be a format Color.parseColor accepts, such as "#FF0000";
			// anything else throws IllegalArgumentException.
			color = Color.parseColor(colorstr);
		}else{
			color = c.getResources().getColor(ReflectResourceUtil.getColorId(c,key));
		}
		return color;
	}
	
}
