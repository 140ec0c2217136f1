package com.huawei.controlcenter.settings.presenter;

/**
 * Presenter接口
 */
public interface IPresenter {
    /**
     * 初始化
     */
    void init();

    /**
     * 销毁
     */
    void unInit();
}
