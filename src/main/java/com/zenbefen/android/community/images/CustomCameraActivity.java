/*
 * Camera screen that takes photos and shows them in a thumbnail strip. The strip's list, picList,
 * merges earlier album picks from Bimp.tempSelectBitmap with camera shots from Bimp.cameradrr.
 * Each new shot is decoded, rotated and saved, then added to cameradrr and picList, and the strip
 * is rebuilt. The strip has four fixed slots while there are fewer than four pictures, and one
 * slot per picture from four on; deleting a thumbnail removes the matching entries from the lists
 * and rebuilds the strip. Finishing copies the staged paths into Bimp.drr and clears the staging
 * lists, while cancelling clears them without copying.
 */
package com.zenbefen.android.community.images;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.util.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CustomCameraActivity extends CustomCameraBaseActivity {

    @InjectByName
    private ImageView camera_preview_flash, camera_preview_change;
    @InjectByName
    private TextView camera_preview_cancle, camera_preview_pics_num;
    @InjectByName
    private LinearLayout camera_preview_finish_layout;
    @InjectByName
    private ImageView camera_go_albumIv;
    @InjectByName
    private LinearLayout camera_pics_layout;
    @InjectByName
    private ImageView camera_preview_shot;
    @InjectByName
    HorizontalScrollView camera_pics_Horlayout;

    /**
     * Paths shown in the strip, in display order; each thumbnail's position is an index into this
     * list.
     */
    private ArrayList<String> picList = new ArrayList<>();

    /**
     * Picture limit read from the intent; -1 means no limit.
     */
    private int max_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_camera_layout);
        init();
    }

    private void init() {
        mCameraPreview = (SquareCameraPreview) findViewById(R.id.camera_preview_view);
        initCameraView();
        // Runs before any @InjectByName field is used below, including the badge and strip written
        // by addCameraPic.
        Injection.init(this);
        // Without a max_count extra, the default -1 turns off the limit check in the shot
        // listener.
        max_count = getIntent().getIntExtra("max_count", -1);
        // 合并图片
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            picList.add(Bimp.tempSelectBitmap.get(i).imagePath);
        }
        // Camera shots are appended after album picks, so picList shows album picks first.
        for (int i = 0; i < Bimp.cameradrr.size(); i++) {
            picList.add(Bimp.cameradrr.get(i));
        }
        addCameraPic();
        // The count badge is shown only when there is at least one picture.
        if (picList.size() != 0) {
            camera_preview_pics_num.setVisibility(View.VISIBLE);
            camera_preview_pics_num.setText(picList.size() + "");
        } else {
            camera_preview_pics_num.setVisibility(View.GONE);
        }
        setListeners();
    }

    /**
     * Wires the six controls; only the shot, cancel and finish handlers read or change the shared
     * Bimp lists.
     */
    private void setListeners() {
        camera_preview_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickCameraChange();
                hideFlashView(camera_preview_flash);
            }
        });
        camera_preview_flash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickCameraFlash();
                hideFlashView(camera_preview_flash);
            }
        });
        camera_preview_shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the shot when the committed list and the current list together have
                // reached the limit.
                if (max_count != -1
                        && Bimp.drr.size() + picList.size() >= max_count) {
                    // Example: max_count 9, with 5 paths already in drr and 4 in picList, gives 9
                    // >= 9, so this toast shows and no picture is taken.
                    DDToast.showToast(mContext, "选择的图片不能超过" + max_count
                            + "张");
                } else {
                    mClickTakePicture();
                }
            }
        });
        // Cancel discards this session: staged album picks and shots are cleared, and Bimp.drr is
        // left unchanged.
        camera_preview_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    stopCameraPreview();
                    hasStartPreview = false;
                }
                // When choicePicsList is set, finish() is called on every entry of
                // ImageGroupBuyGridActivity.allPicsList as well.
                if (ImagesSelectionActivity.choicePicsList != null) {
                    for (int i = 0; i < ImageGroupBuyGridActivity.allPicsList.size(); i++) {
                        ImageGroupBuyGridActivity.allPicsList.get(i).finish();
                    }
                }
                Bimp.tempSelectBitmap.clear();
                Bimp.cameradrr.clear();
                finish();
            }
        });
        camera_preview_finish_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty picList the tap does nothing, and the screen stays open.
                if (picList.size() != 0) {
                    if (mCamera != null) {
                        stopCameraPreview();
                        hasStartPreview = false;
                    }
                    if (ImagesSelectionActivity.choicePicsList != null) {
                        for (int i = 0; i < ImageGroupBuyGridActivity.allPicsList.size(); i++) {
                            ImageGroupBuyGridActivity.allPicsList.get(i).finish();
                        }
                    }

                    // Shots are appended to drr before album picks, which is the reverse of
                    // picList's order.
                    if (Bimp.cameradrr.size() != 0) {
                        for (int i = 0; i < Bimp.cameradrr.size(); i++) {
                            Bimp.drr.add(Bimp.cameradrr.get(i));
                        }
                    }
                    if (Bimp.tempSelectBitmap.size() != 0) {
                        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                            Bimp.drr.add(Bimp.tempSelectBitmap.get(i).imagePath);
                        }
                    }
                    // The staging lists are cleared only after their paths have been copied into
                    // drr.
                    Bimp.cameradrr.clear();
                    Bimp.tempSelectBitmap.clear();
                    finish();
                }
            }
        });

        // Leaves without touching any Bimp list, so staged picks and shots remain for the next
        // reader.
        camera_go_albumIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Sum of three angles reduced mod 360: for example, 90 + 270 + 0 = 360 gives 0, and 90 +
        // 90 + 0 gives 180.
        int rotation = (mDisplayOrientation
                + mOrientationListener.getRememberedNormalOrientation() + mLayoutOrientation) % 360;
        Bitmap bitmap = HandlerImage.decodeSampledBitmapFromByte(data);
        bitmap = HandlerImage.rotateBitmap(bitmap, rotation);
        // The save result comes back through the listener, which records the path and re-enables
        // the shot button.
        onUploadResult(bitmap, new OnSaveResultListener() {
            @Override
            public void onSaveImageResult(String filepath) {
                addPic2List(filepath);

                // 恢复一下按钮事件监听
                camera_preview_shot.setEnabled(true);
            }
        });
    }

    /**
     * Each shot goes into both cameradrr and picList so the two stay in step; then the badge and
     * strip are refreshed.
     */
    private void addPic2List(String filepath) {
        Bimp.cameradrr.add(filepath);
        picList.add(filepath);
        camera_preview_pics_num.setVisibility(View.VISIBLE);
        camera_preview_pics_num.setText(picList.size() + "");

        addCameraPic();

    }

    /**
     * Rebuilds the strip as four placeholder slots with the delete icons hidden, and hides the
     * count badge.
     */
    private void addEmptyView() {
        camera_pics_layout.removeAllViews();
        camera_preview_pics_num.setVisibility(View.GONE);
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.camera_img_layout, null);
            ImageView img = (ImageView) view.findViewById(R.id.camera_shot_pic);
            ImageView imgDel = (ImageView) view
                    .findViewById(R.id.camera_shot_pic_del);
            imgDel.setVisibility(View.GONE);
            ImageLoaderUtil.loadingImg(mContext,
                    R.drawable.camera_select_pic_empty, img,
                    R.drawable.default_logo_50);
            camera_pics_layout.addView(view);
        }
    }

    /**
     * Chooses the layout by picture count: 0 gives four placeholders, 1 to 3 fill that many of the
     * four slots, and four or more give one scrolling slot per picture.
     */
    private void addCameraPic() {
        switch (picList.size()) {
            case 0:
                addEmptyView();
                break;
            case 1:
                addEmptyViewAndPic(1);
                break;
            case 2:
                addEmptyViewAndPic(2);
                break;
            case 3:
                addEmptyViewAndPic(3);
                break;

            default:
                addCameraPicThan4();
                break;
        }
    }

    /**
     * Clears the strip and lays out exactly four slots; num must not exceed picList's size, since
     * slot i loads picList.get(i).
     */
    private void addEmptyViewAndPic(int num) {
        camera_pics_layout.removeAllViews();

        if (num == 0) {
            addEmptyView();
            return;
        }

        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.camera_img_layout, null);
            ImageView img = (ImageView) view.findViewById(R.id.camera_shot_pic);
            ImageView imgDel = (ImageView) view.findViewById(R.id.camera_shot_pic_del);
            // Example: num 2 fills slots 0 and 1 with picList[0] and picList[1], and leaves slots
            // 2 and 3 as placeholders.
            if (i < num) {
                ImageLoaderUtil.loadingImg(mContext,
                        new File(picList.get(i)), img,
                        ImageLoaderUtil.loading_50);
                imgDel.setVisibility(View.VISIBLE);
                // Passing num lets a delete rebuild the strip with num - 1 slots filled.
                operatePic(false, img, imgDel, i, num);
            } else {
                ImageLoaderUtil.loadingImg(mContext,
                        R.drawable.camera_select_pic_empty, img,
                        R.drawable.default_logo_50);
                imgDel.setVisibility(View.GONE);
            }
            camera_pics_layout.addView(view);
        }
    }

    /**
     * One slot per picture; when deletes have dropped the count below four, it hands back to
     * addCameraPic for the fixed four-slot layout.
     */
    private void addCameraPicThan4() {
        camera_pics_layout.removeAllViews();

        if (picList.size() < 4) {
            addCameraPic();
        } else {
            if (picList != null && picList.size() > 0) {
                for (int i = 0; i < picList.size(); i++) {
                    View view = LayoutInflater.from(mContext).inflate(
                            R.layout.camera_img_layout, null);
                    ImageView img = (ImageView) view
                            .findViewById(R.id.camera_shot_pic);
                    ImageView imgDel = (ImageView) view
                            .findViewById(R.id.camera_shot_pic_del);
                    ImageLoaderUtil.loadingImg(mContext,
                            new File(picList.get(i)), img,
                            ImageLoaderUtil.loading_50);
                    camera_pics_layout.addView(view);
                    // isThan4 true makes a delete rebuild the strip through this method again.
                    operatePic(true, img, imgDel, i, 0);
                    // A scroll is posted after each added slot; the last one to run sees the full
                    // strip.
                    scrollToEnd();
                }
            } else {
                camera_preview_pics_num.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the scroll to a Handler so it runs as a later message rather than during the rebuild.
     */
    private void scrollToEnd() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                    // The offset is content width minus visible width, clamped at 0: a 1200 px
                    // strip in an 800 px view scrolls to 400, and a 600 px strip stays at 0.
                    int off = camera_pics_layout.getMeasuredWidth()
                            - camera_pics_Horlayout.getWidth();
                    if (off < 0) {
                        off = 0;
                    }
                    camera_pics_Horlayout.scrollTo(off, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds a thumbnail's delete and preview clicks; position is fixed when the thumbnail is
     * bound, which holds because every delete rebuilds the strip and rebinds all positions.
     */
    private void operatePic(final boolean isThan4, ImageView img, ImageView imgDel,
                            final int position, final int num) {
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching is by path, so a picture is found in tempSelectBitmap or cameradrr
                // whatever its index there.
                for (int j = 0; j < picList.size(); j++) {
                    if (j < Bimp.tempSelectBitmap.size()) {
                        if (picList.get(position).equals(
                                Bimp.tempSelectBitmap.get(j).imagePath)) {
                            Bimp.tempSelectBitmap.remove(j);
                        }
                    }
                    if (j < Bimp.cameradrr.size()) {
                        if (picList.get(position).equals(Bimp.cameradrr.get(j))) {
                            Bimp.cameradrr.remove(j);

                        }
                    }
                }
                // picList changes only after the Bimp lists, because the matching above reads
                // picList.get(position).
                picList.remove(position);
                camera_preview_pics_num.setVisibility(View.VISIBLE);
                camera_preview_pics_num.setText(picList.size() + "");
                // Rebuilds with the layout this thumbnail came from; num - 1 is the new count, and
                // at 0 addEmptyView hides the badge that was just shown.
                if (isThan4) {
                    addCameraPicThan4();
                } else {
                    addEmptyViewAndPic(num - 1);
                }
            }
        });
        // Snapshot of picList taken when the thumbnail is bound, so the viewer gets the list as it
        // stood at that rebuild.
        final String[] imgUrls = picList.toArray(new String[picList.size()]);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ImageViewerActivity receives the paths under urls and the tapped index under
                // position, both in a Bundle stored under extra.
                Bundle bundle = new Bundle();
                bundle.putSerializable("urls", imgUrls);
                bundle.putInt("position", position);
                Intent viewer = new Intent(CustomCameraActivity.this,
                        ImageViewerActivity.class);
                viewer.putExtra("extra", bundle);
                startActivity(viewer);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back only stops the preview; unlike cancel, it leaves the Bimp lists and hasStartPreview
        // as they are.
        if (mCamera != null) {
            stopCameraPreview();
        }
    }

}
