/*
 * Serializable position, size, color, alignment and alpha settings for an image.
 */
package com.zenbefen.android.community.css;

import java.io.Serializable;

public class ImgStyle implements Serializable{
	public ImgStyle(){
		// Alpha starts at -1, while every other field keeps Java's default of 0 or null.
		alpha = -1;
	}
	
	private static final long serialVersionUID = 1L;
	public int x,y,width,height;
	public String backgroundColor;
	public int marginRight;//仅用于包含在流式布局中的控件
	public int layoutAlign;//位置（0居左，1居右，2，居上3居下，4居中，5 横向居中 6 纵向居中，7居左上，8居右上，9、居左下，10、居右下）
	public float alpha; //透明度
}
