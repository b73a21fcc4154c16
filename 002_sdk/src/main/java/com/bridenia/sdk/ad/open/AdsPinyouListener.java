package com.bridenia.sdk.ad.open;

public interface AdsPinyouListener
{
    /**
     * 广告新内容加载时调用
     */
    void onAdLoaded();

    /**
     * 广告关闭
     */
    boolean onAdClosed();

    /**
     * 广告打开其他弹窗
     */
    boolean onAdOpenInBrowser(String url);

    /**
     * 广告点击
     */
    void onAdClicked();

    /**
     * 广告显示失败
     */
    boolean onAdShowFailed();
}
