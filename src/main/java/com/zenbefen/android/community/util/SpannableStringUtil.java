/*
 * Helpers that build SpannableStrings for TextViews by colouring character ranges or by placing
 * inline images. An image is shown by inserting a "." placeholder character at the wanted position
 * and covering it with a baseline-aligned ImageSpan, so the text gets longer than the input by one
 * character per image. setIdentification applies this to a row of status badges in front of a
 * title and sets the result on the given TextView.
 */
package com.zenbefen.android.community.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.zenbefen.android.community.base.R;

import java.util.ArrayList;

public class SpannableStringUtil {

	/**
	 * 设置字体颜色
	 * @param data
	 * @param intColor
	 * @return
	 */
	public static SpannableString addColor(Context context, String data,int start,int end,int intColor) {
		SpannableString ss = new SpannableString(data);
		return addColor(context, ss, start, end, intColor);
	}
	/**
	 * start and end must satisfy 0 <= start <= end <= length, or setSpan throws; the exclusive
	 * flags stop text typed at either edge from picking up the colour.
	 */
	public static SpannableString addColor(Context context,SpannableString ss,int start,int end,int intColor) {
		ss.setSpan(new ForegroundColorSpan(intColor),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	/**
	 * before is always empty, so the result is ".无主题" with the no-theme image drawn at half its
	 * intrinsic size over the "." at index 0.
	 */
	public static SpannableString showNoTheme(Context context){
		String name = "无主题";
		String before = name.substring(0, 0);
		String after = name.substring(0, name.length());
		SpannableString mSpan = new SpannableString(before + "." + after);
		
		Drawable mDraw = context.getResources().getDrawable(R.drawable.common_post_no_theme);
		mDraw.setBounds(0, 0, mDraw.getIntrinsicWidth() / 2, mDraw.getIntrinsicHeight() / 2);
		ImageSpan image = new ImageSpan(mDraw, ImageSpan.ALIGN_BASELINE);
		mSpan.setSpan(image, before.length(), before.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return mSpan;
	}
	/**
	 * 设置字体图片
	 * @param data内容
	 * @param drawable 图片deawableId
	 * @param local 位置
	 * @param parm 缩放比例 ：如果是2 ，那么图片缩放为原来的 1/2
	 * @return
	 */
	public static SpannableString addDrawable(Context context, String data,int local,int drawable,int parm) {
		// A scale below 1 is forced to 1, which also avoids dividing by zero; parm 2 draws the
		// image at half its intrinsic width and height.
		if(parm<1){
			parm = 1;
		}
		// local must lie between 0 and data.length() or substring throws; for data "abc" and local
		// 1 the text becomes "a.bc" and the image covers index 1.
		String before = data.substring(0, local);
		String after = data.substring(local, data.length());
		SpannableString mSpan = new SpannableString(before + "." + after);
		
		Drawable mDraw = context.getResources().getDrawable(drawable);
		mDraw.setBounds(0, 0, mDraw.getIntrinsicWidth() / parm, mDraw.getIntrinsicHeight() / parm);
		ImageSpan image = new ImageSpan(mDraw, ImageSpan.ALIGN_BASELINE);
		mSpan.setSpan(image, before.length(), before.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return mSpan;
	}
	/**
	 * 设置字体图片
	 * @param data内容
	 * @param drawable 图片drawable
	 * @param local 位置
	 * @return
	 */
	public static SpannableString addDrawable(Context context, String data,int local,Drawable drawable) {
		// Same placement as the resource version, but the caller's Drawable is used as-is, so its
		// bounds must already be set or it may not draw at a visible size.
		String before = data.substring(0, local);
		String after = data.substring(local, data.length());
		SpannableString mSpan = new SpannableString(before + "." + after);
		
		ImageSpan image = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		mSpan.setSpan(image, before.length(), before.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return mSpan;
	}
	
	/**
	 * 改变文本中某段字体的颜色和背景色
	 * @param context
	 * @param context
	 */
	public static SpannableString addBackgrounkColor(Context context, String data,int start,int end,int textColor,int textBackgroundColor){
		SpannableString ss = new SpannableString(data);
		return addBackgrounkColor(context, ss, start, end, textColor, textBackgroundColor);
	}
	/**
	 * 在指定的范围内，改变文字颜色，改变文字背景颜色
	 * @param context
	 * @param ss
	 * @param start
	 * @param end
	 * @param textColor
	 * @param textBackgroundColor
	 * @return
	 */
	public static SpannableString addBackgrounkColor(Context context, SpannableString ss,int start,int end,int textColor,int textBackgroundColor){
		// 前景色
		ss.setSpan(new ForegroundColorSpan(textColor), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 背景色
		ss.setSpan(new BackgroundColorSpan(textBackgroundColor), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	
	/**
	 * Every badge is drawn at half its intrinsic size.
	 */
	private static ImageSpan getImageSpan(Context mContext, int drawableId) {
		Drawable mDraw = mContext.getResources().getDrawable(drawableId);
		mDraw.setBounds(0, 0, mDraw.getIntrinsicWidth() / 2, mDraw.getIntrinsicHeight() / 2);
		return new ImageSpan(mDraw, ImageSpan.ALIGN_BASELINE);
	}
	
	/**
	 * Badges always appear in the fixed order picture, video, jing, re, ding, whatever order the
	 * caller thinks of them in.
	 */
	public static void setIdentification(Context mContext, TextView textview,String title, boolean isPicture, boolean isVideo, boolean isJing, boolean isRe,boolean isDing) {
		ArrayList<ImageSpan> spans = new ArrayList<ImageSpan>();
		String real = "";
		if (isPicture) {
			// Each badge takes two characters, a "." for the image and a space that separates it
			// from the next badge.
			real =real +". ";
			spans.add(getImageSpan(mContext,R.drawable.common_icon_picture));
		}
		if (isVideo) {
			real = real+ ". ";
			spans.add(getImageSpan(mContext,R.drawable.common_icon_video));
		}
		if (isJing) {
			real = real+". ";
			spans.add(getImageSpan(mContext,R.drawable.common_icon_jing));
		}
		if (isRe) {
			real = real+". ";
			spans.add(getImageSpan(mContext,R.drawable.common_icon_re));
		}
		if (isDing) {
			real = real + ". ";
			spans.add(getImageSpan(mContext,R.drawable.common_icon_ding));
		}

		SpannableString spannableString = new SpannableString(real + title);
		// The i-th span covers index i*2; with picture and re set the prefix is ". . ", spans
		// cover [0,1) and [2,3), and the title starts at index 4.
		for (int i = 0; i < spans.size(); i++) {
			spannableString.setSpan(spans.get(i), i * 2, (i * 2) + 1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		textview.setText(spannableString);

	}
}
