/*
 * Intent extra keys and one broadcast action for the camera and media picker, plus static
 * containers that hold the current session's picture paths, video path, audio path and audio
 * length. The containers are shared across the process, and they keep their contents until
 * cleanContainer resets them.
 */
package com.zenbefen.android.community.images;

import java.util.ArrayList;
import java.util.List;

public class CameraConfig {

    /**
     * 是否显示视频
     */
    public static String camera_show_video = "show_video";

    /**
     * 是否显示图片
     */
    public static String camera_show_picture = "show_picture";

    /**
     * 是否显示音频
     */
    public static String camera_show_audio = "show_audio";

    /**
     * 图片选择的数量
     */
    public static String camera_image_max_num = "images_max_num";

    /**
     * 默认选择
     */
    public static String camera_default_selected = "default_selected";

    /**
     * 视频录制时长
     */
    public static String camera_video_max_time = "video_max_time";

    /**
     * 音频录制时长
     */
    public static String camera_audio_max_time = "audio_max_time";

    /**
     * 是否使用滤镜
     */
    public static String camera_with_filter = "with_filter";

    /**
     * 拍照后启动下个页面的全类名
     */
    public static String camera_next_className = "next_class_name";

    /**
     * 只添加照片附件
     */
    public static String camera_only_attachment = "only_attachment";

    /**
     * 是否编辑流媒体
     */
    public static String camera_only_streamingMedia = "only_streamingMedia";

    /**
     * 是否是团购
     */
    public static String camera_is_from_groupbuy = "isFromGroupBuy";

    /**
     * 当前页面位置
     */
    public static String camera_current_position = "current_position";

    /**
     * 按钮颜色
     */
    public static String camera_button_color = "button_color";

    /**
     * 广播action
     */
    public static String camera_broadcast_action = "com.zenbefen.android.factory.images.camera_broadcast_action";

    /**
     * A single shared instance; other code reads and writes it directly, and cleanContainer
     * empties it in place rather than replacing it.
     */
    public static List<String> allPictures = new ArrayList<String>();// 全部图片
    public static String video_url = "";// 视频地址
    public static String audio_url = "";// 音频地址
    public static int audio_time = 0;// 音频时长

    /**
     * Returns all four containers to their starting values: empty paths, zero audio length and an
     * empty picture list. Each caller starting a new session relies on this, because the fields
     * are static and otherwise carry over.
     */
    public static void cleanContainer() {
        video_url = "";
        audio_url = "";
        audio_time = 0;
        if (allPictures.size() > 0) {
            allPictures.clear();
        }
    }

}
