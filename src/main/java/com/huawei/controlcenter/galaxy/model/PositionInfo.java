/*
 * Describes one slot out of mSize slots and computes its rebound offset by spacing slots evenly
 * across 150000 from a base offset. Up to six slots share a single path and add a term from
 * Utils.getRandomInt; larger counts split by index parity, with even indices on the inner path.
 * Assigning a Planet links it back to this slot, and adsorption updates are forwarded to the
 * PositionPresenter.
 */
package com.huawei.controlcenter.galaxy.model;

import com.huawei.controlcenter.galaxy.presenter.PositionPresenter;
import com.huawei.controlcenter.galaxy.utils.Utils;
import com.huawei.controlcenter.galaxy.view.Planet;

public class PositionInfo {
    private static final int SINGLE_CIRCLE_PLANET_MAX_SIZE = 6;

    private int mIndex; // 位置编号
    private int mSize; // 总数量
    private long mReboundOffset; // 返回星轨的偏移量
    private long mBaseOffset; // 基准偏移量
    private Planet mPlanet;

    private PositionPresenter mPositionPresenter;

    public PositionInfo(PositionPresenter presenter, long baseOffset, int index, int size) {
        mPositionPresenter = presenter;
        mBaseOffset = baseOffset;
        mIndex = index;
        mSize = size;

        initOffset();
    }

    private void initOffset() {
        // A size of zero or less leaves mReboundOffset at its default of zero.
        if (mSize <= 0) {
            return;
        } else if (mSize <= SINGLE_CIRCLE_PLANET_MAX_SIZE) {
            // For size 4 and index 2, the base offset is reduced by 150000/4*2 = 75000 plus diff,
            // where diff is Utils.getRandomInt(4) times 150000, integer-divided by 360.
            long diff = Utils.getRandomInt(16/mSize) * 150000L / 360L;
            mReboundOffset = mBaseOffset - (150000L / mSize * mIndex + diff);
        } else {
            if (mSize % 2 == 0) {
                mReboundOffset = mBaseOffset - (150000L / mSize * mIndex);
            } else {
                // An odd count divides by mSize + 1, so spacing matches the next even count; for
                // size 7 and index 3, this gives 150000/8*3 = 56250.
                mReboundOffset = mBaseOffset - (150000L / (mSize + 1) * mIndex);
            }
        }
    }

    /**
     * 清空Planet星球
     */
    public void clearPosition() {
        mPlanet = null;
    }

    public int getIndex() {
        return mIndex;
    }

    public Planet getPlanet() {
        return mPlanet;
    }

    public long getReboundOffset() {
        return mReboundOffset;
    }

    public int getSize() {
        return mSize;
    }

    public boolean isInnerPlanetPath() {
        return !isSinglePlanetPath() && (mIndex % 2 == 0);
    }

    public boolean isSinglePlanetPath() {
        return mSize <= SINGLE_CIRCLE_PLANET_MAX_SIZE;
    }

    /**
     * The planet is dereferenced immediately, so a null argument throws; use clearPosition to
     * empty the slot instead.
     */
    public void setPlanet(Planet planet) {
        mPlanet = planet;
        planet.updatePositionInfo(this);
    }

    public void setReboundOffset(long offset) {
        mReboundOffset = offset;
    }

    @Override
    public String toString() {
        return "PositionInfo{"
            + "planetName=" + (mPlanet != null && mPlanet.getDevice() != null ? mPlanet.getDevice().getDeviceName() : "")
            + ", baseOffset=" + mBaseOffset
            + ", index=" + mIndex
            + ", size=" + mSize
            + ", offset=" + mReboundOffset
            + '}';
    }

    public void updateOtherAdsorptionOffset(boolean move) {
        mPositionPresenter.updateOtherAdsorptionPlanet(mPlanet, move);
    }
}
