/*
 * Wrapper whose data field holds a list of QuickReplyBean entries.
 */
package com.elvonia.lqqq.smacklib.bean;

import java.util.List;

public class QuickReplyList {
    private List<QuickReplyBean> data;

    public List<QuickReplyBean> getData() {
        return data;
    }

    public void setData(List<QuickReplyBean> data) {
        this.data = data;
    }
}
