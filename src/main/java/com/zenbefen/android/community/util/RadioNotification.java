/*
 * Builds and posts a single ongoing media-playback notification whose title, subtitle and cover
 * image come from values stored in SharedPreferenceService, chosen by the playback mode. show()
 * rebuilds a RemoteViews layout on every call, wires play, pause and stop buttons to
 * PendingIntents aimed back at the caller's own class as a service, and may attach a tap action
 * that opens an Activity. A cover image loaded from a URL arrives later through a callback that
 * re-posts the same notification. remove() cancels it.
 */
package com.zenbefen.android.community.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.SharedPreferenceService;

import java.util.Map;

public class RadioNotification {
	private SharedPreferenceService mSharedPreferenceService;
	/**
	 * Shared by show(), the image-load callback and remove(), so every call updates or cancels the
	 * same notification entry.
	 */
	public static final int NOTIFICATION_ID = 1;
	private Notification mNotification;
	private RemoteViews mRemoteView;
	private NotificationManager mNotificationManager;
	
	public RadioNotification(Context context){
		mSharedPreferenceService = SharedPreferenceService.getInstance(context);
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * mode must be non-null because it is compared with equals(); playState 0 shows the pause
	 * button and 1 shows the play button, while any other value leaves both buttons as the layout
	 * defines them.
	 */
	public void show(Context context,int playState,String mode,String outlink){
		// On versions below Honeycomb the method does nothing and no notification is posted.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// A fresh RemoteViews is built on each call and both texts are blanked first, so an
			// empty stored value shows nothing instead of text from an earlier call.
			mRemoteView = new RemoteViews(context.getPackageName(), R.layout.radio_notification_layout);
			mRemoteView.setTextViewText(R.id.notify_title, "");
			mRemoteView.setTextViewText(R.id.notify_desc, "");
			// An unrecognised mode skips every branch, leaving the title and description blank and
			// the icon as the layout defines it.
			if(mode.equals("vod")){
				setTitleAndDesc(context, mSharedPreferenceService.get("vod_play_program", ""), mSharedPreferenceService.get("vod_play_name", ""));
				loadImg(context, mSharedPreferenceService.get("vod_play_logo", ""), R.drawable.app_logo);
			}else if(mode.equals("live")){
				setTitleAndDesc(context, mSharedPreferenceService.get("live_play_program", ""), mSharedPreferenceService.get("live_play_name", ""));
				loadImg(context, mSharedPreferenceService.get("live_play_logo", ""), R.drawable.app_logo);
			}else if(mode.equals("audio")){
				// Audio mode reads the live keys but loads no image.
				setTitleAndDesc(context, mSharedPreferenceService.get("live_play_program", ""), mSharedPreferenceService.get("live_play_name", ""));
			}else if(mode.equals("music_center")){
				setTitleAndDesc(context, mSharedPreferenceService.get("musiccenter_paly_name", ""), mSharedPreferenceService.get("musiccenter_paly_singer", ""));
				loadImg(context, mSharedPreferenceService.get("musiccenter_paly_indexpic", ""),R.drawable.song_default_pic);
			}
			if(playState == 0){
				try {
					Intent intent = new Intent(context, Class.forName(context.getClass().getName()));
					intent.putExtra("state", "pause");
					// The three button intents differ only in their extras, so the distinct
					// request codes (1 pause, 0 play, 2 stop) keep FLAG_UPDATE_CURRENT from
					// merging them into one PendingIntent.
					PendingIntent pauseIntent = PendingIntent.getService(context, 1,intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mRemoteView.setViewVisibility(R.id.notify_play, View.GONE);
					mRemoteView.setViewVisibility(R.id.notify_pause, View.VISIBLE);
					mRemoteView.setOnClickPendingIntent(R.id.notify_pause, pauseIntent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if(playState == 1){
				try {
					Intent intent = new Intent(context, Class.forName(context.getClass().getName()));
					intent.putExtra("state", "playing");
					PendingIntent playIntent = PendingIntent.getService(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mRemoteView.setViewVisibility(R.id.notify_play, View.VISIBLE);
					mRemoteView.setViewVisibility(R.id.notify_pause, View.GONE);
					mRemoteView.setOnClickPendingIntent(R.id.notify_play, playIntent);
				} catch (Exception e) {}
			}
			
			try {
				Intent intent = new Intent(context, Class.forName(context.getClass().getName()));
				intent.putExtra("state", "stop");
				PendingIntent stopIntent = PendingIntent.getService(context, 2,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mRemoteView.setOnClickPendingIntent(R.id.notify_cancel, stopIntent);
			} catch (Exception e) {}
			
			// The Notification object is created once and reused, so later calls only swap its
			// content view and tap intent.
			if (mNotification == null) {
				mNotification = new Notification();
			}
			mNotification.icon = R.drawable.app_logo;
			// FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the user from swiping it away; only
			// remove() clears it.
			mNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			mNotification.contentView = mRemoteView;
			try {
				if(!TextUtils.isEmpty(outlink)){
					Intent intent = null;
					if(TextUtils.equals(mode, "live")){
						// For example "mod/Detail?id=5&t=2" gives key "Detail", resolved to an
						// Activity class, and query "id=5&t=2", whose parsed pairs are copied into
						// a Bundle under the extra "extra".
						if(outlink.contains("/") && outlink.contains("?")){
							String[] linkParts = outlink.split("/");
							// Only the text after the first "/" is used. Any later "/" segments
							// are dropped, and a "?" placed before the first "/" makes keyAndQuery[1]
							// throw; the surrounding catch swallows that.
							String[] keyAndQuery = linkParts[1].split("\\?");
							String module = linkParts[0];
							String key = keyAndQuery[0];
							String paramsstr = keyAndQuery[1];
							Map<String,String> params = Go2Util.parseParams(paramsstr);
							Class<? extends Activity> clazz = (Class<? extends Activity>) ReflectUtil.getClass(Go2Util.getActivityName(key));
							intent = new Intent(context, clazz);
							
							Bundle bundle = new Bundle();
							if(params != null){
								for(String allkey : params.keySet()){
									bundle.putString(allkey, params.get(allkey));
								}
							}
							intent.putExtra("extra", bundle);
						}
					}else if(TextUtils.equals(mode, "audio")){
						// In audio mode outlink is passed unchanged as the "id" extra to the
						// Activity resolved for "NewsDetail".
						Class<? extends Activity> clazz = (Class<? extends Activity>) ReflectUtil.getClass(Go2Util.getActivityName("NewsDetail"));
						intent = new Intent(context, clazz);
						intent.putExtra("id", outlink);
					}
					
					// A live outlink without both "/" and "?" leaves intent null, so any tap
					// intent set by an earlier call stays in place.
					if(intent != null){
						mNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
				}
			} catch (Exception e) {}
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		 }
	}
	
	/**
	 * Empty strings are skipped, leaving the blank text that show() set first.
	 */
	private void setTitleAndDesc(Context context,String title,String desc){
		if(!TextUtils.isEmpty(title)){
			mRemoteView.setTextViewText(R.id.notify_title, title);
		}
		if(!TextUtils.isEmpty(desc)){
			mRemoteView.setTextViewText(R.id.notify_desc, desc);
		}		
	}
	
	
	/**
	 * 描述：设置封面.
	 *
	 * @param context the context
	 * @param url the url
	 * @param rid the res id
	 */
	private void loadImg(Context context,String url,int rid){
		// With no URL the given fallback drawable is used; otherwise the view keeps the layout's
		// icon until the asynchronous load succeeds, and it stays that way if the load fails.
		if(TextUtils.isEmpty(url)){
			mRemoteView.setImageViewResource(R.id.notify_icon, rid);
		}else{
			ImageLoaderUtil.loadingImg(context, url, new ImageLoaderUtil.LoadingImageListener() {
				
				@Override
				public <T> void onResourceReady(T resource) {
					mRemoteView.setImageViewBitmap(R.id.notify_icon, (Bitmap) resource);
					// The bitmap lands after show() has already posted, so the notification is
					// posted again under the same ID to display it.
					mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				}
				
				@Override
				public void onLoadFailed() {}
			});
		}
	}
	/**
	 * Cancels by the shared ID; calling it when nothing is showing has no effect.
	 */
	public void remove() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
