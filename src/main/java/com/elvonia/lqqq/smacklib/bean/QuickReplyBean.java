/*
 * Plain entity with an id and a reply text; QuickReplyBeanDao builds instances through the
 * two-argument constructor and writes them through the getters. The no-argument constructor leaves
 * both fields null.
 */
package com.elvonia.lqqq.smacklib.bean;

/**
 * 快捷回复：服务端 JSON {id, replyValue}，本地由 QuickReplyBeanDao 存在 QUICK_REPLY_BEAN 表，以 id 为主键
 */
public class QuickReplyBean {

    /**
     * Primary key of the row; the DAO's hasKey returns false while it is null.
     */
    private String id;

    private String replyValue;

    public QuickReplyBean(String id, String replyValue) {
        this.id = id;
        this.replyValue = replyValue;
    }

    public QuickReplyBean() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReplyValue() {
        return this.replyValue;
    }

    public void setReplyValue(String replyValue) {
        this.replyValue = replyValue;
    }
}
