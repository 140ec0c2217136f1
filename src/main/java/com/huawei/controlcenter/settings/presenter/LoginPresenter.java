/*
 * Runs a silent account sign-in and reports the result to an ILoginView. When offline, init
 * reports NO_NETWORK_CODE failure at once; otherwise it starts SignInTask on the AsyncTask thread
 * pool. The task calls HwAccountManager.doSilentSignIn with weakly held context and view and
 * forwards success or failure to the view. unInit cancels the task if one was started.
 */
package com.huawei.controlcenter.settings.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.huawei.controlcenter.settings.account.AccountCallBack;
import com.huawei.controlcenter.settings.account.HwAccountManager;
import com.huawei.controlcenter.settings.utils.HwLog;
import com.huawei.controlcenter.settings.utils.NetWorkUtil;
import com.huawei.controlcenter.settings.view.ILoginView;

import java.lang.ref.WeakReference;
import java.util.Optional;

/**
 * 查询华为账号状态
 */
public class LoginPresenter implements IPresenter {
    private static final String TAG = "ST:LoginPresenter";

    private SignInTask mSignInAsyncTask;

    private Context mContext;

    private ILoginView mLoginView;

    /**
     * 登录接口
     *
     * @param context 上下文信息
     * @param loginView hwAccount返回信息
     */
    public LoginPresenter(Context context, ILoginView loginView) {
        this.mContext = context;
        this.mLoginView = loginView;
    }

    private static class SignInTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Weak references keep the running task from holding the context and view alive.
         */
        private WeakReference<Context> mContextRef;

        private WeakReference<ILoginView> mLoginViewRef;

        /**
         * 查询登录信息
         *
         * @param context 上下文信息
         * @param loginView 回调
         */
        SignInTask(Context context, ILoginView loginView) {
            mContextRef = new WeakReference<>(context);
            mLoginViewRef = new WeakReference<>(loginView);
        }

        private void signIn() {
            // The context may already be collected here, in which case null is passed through as
            // it is.
            HwAccountManager.doSilentSignIn(mContextRef.get(), new AccountCallBack() {
                @Override
                public void onSuccess(String accountName) {
                    // The view is looked up when the result arrives; if it has been collected, the
                    // result is dropped.
                    ILoginView loginView = mLoginViewRef.get();
                    if ((mLoginViewRef != null) && (loginView != null)) {
                        loginView.onLoginSuccess(accountName);
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    ILoginView loginView = mLoginViewRef.get();
                    if ((mLoginViewRef != null) && (loginView != null)) {
                        loginView.onLoginFailure(errorCode);
                    }
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HwLog.info(TAG, "doInBackground");
            if (mContextRef == null) {
                HwLog.warn(TAG, "mContextRef == null");
                return false;
            }
            // Returns true once sign-in is requested, not when it finishes; the login result
            // arrives only through the callbacks.
            signIn();
            return true;
        }
    }

    @Override
    public void init() {
        // Offline, the view receives the failure immediately and no task is created; a null view
        // is tolerated.
        if (!NetWorkUtil.isConnectedNetwork(mContext)) {
            Optional.ofNullable(mLoginView)
                    .ifPresent(loginView ->
                            loginView.onLoginFailure(HwAccountManager.NO_NETWORK_CODE));
            HwLog.info(TAG, "isConnectedNetwork is false ");
            return;
        }
        // Each init creates a new task and replaces the stored one, so unInit cancels only the
        // latest.
        mSignInAsyncTask = new SignInTask(mContext, mLoginView);
        mSignInAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void unInit() {
        // Before init, or after an offline init, no task exists and nothing is cancelled;
        // cancel(true) may interrupt a running background step.
        Optional.ofNullable(mSignInAsyncTask)
                .ifPresent(task ->
                        task.cancel(true));
    }
}
