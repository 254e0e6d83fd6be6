/*
 * Builds a horizontally paging image carousel with an optional fading title and a row of page
 * indicators, laid out by the "attrs/sliderStyle" value. The constructor inflates the layout and
 * wires the pager. Callers then chain setTitles, setImages, optionally setPageIndicator and
 * setScrollTime, and finally show(), which builds the indicators and the title layout, attaches
 * the adapter and starts auto-scrolling. A Timer moves the pager one page ahead on the UI thread.
 * Each selection then flows through onPageSelected into changePictureText, which reduces the raw
 * pager position modulo the item count to pick the title and the highlighted indicator.
 */
package com.zenbefen.android.factory.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenbefen.android.community.base.DefaultTransformer;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.OnPageSelectListener;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ViewPagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SlideImageView extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private SlideViewPager viewPager;
	private ViewGroup indicator_layout;
	private View slideView;
	private List<View> views;
	/** A second view of each item of a two-item carousel; see pageView. */
	private List<View> twins = new ArrayList<View>();
	private Context mContext;
	private int width, height;

	/**
	 * Raw pager position, which grows past the item count; reduce it modulo mCount to get an item
	 * index.
	 */
	private int currentPos = 0;
	/**
	 * Number of items; the adapter loops and the timer is scheduled only when this is above 1.
	 */
	private int mCount;
	/**
	 * Auto-scroll period in milliseconds; zero or less keeps setPageStart from scheduling
	 * anything.
	 */
	private int scrollTime = 5000;
	private Timer timer;
	private OnPageSelectListener pageSelectListener;

	private TextSwitcher titleView;
	private List<String> titles;
	private View title_line;

	/**
	 * Selected and unselected indicator colours as strings for Color.parseColor; an empty selected
	 * colour falls back to a blue default in initPageIndicator.
	 */
	private String cursor_color,cursor_color_def;
	private boolean isFontBold = false;
	private int textColor = Color.WHITE;
	private Map<String, String> module_data;
	private RelativeLayout titlelayout;
	private ArrayList<ImageView> mPointViews;
	/**
	 * Two indicator images, index 0 for unselected pages and index 1 for the selected page; each
	 * may be a resource id or a Drawable.
	 */
	private Object[] page_indicatorId;
	/**
	 * -1 means no indicator style has been chosen, which keeps the indicator row hidden in
	 * changePictureText.
	 */
	private int indicatorStyle = -1;
	public static final int CIRCLEPOINT = 0;
	public static final int DASHPOINT = 1;
	public static final int UNDERLINEPOINT = 2;
	public static final int YOUKULINEPOINT = 3;
	public static final int SUZHOULINEPOINT = 4;
	private String sliderStyle ="";
	private boolean showTitle;

	/**
	 * The width and height are in pixels and size the pager and every item view.
	 */
	public SlideImageView(Context context, int width, int height) {
		super(context);
		mPointViews = new ArrayList<ImageView>();
		this.cursor_color_def = "#50f5f5f5";
		this.mContext = context;
		this.width = width;
		this.height = height;
		initBaseView();
	}

	@SuppressLint("InflateParams")
	private void initBaseView() {
		// Defaults when unset: title shown, style "0", plain font.
		showTitle = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data,
				"attrs/shouldShowSlideTitle","1"));
		sliderStyle = ConfigureUtils.getMultiValue(module_data, "attrs/sliderStyle", "0");
		// Style "1" shows the title below the pager on white, so its text is dark.
		if(TextUtils.equals("1",sliderStyle)){
			textColor = Color.parseColor("#333333");
		}
		isFontBold = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data,"attrs/slideTitleBold","0"));
		// Inflating with a null root ignores the layout's root params; the view is attached by
		// addView below.
		slideView = LayoutInflater.from(getContext()).inflate(
				R.layout.slider_image_view, null);
		viewPager = (SlideViewPager) slideView.findViewById(R.id.viewpager);
		titlelayout = (RelativeLayout)slideView.findViewById(R.id.slider_title_layout);
		title_line = slideView.findViewById(R.id.slider_title_line);
		titleView = (TextSwitcher) slideView.findViewById(R.id.slider_title);
		indicator_layout = (ViewGroup) slideView.findViewById(R.id.indicator_layout);
		
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(this.width, this.height));
		
		viewPager.setOnPageChangeListener(this);
		viewPager.setPageTransformer(true, new DefaultTransformer());
		addView(slideView);

		// textColor and isFontBold must be settled before this call, because the factory builds
		// the switcher's text views right away and later changes never reach them.
		initTextSwitcher();

		initViewPagerScroll();
	}

	private void initTextSwitcher() {
		if (titleView != null) {
			final FrameLayout.LayoutParams title_tvpar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// ViewSwitcher asks this factory for both of its children, so the two TextViews
			// alternate with a fade on each title change.
			titleView.setFactory(new ViewSwitcher.ViewFactory() {

				@Override
				public View makeView() {
					TextView tv = new TextView(getContext());

					tv.setSingleLine(true);
					tv.setTextColor(textColor);
					tv.setTextSize(15);
					tv.setEllipsize(TextUtils.TruncateAt.END);

					if (isFontBold) {
						tv.getPaint().setFakeBoldText(true);
					}
					// Style "4" centres the title; every other style keeps it at the start,
					// centred vertically.
					if("4".equals(sliderStyle)){
						tv.setGravity(Gravity.CENTER);
					}else{
						tv.setGravity(Gravity.CENTER_VERTICAL);
					}
					tv.setLayoutParams(title_tvpar);
					return tv;
				}
			});

			Animation in = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_in);
			Animation out = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_out);

			titleView.setInAnimation(in);
			titleView.setOutAnimation(out);
		}
	}

	public ViewPager getPager() {
		return viewPager;
	}
	/**
	 * Maps the raw pager item to an item index, e.g. item 7 with 3 views gives 1; returns 0 before
	 * images are set or after destroyView.
	 */
	public int getCurrentPos() {
		int currentPos = 0;
		if (viewPager != null && views != null && views.size() > 0) {
			currentPos = viewPager.getCurrentItem() % views.size() ;
		}
		return currentPos;
	}

	public SlideImageView setPageStart() {
		// Stopping first means repeated calls leave a single running timer.
		if (mCount > 1 && scrollTime > 0) {
			setPageStop();
			if (timer == null) {
				timer = new Timer();
				// First tick after one period, then one every period.
				timer.schedule(new MyTimeTask(), scrollTime, scrollTime);
			}
		}
		return this;
	}

	public SlideImageView setPageStop() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		return this;
	}

	/**
	 * The timer is cancelled first, and a tick already posted to the UI thread finds views null
	 * afterwards and does nothing.
	 */
	public void destroyView() {
		setPageStop();
		viewPager.setOnPageChangeListener(null);
		pageSelectListener = null;
		viewPager.setAdapter(null);
		if(views != null){
			views.clear();
			views = null;
		}
	}

	public SlideImageView setPageIndicatorAlign(PageIndicatorAlign align) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator_layout.getLayoutParams();
		// RelativeLayout.TRUE sets the rule and 0 clears it, so exactly one horizontal
		// alignment is left active.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? RelativeLayout.TRUE : 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? RelativeLayout.TRUE : 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,align == PageIndicatorAlign.CENTER_HORIZONTAL ? RelativeLayout.TRUE : 0);
		indicator_layout.setLayoutParams(layoutParams);
		return this;
	}

	public SlideImageView setScrollTime(int time) {
		this.scrollTime = time;
		return this;
	}

	public SlideImageView setShowTitle(boolean show) {
		this.showTitle = show;
		return this;
	}

	/**
	 * A null or empty list becomes a single empty title, so titles is never empty after this; an
	 * empty list passed in is itself modified.
	 */
	public SlideImageView setTitles(List<String> titles) {
		if (titles == null)
			titles = new ArrayList<String>();
		if (titles.size() == 0) {
			titles.add("");
		}
		this.titles = titles;
		return this;
	}
	
	public List<String> getTitles(){
		return titles;
	}

	/**
	 * count must match the number of titles and the callback is invoked synchronously once per
	 * index, twice with exactly two items. i % count is always i here.
	 */
	public SlideImageView setImages(int count, LoadImageCallback callback) {

		this.mCount = count;
		// Fresh lists on each call drop earlier item views; each item gets module_data so it can
		// read the same slider style.
		views = new ArrayList<View>();
		twins = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			SlideImageViewItem slidItem = new SlideImageViewItem(getContext(), module_data);
			slidItem.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			callback.loadImage(i % count, slidItem);
			views.add(slidItem);
			// Only a two-item carousel gets twin views, which pageView uses for alternate pages.
			if (count == 2) {
				SlideImageViewItem twin = new SlideImageViewItem(getContext(), module_data);
				twin.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				callback.loadImage(i, twin);
				twins.add(twin);
			}
		}
		return this;
	}
	
	/**
	 * Removes one item view, recounts, rebuilds the indicator row and tells the adapter; titles
	 * are left untouched.
	 */
	public SlideImageView removeItemImage(View view){
		if(views != null){
			views.remove(view);
			mCount = views.size();
			initPageIndicator();
		}
		if(viewPager!= null && viewPager.getAdapter() != null){
			viewPager.getAdapter().notifyDataSetChanged();
		}
		return this;
	}

	public SlideImageView setPageIndicator(int style) {
		this.indicatorStyle = style;
		return this;
	}

	/**
	 * The order matters here. The indicator and title layout must exist before the adapter is set,
	 * and changePictureText() reads mPointViews and page_indicatorId. The timer starts last.
	 */
	public SlideImageView show() {
		// Title and indicators are drawn for the first item.
		currentPos = 0;
		initPageIndicator();
		initTitleLayout();
		viewPager.setAdapter(new ViewPagerAdapter());
		changePictureText();

		// The pager keeps its layout id, which the title layout's BELOW rule for style "1" and
		// state restoring refer to.
		viewPager.setId(R.id.viewpager);

		setPageStart();
		return this;
	}
	
	@SuppressLint("NewApi")
	private void initTitleLayout(){
		// The layout rules below apply only when titles are shown and present; otherwise the title
		// view is hidden and only the indicator is placed.
		if(showTitle && (titles != null && titles.size()>0)){
			Util.setVisibility(titleView, View.VISIBLE);
			if(TextUtils.equals("1", sliderStyle)){
				// Style "1": the title strip sits below the pager on white, with the indicator on
				// the right.
				LayoutParams par = (LayoutParams) titlelayout.getLayoutParams();
				par.addRule(RelativeLayout.BELOW,R.id.viewpager);
				titlelayout.setLayoutParams(par);
				titlelayout.setBackgroundColor(Color.WHITE);
				
				setPageIndicatorAlign(PageIndicatorAlign.ALIGN_PARENT_RIGHT);
			}else if(TextUtils.equals("2", sliderStyle)){
				// Style "2": title text hidden and background cleared, since SlideImageViewItem
				// adds its own overlay with title and date views for this style.
				Util.setVisibility(titleView, View.GONE);
				titlelayout.setBackgroundColor(Color.TRANSPARENT);
				setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
			}else if(TextUtils.equals("3", sliderStyle)){
				// Style "3": a 40dp title with 10dp side margins, the divider line shown, and the
				// indicator row placed under that line.
				Util.setVisibility(title_line, View.VISIBLE);

				RelativeLayout.LayoutParams titlepar = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
				titlepar.width = LayoutParams.MATCH_PARENT;
				titlepar.height = Util.toDip(40);
				removeRule(titlepar, 0);
				titlepar.setMargins(Util.toDip(10), 0, Util.toDip(10), 0);
				titleView.setLayoutParams(titlepar);

				RelativeLayout.LayoutParams indicator_layoutpar = (RelativeLayout.LayoutParams) indicator_layout.getLayoutParams();
				removeRule(indicator_layoutpar, RelativeLayout.CENTER_VERTICAL);
				indicator_layoutpar.addRule(RelativeLayout.BELOW, title_line.getId());
				indicator_layoutpar.setMargins(Util.toDip(10), 0, Util.toDip(10), 0);
				indicator_layout.setLayoutParams(indicator_layoutpar);

				// Stretching the title layout to the full pager size with bottom gravity puts its
				// children at the bottom, over the image.
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) titlelayout.getLayoutParams();
				par.width = width;
				par.height = height;
				titlelayout.setLayoutParams(par);
				titlelayout.setGravity(Gravity.BOTTOM);
				titlelayout.setBackgroundResource(R.drawable.slide_item_title_bg);

				setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
			}else if(TextUtils.equals("4", sliderStyle)){
				
				// Style "4": title centred, line hidden, indicator directly below the title, and
				// the segmented line indicator forced whatever setPageIndicator was given.
				Util.setVisibility(title_line, View.GONE);
				
				RelativeLayout.LayoutParams titlepar = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
				titlepar.width = LayoutParams.MATCH_PARENT;
				titlepar.height = Util.toDip(40);
				removeRule(titlepar, 0);
				titlepar.addRule(RelativeLayout.CENTER_HORIZONTAL);
				titlepar.setMargins(Util.toDip(10), 0, Util.toDip(10), 0);
				titleView.setLayoutParams(titlepar);
				
				RelativeLayout.LayoutParams indicator_layoutpar = (RelativeLayout.LayoutParams) indicator_layout.getLayoutParams();
				removeRule(indicator_layoutpar, RelativeLayout.CENTER_VERTICAL);
				indicator_layoutpar.addRule(RelativeLayout.BELOW, titleView.getId());
				indicator_layoutpar.setMargins(0, 0, 0, 0);
				indicator_layout.setLayoutParams(indicator_layoutpar);
				
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) titlelayout.getLayoutParams();
				par.width = width;
				par.height = height;
				titlelayout.setLayoutParams(par);
				titlelayout.setGravity(Gravity.BOTTOM);

				setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
				setPageIndicator(SUZHOULINEPOINT);
			}else{
				// Default style: the title strip overlays the bottom of the image with its
				// background drawable, and the indicator sits on the right.
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) titlelayout.getLayoutParams();
				par.width = width;
				par.height = height;
				titlelayout.setLayoutParams(par);
				titlelayout.setGravity(Gravity.BOTTOM);
				titlelayout.setBackgroundResource(R.drawable.slide_item_title_bg);

				setPageIndicatorAlign(PageIndicatorAlign.ALIGN_PARENT_RIGHT);
			}
		}else{
			// Style "4" keeps its segmented indicator layout even without a title.
			if(TextUtils.equals("4", sliderStyle)){
				RelativeLayout.LayoutParams indicator_layoutpar = (RelativeLayout.LayoutParams) indicator_layout.getLayoutParams();
				removeRule(indicator_layoutpar, RelativeLayout.CENTER_VERTICAL);
				indicator_layoutpar.addRule(RelativeLayout.BELOW, titleView.getId());
				indicator_layoutpar.setMargins(0, 0, 0, 0);
				indicator_layout.setLayoutParams(indicator_layoutpar);
				
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) titlelayout.getLayoutParams();
				par.width = width;
				par.height = height;
				titlelayout.setLayoutParams(par);
				titlelayout.setGravity(Gravity.BOTTOM);

				setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
				setPageIndicator(SUZHOULINEPOINT);
			}else{
				setPageIndicatorAlign(PageIndicatorAlign.ALIGN_PARENT_RIGHT);
			}
			Util.setVisibility(titleView, View.GONE);
		}
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void removeRule(RelativeLayout.LayoutParams lp, int rule) {
		// LayoutParams.removeRule exists only from API 17 on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			lp.removeRule(rule);
		}else{
			// older platforms clear a rule by setting its anchor to 0
			lp.addRule(rule, 0);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// The inflated content is hidden or shown along with this view.
		if (slideView != null) {
			slideView.setVisibility(visibility);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Fills one item view for an item index; setImages calls it synchronously while it builds the
	 * list.
	 */
	public interface LoadImageCallback {
		public abstract void loadImage(final int index, SlideImageViewItem slideImageViewItem);
	}

	/**
	 * Runs on the Timer's background thread, so the page change is posted to the UI thread;
	 * mContext must be an Activity for this cast.
	 */
	private class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (views != null && views.size() > 0) {
						// Moving to currentPos + 1 fires onPageSelected, which updates currentPos
						// for the next tick.
						viewPager.setCurrentItem(currentPos + 1, true);
					}
				}
			});
		}
	}

	// swaps the pager's private scroller to control the page switch speed
	private void initViewPagerScroll() {
		// If reflection fails, the error is only printed and the pager keeps its default scroller.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		// a very large count lets the pager loop endlessly over the items
		@Override
		public int getCount() {
			return mCount > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Views are not removed here, so the same few views are reused across the endless
		 * positions.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				View v = pageView(position);
				// A view may still sit in the pager from an earlier position, so it is detached
				// before being added again.
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				container.addView(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The returned key is the view itself, which matches isViewFromObject; pageView gives
			// the same view again for the same position.
			return pageView(position);
		}
	}

	/**
	 * With two items the pages on both sides of the current one show the same item, so pages 2
	 * and 3 of every four take the item's second view and no view has to serve two live pages.
	 */
	private View pageView(int position) {
		// Example with two items: page 5 shows views[1], and its neighbours, pages 4 and 6, show
		// views[0] and twins[0].
		return (twins.size() == mCount && position % 4 >= 2 ? twins : views).get(position % views.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the raw position; the listener gets the item index instead, e.g. 7 with 3 views
		// gives 1.
		currentPos = position;
		changePictureText();
		if(pageSelectListener != null && views != null){
			pageSelectListener.onPageSelect(position % views.size());
		}
	}

	public void setPageSelectListener(OnPageSelectListener pageSelectListener) {
		this.pageSelectListener = pageSelectListener;
	}


	public enum PageIndicatorAlign {
		ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	/**
	 * Rebuilds one indicator view per item view, sized and coloured by slider style and indicator
	 * style; styles "2", "3" and "4" override any style passed to setPageIndicator.
	 */
	private void initPageIndicator() {
		// Default dots are 6dp square.
		int indicatorwidth = Util.toDip(6);
		int indicatorheight = Util.toDip(6);
		
		if(TextUtils.isEmpty(cursor_color)){
			cursor_color = "#2f8dd4";
		}
		if(TextUtils.equals("2", sliderStyle)){
			indicatorStyle = UNDERLINEPOINT;
			cursor_color = "#ffffff";
			cursor_color_def = "#c0c0c0";
		}else if(TextUtils.equals("3", sliderStyle)){
			// Style "3" splits the width, less 20dp, evenly among the items; with no items the
			// whole remaining width is used.
			if(views.size()==0){
				indicatorwidth = width - Util.dip2px(20);
			}else{
				indicatorwidth = (width - Util.dip2px(20))/views.size();
			}
			indicatorStyle = UNDERLINEPOINT;
			cursor_color = "#ffffff";
			cursor_color_def = "#00000000";
		}else if(TextUtils.equals("4", sliderStyle)){
			indicatorStyle = SUZHOULINEPOINT;
		}
		switch (indicatorStyle) {
		case DASHPOINT:
			indicatorwidth = Util.toDip(15);
			indicatorheight = Util.toDip(2);
			page_indicatorId = new Object[] {SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color_def)),
					SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color)) };
			break;
		case SUZHOULINEPOINT:
			// Segments share the full width, e.g. 1080 px across 4 items gives 270 px each;
			// unselected segments are transparent.
			if(views.size()==0){
				indicatorwidth = width;
			}else{
				indicatorwidth = width/views.size();
			}
			indicatorheight = Util.toDip(2);
			cursor_color_def = "#00000000";
			page_indicatorId = new Object[] {SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color_def)),
					SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color)) };
			break;
		case UNDERLINEPOINT:
			// The underline keeps the width chosen above, either 6dp or the style "3" segment, and
			// is 1dp tall.
			indicatorheight = Util.toDip(1);
			page_indicatorId = new Object[] {SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color_def)),
					SlideIndicatorDrawable.getLineDrawable(Color.parseColor(cursor_color)) };

			break;
		default:
			page_indicatorId = new Object[] {SlideIndicatorDrawable.getDotDrawable(Color.parseColor(cursor_color_def)),
					SlideIndicatorDrawable.getDotDrawable(Color.parseColor(cursor_color)) };
		}
		indicator_layout.removeAllViews();
		mPointViews.clear();
			
		if (views != null) {
			for (int count = 0; count < views.size(); count++) {
				ImageView pointView = new ImageView(getContext());
				LinearLayout.LayoutParams pointpar = new LinearLayout.LayoutParams(indicatorwidth, indicatorheight);
				// Styles "3" and "4" lay segments edge to edge; the others get 3dp on each side.
				if(!TextUtils.equals("3", sliderStyle)&&!TextUtils.equals("4", sliderStyle)){
					pointpar.leftMargin = Util.toDip(3);
					pointpar.rightMargin = Util.toDip(3);
				}

				Object page_indicator;
				// The first indicator starts out selected.
				if (mPointViews.isEmpty()) {
					page_indicator = page_indicatorId[1];
				} else {
					page_indicator = page_indicatorId[0];
				}
				if (page_indicator instanceof Integer) {
					pointView.setImageResource((Integer) page_indicator);
				} else if (page_indicator instanceof Drawable) {
					pointView.setBackgroundDrawable((Drawable) page_indicator);
				}

				mPointViews.add(pointView);
				indicator_layout.addView(pointView, pointpar);
			}
		}
	}

	/**
	 * Reduces the raw position to an item index, e.g. position 7 with 3 items gives 1, then shows
	 * that title, or an empty one if there are fewer titles, and highlights that indicator.
	 */
	private void changePictureText() {
		int pos;
		if (currentPos % mCount < 0) {
			pos = 0;
		} else {
			pos = currentPos % mCount;
		}

		if (titles != null && titleView != null) {
			titleView.setText(pos >= titles.size() ? "" : titles.get(pos));
		}
		
		// The indicator row shows only for more than one item and a chosen indicator style.
		if (mCount > 1 && indicatorStyle != -1) {
			Util.setVisibility(indicator_layout, View.VISIBLE);
			for (int i = 0; i < mPointViews.size(); i++) {
				// Each pass paints the selected image on pos and the unselected image on index i
				// whenever i differs from pos.
				if (page_indicatorId[1] instanceof Integer) {
					mPointViews.get(pos).setImageResource((Integer) page_indicatorId[1]);
				} else if (page_indicatorId[1] instanceof Drawable) {
					mPointViews.get(pos).setBackgroundDrawable((Drawable) page_indicatorId[1]);
				}
				if (pos != i) {
					if (page_indicatorId[0] instanceof Integer) {
						mPointViews.get(i).setImageResource((Integer) page_indicatorId[0]);
					} else if (page_indicatorId[0] instanceof Drawable) {
						mPointViews.get(i).setBackgroundDrawable((Drawable) page_indicatorId[0]);
					}
				}
			}
		} else {
			Util.setVisibility(indicator_layout, View.GONE);
		}
	}

	/**
	 * Takes a colour int and replaces any background the slider style set.
	 */
	public void setTitlelayoutBackground(int bg) {
		if(titlelayout != null){
			titlelayout.setBackgroundColor(bg);
		}
	}
}
