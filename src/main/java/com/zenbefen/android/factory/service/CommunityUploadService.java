/*
 * Runs community post uploads in the background as a started Android service. Each start command
 * copies its upload parameters from the Intent into shared fields and starts a thread on this same
 * Runnable. sendData builds the request map from those fields and passes it to
 * DataRequestUtil.postWithProgress with success, error and progress listeners. Those listeners
 * only post Messages to handler, which shows toasts, updates one progress notification and
 * broadcasts the state. A count of open uploads decides when the service stops itself.
 */
package com.zenbefen.android.factory.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.factory.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

public class CommunityUploadService extends Service implements Runnable {

  private String postId;
  private String videoUrl;
  private List<String> picUrlList = new ArrayList<>();
  private String audioUrl;
  private String duration;
  private String uploadUrl;
  private String post_fid;
  private int buttonColor;
  private boolean isMainPost;
  /**
   * Held from the moment a start command fills the fields above until its worker has handed them
   * to the request, so a second upload waits instead of overwriting the first one's data.
   */
  private final Semaphore fieldsInUse = new Semaphore(1);
  /**
   * Uploads started and not yet ended; the service stops itself when the last one ends.
   */
  private int uploads = 0;


  private RemoteViews view = null;
  private Notification notification = new Notification();
  private NotificationManager manager = null;
  private Intent intent = null;
  private PendingIntent pIntent = null;
  /**
   * Last progress value shown; a new value is shown only when it is exactly five above this one.
   */
  private int currentCount = 0;

