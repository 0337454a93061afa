// Stand-in for Umeng push (com.umeng.message.entity.UMessage): a received notification.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String custom;
    public String after_open;
    public Map<String, String> extra = new HashMap<String, String>();
}
