/*
 * Stand-in for the device-manager system service's SubscribeInfo (com.huawei.systemserver.dmaccessservice.common),
 * which the phone's ROM provides: the parameters of one discovery subscription.
 */
package com.huawei.systemserver.dmaccessservice.common;

/**
 * The parameters of one discovery subscription, built with {@link Builder}.
 */
public class SubscribeInfo {
    private final int mSubscribeId;

    private final DiscoverMode mDiscoverMode;

    private final ExchangeMedium mExchangeMedium;

    private final Capability mCapability;

    private final ExchangeFreq mExchangeFreq;

    private final boolean mIsSameAccount;

    private final boolean mIsWakeRemote;

    private SubscribeInfo(Builder builder) {
        mSubscribeId = builder.mSubscribeId;
        mDiscoverMode = builder.mDiscoverMode;
        mExchangeMedium = builder.mExchangeMedium;
        mCapability = builder.mCapability;
        mExchangeFreq = builder.mExchangeFreq;
        mIsSameAccount = builder.mIsSameAccount;
        mIsWakeRemote = builder.mIsWakeRemote;
    }

    /**
     * The id the caller gave this subscription.
     */
    public int getSubscribeId() {
        return mSubscribeId;
    }

    /**
     * The medium discovery runs on.
     */
    public ExchangeMedium getExchangeMedium() {
        return mExchangeMedium;
    }

    @Override
    public String toString() {
        return "SubscribeInfo{id=" + mSubscribeId + ", mode=" + mDiscoverMode + ", medium=" + mExchangeMedium
            + ", capability=" + mCapability + ", freq=" + mExchangeFreq + ", sameAccount=" + mIsSameAccount
            + ", wakeRemote=" + mIsWakeRemote + "}";
    }

    /**
     * Media discovery can run on.
     */
    public enum ExchangeMedium {
        COAP, BLE
    }

    /**
     * Discovery modes.
     */
    public enum DiscoverMode {
        ACTIVE
    }

    /**
     * Capabilities a subscription looks for.
     */
    public enum Capability {
        OSD
    }

    /**
     * How often discovery exchanges messages.
     */
    public enum ExchangeFreq {
        HIGH
    }

    /**
     * Builds a {@link SubscribeInfo}.
     */
    public static class Builder {
        private int mSubscribeId;

        private DiscoverMode mDiscoverMode;

        private ExchangeMedium mExchangeMedium;

        private Capability mCapability;

        private ExchangeFreq mExchangeFreq;

        private boolean mIsSameAccount;

        private boolean mIsWakeRemote;

        /**
         * Sets the subscription id.
         */
        public Builder setSubscribeId(int subscribeId) {
            mSubscribeId = subscribeId;
            return this;
        }

        /**
         * Sets the discovery mode.
         */
        public Builder setDiscoverMode(DiscoverMode discoverMode) {
            mDiscoverMode = discoverMode;
            return this;
        }

        /**
         * Sets the medium.
         */
        public Builder setExchangeMedium(ExchangeMedium exchangeMedium) {
            mExchangeMedium = exchangeMedium;
            return this;
        }

        /**
         * Sets the capability looked for.
         */
        public Builder setCapability(Capability capability) {
            mCapability = capability;
            return this;
        }

        /**
         * Sets the exchange frequency.
         */
        public Builder setExchangeFreq(ExchangeFreq exchangeFreq) {
            mExchangeFreq = exchangeFreq;
            return this;
        }

        /**
         * Sets whether only devices of the same account are looked for.
         */
        public Builder isSameAccount(boolean isSameAccount) {
            mIsSameAccount = isSameAccount;
            return this;
        }

        /**
         * Sets whether sleeping devices are woken.
         */
        public Builder isWakeRemote(boolean isWakeRemote) {
            mIsWakeRemote = isWakeRemote;
            return this;
        }

        /**
         * The subscription built from the values set.
         */
        public SubscribeInfo build() {
            return new SubscribeInfo(this);
        }
    }
}
