/*
 * Turns share actions into calls on QQShareHelper. The constructor builds the helper for the given
 * activity and fetches the activity's ShareMessage once. Each public method then passes a
 * different subset of that message's fields to one helper method. The activity must therefore be
 * able to supply its message by the time this presenter is constructed.
 */
package com.jalrodor.lqqq.share.presenter;

import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.sharing.QQShareHelper;
import com.jalrodor.lqqq.share.view.ShareBaseActivity;

import java.util.ArrayList;

public class SharePresenter {

    private ShareBaseActivity activity;
    private ShareMessage shareMessage;

    private QQShareHelper shareSender;

    public SharePresenter(ShareBaseActivity activity) {
        this.activity = activity;
        shareSender = new QQShareHelper(activity);
        shareMessage = activity.getShareMessage();
    }

    public void shareTextAndImage(){
        shareSender.shareNews(shareMessage.getTitle(),shareMessage.getDescription(),shareMessage.getWebPageUrl(),shareMessage.getImageUrl());
    }

    public void shareImageToQq(){
        shareSender.shareLocalImage(shareMessage.getImagePath());
    }

    public void shareAudioToQq(){
        shareSender.shareAudio(shareMessage.getTitle(),shareMessage.getDescription(),shareMessage.getWebPageUrl(),shareMessage.getImageUrl(),shareMessage.getVoiceUrl());
    }

    public void shareApp(){
        shareSender.shareTitleImage(shareMessage.getTitle(),shareMessage.getDescription(),shareMessage.getImageUrl());
    }

    public void shareToZone(){
        // The raw cast requires getImageUrls() to return an ArrayList instance; any other List
        // implementation makes this line throw ClassCastException.
        shareSender.shareNewsWithImages(shareMessage.getTitle(),shareMessage.getDescription(),shareMessage.getWebPageUrl(),(ArrayList) shareMessage.getImageUrls());
    }
}