  @Override
  public void onCreate() {
    super.onCreate();
    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    view = new RemoteViews(getPackageName(), R.layout.community_progressbar);
    view.setImageViewResource(R.id.image, R.drawable.uplpoading);
    intent = new Intent(this, Notification.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    pIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    notification.icon = R.drawable.uplpoading;
    notification.contentIntent = pIntent;
    notification.contentView = view;

    // Sent once per service creation, not per upload, so an upload started while the service is
    // already alive sends no start state.
    sendBroad("start");
    uploadInfo();
  }

  /**
   * Both overloads broadcast the CommunityNote_Updata action with an upload_state extra of start,
   * update, success or fail; only the update state also carries the progress extra.
   */
  private void sendBroad(String state, int count) {
    Intent intent = new Intent();
    intent.setAction("CommunityNote_Updata");
    intent.putExtra("upload_state", state);
    intent.putExtra("progress", count);
    sendBroadcast(intent);

  }

  private void sendBroad(String state) {
    Intent intent = new Intent();
    intent.setAction("CommunityNote_Updata");
    intent.putExtra("upload_state", state);
    sendBroadcast(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent can come from the system restarting the service; it starts no upload and
    // leaves the counter unchanged.
    if (intent == null) {
      return super.onStartCommand(intent, flags, startId);
    }
    fieldsInUse.acquireUninterruptibly();
    picUrlList = intent.getStringArrayListExtra("picUrlList");
    postId = intent.getStringExtra("id");
    videoUrl = intent.getStringExtra("videoUrl");
    audioUrl = intent.getStringExtra("audioUrl");
    duration = intent.getStringExtra("duration");
    uploadUrl = intent.getStringExtra("uploadUrl");
    post_fid = intent.getStringExtra("post_fid");
    buttonColor = intent.getIntExtra("buttonColor", 0);
    isMainPost = intent.getBooleanExtra("isMainPost", false);
    // Each start command launches its own thread, which reads the fields above and then frees them
    // for the next start command.
    uploads++;
    new Thread(this).start();

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void uploadInfo() {
  }


  /**
   * 状态变更
   */
  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    // Created while the service is constructed, this Handler is bound to the main looper, so
    // upload-thread messages are handled on the main thread, where uploads is also raised. Codes:
    // 0 success with text, 1 error, 2 progress in arg1, 3 failure with text.
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          DDToast.showToast(getApplicationContext(), (String) msg.obj);
          if (manager != null) {
            manager.cancel(0);
          }
          sendBroad("success");
          // Cases 0, 1 and 3 each end one upload; with two started and one finished the count is 1
          // and the service keeps running.
          if (--uploads == 0) stopSelf();
          break;
        case 1:
          DDToast.showToast(getApplicationContext(), "提交失败");
          if (manager != null) {
            manager.cancel(0);
          }
          sendBroad("fail");
          if (--uploads == 0) stopSelf();
          break;
        case 2:
          // Progress is shown only in exact steps of five: from currentCount 0, an arg1 of 5 is
          // shown, 7 is ignored, and the next value shown must be exactly 10.
          if (msg.arg1 == (currentCount + 5)) {
            currentCount = msg.arg1;
            notification.contentView.setProgressBar(R.id.pb, 100, msg.arg1, false);
            notification.contentView.setTextViewText(R.id.tv, "上传" + msg.arg1 + "%");
            manager.notify(0, notification);
            sendBroad("update", msg.arg1);
          }
          break;
        case 3:
          DDToast.showToast(getApplicationContext(), (String) msg.obj);
          if (manager != null) {
            manager.cancel(0);
          }
          sendBroad("fail");
          if (--uploads == 0) stopSelf();
          break;
        default:
          break;
      }
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null makes the service start-only; clients cannot bind to it.
    return null;
  }

  @Override
  public void run() {
    sendData();
  }

  private void sendData() {

    HashMap<String, Object> hashMap = new HashMap<>();
    // Only non-empty values are added, so an absent or empty id leaves its key out of the request
    // instead of sending an empty field.
    if(!TextUtils.isEmpty(post_fid)) {
      hashMap.put("post_fid", post_fid);
    }
    if (!TextUtils.isEmpty(postId)) {
      hashMap.put("post_id", postId);
    }
    if (!TextUtils.isEmpty(videoUrl)) {
      hashMap.put("videos[]",new File(videoUrl));
    }
    // Photo keys use the list index, so empty paths leave gaps: paths a, empty, b give photos[0]
    // and photos[2].
    for (int i = 0; i < picUrlList.size(); i++) {
      String photoPath=picUrlList.get(i);
      if (!TextUtils.isEmpty(photoPath)) {
        hashMap.put("photos[" + i + "]",new File(photoPath));
      }
    }

    if (!TextUtils.isEmpty(audioUrl)) {
      hashMap.put("audios[]",new File(audioUrl));
      // The duration string is divided by 1000 with integer division, so 12500 becomes 12 and 999
      // becomes 0.
      long time=Long.parseLong(duration)/1000;
      hashMap.put("audios_info[]",time+"");
    }
    if(TextUtils.isEmpty(uploadUrl)){
      Message msg=new Message();
      msg.what=3;
      msg.obj="无效地址";
      handler.sendMessage(msg);
    }else{
      DataRequestUtil.getInstance(this).postWithProgress(uploadUrl, new DataRequestUtil.SuccessResponseListener() {
        @Override
        public void successResponse(String response) {
          // Both tests are substring matches on the raw response, and ErrorText is checked first,
          // so a response containing both ErrorText and notice counts as failure.
          if (!TextUtils.isEmpty(response) && response.contains("ErrorText")) {
            String errorText= DDJsonUtils.parseJsonBykey(response,"ErrorText");
            Message msg = new Message();
            msg.obj=errorText;
            msg.what=3;
            handler.sendMessage(msg);
          }else if(!TextUtils.isEmpty(response) && response.contains("notice")){
            // With notice X and copywriting_credit Y the message becomes X，Y; an empty notice
            // keeps this default text, and a non-empty credit is still appended to it.
            String showText="发布成功";
            String notice= DDJsonUtils.parseJsonBykey(response,"notice");
            String copywriting_credit= DDJsonUtils.parseJsonBykey(response,"copywriting_credit");
            if(!TextUtils.isEmpty(notice)){
              showText=notice;
            }
            if(!TextUtils.isEmpty(copywriting_credit)){
              showText+="，"+copywriting_credit;
            }
            Message msg = new Message();
            msg.obj=showText;
            msg.what=0;
            handler.sendMessage(msg);
          }else {
            Message msg = new Message();
            msg.obj="发布成功";
            msg.what=0;
            handler.sendMessage(msg);
          }
        }
      }, new DataRequestUtil.ErrorResponseListener() {
        @Override
        public void errorResponse(String errorMsg) {
          // The error text from the request is dropped; the handler shows its own fixed failure
          // toast.
          handler.sendEmptyMessage(1);
        }
      }, new DataRequestUtil.ProgressResponseListener() {
        @Override
        public void progressResponse(int currentProgress) {
          Message msg = new Message();
          msg.what = 2;
          msg.arg1 = currentProgress;
          handler.sendMessage(msg);
        }
      }, hashMap);
    }
    // Released after postWithProgress returns, or after the code 3 message, so the next start
    // command may then overwrite the fields.
    fieldsInUse.release();
  }
}
