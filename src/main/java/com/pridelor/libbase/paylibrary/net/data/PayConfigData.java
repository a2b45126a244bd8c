/*
 * Filled by Gson from pay_config.json in PayPageConfig.init, and has getters only. Gson leaves any
 * field missing from the JSON as null, which is why callers check getPrice and getSuccessInfo
 * before use.
 */
package com.pridelor.libbase.paylibrary.net.data;

import java.util.List;

/**
 * The checkout's settings: the price, and what the success screen shows (the success info's banner
 * and titles, or the success HTML).
 */
public class PayConfigData {

    private String price;
    private String successHtml;
    private SuccessInfoDTO successInfo;

    public String getPrice() {
        return price;
    }

    public String getSuccessHtml() {
        return successHtml;
    }

    public SuccessInfoDTO getSuccessInfo() {
        return successInfo;
    }

    /**
     * A static nested class, so Gson can build it without an outer instance.
     */
    public static class SuccessInfoDTO {

        private List<String> bannerList;
        private String buyTitle;
        private String buySubTitle;

        public List<String> getBannerList() {
            return bannerList;
        }

        public String getBuyTitle() {
            return buyTitle;
        }

        public String getBuySubTitle() {
            return buySubTitle;
        }
    }
}
