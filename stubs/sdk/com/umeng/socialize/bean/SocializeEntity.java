// Stand-in for Umeng social 4.x (com.umeng.socialize.bean.SocializeEntity): the share entity given to listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
