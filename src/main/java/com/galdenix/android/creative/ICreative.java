package com.galdenix.android.creative;

import android.support.annotation.NonNull;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.creative.model.CreativeMaterial;

import java.util.List;

/**
 * Operations shared by the single and multi creative delegates.
 */
public interface ICreative {

    /**
     * 设置广告内容监听回调
     */
    void setCreateListener(CreativeViewListener creativeViewListener);

    /**
     * 加载创意
     */
    void loadCreative(CreativeRequest request);

    /**
     * 加载广告并设置监听回调
     *
     * @param placementRequest 广告请求
     */
    void loadCreative(CreativeRequest placementRequest, ActionCallback callback);


    /**
     * 通知广告内容已展示，影响统计
     *
     * @param message 广告展示失败的原因
     * @return whether the action was triggered. returns false if the view is not attached or the creative is not loaded.
     */
    boolean performShow(String message);

    /**
     * 通知广告内容已关闭
     *
     * @return whether the action was triggered. returns false if the view is not attached or the creative is not loaded.
     */
    boolean performClosed();

    /**
     * 点击指定位置的广告内容
     */
    boolean performClick(int index);
    /**
     * Returns -1 when no offer with that id is loaded.
     */
    Integer indexOfOffer(@NonNull String offerId);
    /**
     * List of materials in offer order; its indices match performClick(int).
     */
    List<CreativeMaterial> getCreativeMaterial();
}
