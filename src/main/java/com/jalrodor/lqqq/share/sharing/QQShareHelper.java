/*
 * Sends shares through the Tencent object that the host activity supplies. Each method packs a
 * Bundle of string keys plus an int req_type and passes it to shareToQQ or shareToQzone. The
 * activity serves both as the launching context and as the result listener. No field changes after
 * construction, so one helper can serve many calls.
 */
package com.jalrodor.lqqq.share.sharing;

import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.jalrodor.lqqq.share.R;
import com.jalrodor.lqqq.share.view.ShareBaseActivity;

import java.util.ArrayList;

/**
 * <b>功能描述：</b>QQ分享<br/>
 */
public class QQShareHelper {
    private ShareBaseActivity activity;
    private Tencent qqApi;

    /**
     * The activity must already hold its Tencent instance, because it is read once here and never
     * refreshed.
     */
    public QQShareHelper(ShareBaseActivity activity) {
        this.activity = activity;
        qqApi = activity.getQqApi();
    }

    /**
     * 分享后显示一个新闻
     */
    public void shareNews(String title, String summary, String targetUrl, String imageUrl) {
        Bundle params = new Bundle();
        // The share methods differ only in this req_type value, the keys they add and which share
        // call they make. The key strings must match what the SDK reads.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        // appName is taken from the app's own string resource on every call.
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        qqApi.shareToQQ(activity, params, activity);
    }

    /**
     * 分享一张本机的图片
     */
    public void shareLocalImage(String imageUrl) {
        Bundle params = new Bundle();
        // This path sends a local file path under imageLocalUrl instead of a remote imageUrl, and
        // carries no title, summary or link.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageUrl);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        qqApi.shareToQQ(activity, params, activity);
    }

    /**
     * 分享语音
     */
    public void shareAudio(String title, String summary, String targetUrl, String imageUrl, String audioUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 2);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("audio_url", audioUrl);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        qqApi.shareToQQ(activity, params, activity);
    }

    /**
     * 分享图文
     */
    public void shareTitleImage(String title, String summary, String imageUrl) {
        Bundle params = new Bundle();
        // Unlike shareNews, no targetUrl is set here, and the req_type differs.
        params.putInt("req_type", 6);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        qqApi.shareToQQ(activity, params, activity);
    }

    /**
     * 分享多张图片
     */
    public void shareNewsWithImages(String title, String summary, String targetUrl, ArrayList<String> imageUrls) {
        Bundle params = new Bundle();
        // This uses the same req_type as shareNews, but the images go as a list under imageUrl, no
        // appName is set, and the call goes to shareToQzone instead.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        qqApi.shareToQzone(activity, params, activity);
    }
}
