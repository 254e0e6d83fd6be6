/*
 * Builds one carousel page: a full-size centre-cropped image and, for slider style "2", a
 * translucent black layer plus an inflated overlay with a date, a divider line and a title near
 * the bottom. The getters hand these views to whatever loads the item, such as a
 * SlideImageView.LoadImageCallback; the overlay getters return null for any other style. The style
 * comes from module_data, so the AttributeSet constructor, which has none, builds only the image.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.Util;

import java.util.Map;

public class SlideImageViewItem extends RelativeLayout {

	private Context mContext;
	private Map<String,String> module_data;
	private ImageView imageView;  
	private View slider_suspend_view;  
	private TextView suspend_date; 
	private View suspend_line;
	private TextView suspend_title;
	/**
	 * Null when no config is given; only "2" adds the overlay.
	 */
	private String sliderStyle;
	
	public SlideImageViewItem(Context context, Map<String, String> module_data) {
		super(context);
		mContext = context;
		this.module_data = module_data;
		if(module_data != null){
			sliderStyle = ConfigureUtils.getMultiValue(module_data, "attrs/sliderStyle", "");			
		}
		initView();
	}
	
	
	public SlideImageViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView() {
		// The image fills the item and is cropped to keep its aspect ratio.
		imageView = new HogeImageView(mContext, null);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		if(TextUtils.equals("2", sliderStyle)){
			findSuspendView();
		}
	}

	private void findSuspendView() {
		
		// Black at alpha 76 of 255, about 30%, darkens the image under the overlay text.
		View alphaView = new View(mContext);
		alphaView.setBackgroundColor(Color.parseColor("#000000"));
		alphaView.getBackground().setAlpha(76);
		RelativeLayout.LayoutParams viewpar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(alphaView, viewpar);
		
		// Inflated with a null root, so the params below decide where it is placed.
		slider_suspend_view = LayoutInflater.from(mContext).inflate(R.layout.slider_suspend_view, null);
		suspend_date = (TextView) slider_suspend_view.findViewById(R.id.suspend_date);
		suspend_line = slider_suspend_view.findViewById(R.id.suspend_line);
		suspend_title = (TextView) slider_suspend_view.findViewById(R.id.suspend_title);

		// The date text is dimmed to the same 178 of 255 as the line.
		suspend_date.setTextColor(suspend_date.getTextColors().withAlpha(178));
		suspend_line.getBackground().setAlpha(178);

		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		par.addRule(RelativeLayout.CENTER_HORIZONTAL);
		par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Inset 50dp from each side and 30dp from the bottom.
		par.setMargins(Util.dip2px(50),0,Util.dip2px(50),Util.dip2px(30));
		addView(slider_suspend_view, par);
	}
	
	
	public ImageView getImageView() {
		return imageView;
	}
	public View getSlider_suspend_view() {
		return slider_suspend_view;
	}
	public TextView getSuspend_date() {
		return suspend_date;
	}
	
	public View getSuspend_line() {
		return suspend_line;
	}
	public TextView getSuspend_title() {
		return suspend_title;
	}

}
