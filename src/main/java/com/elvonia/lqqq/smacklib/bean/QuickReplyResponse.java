/*
 * Wrapper whose data field holds a single QuickReplyBean.
 */
package com.elvonia.lqqq.smacklib.bean;

public class QuickReplyResponse {
    private QuickReplyBean data;

    public QuickReplyBean getData() {
        return data;
    }

    public void setData(QuickReplyBean data) {
        this.data = data;
    }
}
