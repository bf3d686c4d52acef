/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrodor.lqqq.share.bean;

public class ShareTargetMessage {

}
