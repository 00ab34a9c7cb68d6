package com.umeng.message.entity;

/**
 * Stand-in for the push SDK's message entity (not the SDK itself): a plain holder of the fields
 * the app reads from a push message.
 */
public class UMessage {
    public int builder_id;
    public String title;
    public String text;
    public String ticker;
    public String custom;

    public UMessage() {
    }
}
