/*
 * Serializable style record for one sub-module, keyed by _cssid: text, image and view styles for
 * each of its parts, plus the item's own width and height. ThemeStyle maps css ids to these
 * records.
 */
package com.zenbefen.android.community.css;

import java.io.Serializable;

/**个模块下所有小模块样式*/
public class CssStyle implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**小模块id**/
	public String _cssid;

	public TextStyle brief;
	public TextStyle mark;
	public TextStyle title;
	public TextStyle source;

	public ImgStyle indexPic;
	public ImgStyle tujiIcon;
	public ImgStyle vodIcon;
	public ImgStyle childPic1;
	public ImgStyle childPic2;
	public ImgStyle childPic3;
	
	public ViewStyle styleView;
	
	public int width,height;  //模块下小模块自身的宽高
	
	public ImgStyle playInIndexPic;  //视频播放按钮
	public TextStyle typeInIndexPic;  //图集图标
	public String showViews;  //显示的浏览量等
}
