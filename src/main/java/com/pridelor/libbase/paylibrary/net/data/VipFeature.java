/*
 * Two kinds of banner page. The URL constructor leaves drawableRes at 0 and text null, and the
 * drawable constructor leaves imageUrl null. VipFeatureBannerAdapter tells them apart by a null
 * imageUrl.
 */
package com.pridelor.libbase.paylibrary.net.data;

/**
 * One banner page of the success screen: an image from a URL, or a drawable with its text.
 */
public class VipFeature {

    private String imageUrl;
    private int drawableRes;
    private String text;

    public VipFeature(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public VipFeature(int drawableRes, String text) {
        this.drawableRes = drawableRes;
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getText() {
        return text;
    }
}
