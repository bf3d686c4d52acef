/*
 * Holds a list of MessageBean exposed by getData; nothing here sets it, so it stays null until
 * filled from outside.
 */
package com.elvonia.lqqq.smacklib.bean;

import java.util.List;

/**
 * 聊天记录 {data:[MessageBean]}，最早的在前
 */
public class MessageList {
    private List<MessageBean> data;

    public List<MessageBean> getData() {
        return data;
    }
}
