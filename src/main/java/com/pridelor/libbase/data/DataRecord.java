/*
 * A mutable holder of three strings, each null until it is set; toString prints them in a fixed
 * order, with null for any that are unset.
 */
package com.pridelor.libbase.data;

/**
 * Who the analytics events are about.
 */
public class DataRecord {

    private String uid;
    private String oaid;
    private String channel;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "uid=" + uid + ", oaid=" + oaid + ", channel=" + channel;
    }
}
