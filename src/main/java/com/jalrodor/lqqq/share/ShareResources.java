package com.jalrodor.lqqq.share;

import app.com.kk_patient.R;

/**
 * 分享模块用到的资源 id，指向宿主应用的 R
 */
public class ShareResources {

    public static class Layout2 {
        public static int activity_test = R.layout.activity_test;
        public static int activity_we_chat_share_layout = R.layout.activity_we_chat_share_layout;
    }

    public static class Id {
        public static int custom = R.id.custom;
        public static int share_grid = R.id.share_grid;
        public static int share_cancel = R.id.share_cancel;
        public static int avatar = R.id.avatar;
        public static int name = R.id.name;
        public static int code = R.id.code;
        public static int desc = R.id.desc;
        public static int code_img = R.id.code_img;
        public static int title = R.id.title;
        public static int share_text_and_image = R.id.share_text_and_image;
        public static int share_image_qq = R.id.share_image_qq;
        public static int share_audio_qq = R.id.share_audio_qq;
        public static int share_app = R.id.share_app;
        public static int share_to_zone = R.id.share_to_zone;
    }

    public static class Colors {
        public static int black = R.color.black;
    }

    public static class Color2 {
        public static int black = R.color.black;
    }

    public static class Drawables {
        public static int icon_app = R.drawable.icon_app;
        public static int icon_24_wechat = R.drawable.icon_24_wechat;
        public static int icon_24_friend = R.drawable.icon_24_friend;
        public static int icon_save_album = R.drawable.icon_save_album;
    }

    public static class Strings {
        public static int app_name = R.string.app_name;
    }
}
