/*
 * Assigns device planets to slots on a circular orbit and keeps adsorbed planets spaced apart.
 * buildPositions must run first: it creates or clears one PositionInfo slot per device and picks a
 * mode from the counts of same-account and other-account devices. updateExistPlanetPositions then
 * places planets, and vacateRightEmptyPosition frees a slot for a new device by shifting planets
 * of the same account group. The adsorption methods sort planets by destination offset time and
 * push apart those closer than the adsorption gap, wrapping around the circle. Every method reads
 * or changes the shared mPositions list and mMode.
 */
package com.huawei.controlcenter.galaxy.presenter;

import com.huawei.controlcenter.galaxy.model.PositionInfo;
import com.huawei.controlcenter.galaxy.view.Planet;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class PositionPresenter {
    /**
     * Modes are chosen in buildPositions: 0 when both account groups have equal size, 1 when
     * same-account devices are fewer, 2 when other-account devices are fewer.
     */
    private static final int MODE_ACCOUNT_EQUALS = 0;

    private static final int MODE_SAME_ACCOUNT_FIRST = 1;

    private static final int MODE_DIFF_ACCOUNT_FIRST = 2;

    /**
     * Slots in index order, one per device from the latest buildPositions. With no devices it
     * becomes an immutable empty list, so nothing may be added to it.
     */
    private List<PositionInfo> mPositions = new ArrayList<>();

    private int mMode = MODE_ACCOUNT_EQUALS;

    /**
     * Forced placement: the fallback in updatePositionInAllCircle may displace planets of either
     * account group.
     */
    private void updatePositionInAllCircleForced(Planet planet) {
        updatePositionInAllCircle(planet, true);
    }

    /**
     * Scans from the last slot backward for an occupied slot on the wrong path. For isSameAccount
     * true that is an inner-path slot holding an other-account planet; for false, an outer-path
     * slot holding a same-account planet.
     */
    private Optional<PositionInfo> findErrorPosition(boolean isSameAccount) {
        for (int i = mPositions.size() - 1; i >= 0; i--) {
            PositionInfo position = mPositions.get(i);
            if (position.getPlanet() == null) {
                continue;
            }
            if (isErrorPosition(position, isSameAccount)) {
                return Optional.of(position);
            }
        }
        return Optional.empty();
    }

    /**
     * The device's own account flag selects the list: the inner path for same-account devices, the
     * outer path otherwise.
     */
    private void updatePositionInSingleCircleByAccount(Planet planet) {
        updatePositionInSingleCircle(planet, planet.getDevice().isSameHwAccount());
    }

    /**
     * Lowest-index empty slot, ignoring which path it lies on.
     */
    private Optional<PositionInfo> getAnyEmptyPosition() {
        return mPositions.stream().filter(position -> position.getPlanet() == null).findFirst();
    }

    /**
     * Get a list of PositionInfo, one for each device.
     *
     * @param startTime The start time of the first planet.
     * @param deviceSize The size of the device list.
     * @return The list of PositionInfo.
     */
    private List<PositionInfo> getPlanetPositions(long startTime, int deviceSize) {
        if (deviceSize == 0) {
            return Collections.emptyList();
        }

        List<PositionInfo> positionInfos = new ArrayList<>();
        for (int i = 0; i < deviceSize; i++) {
            // Each slot receives this presenter, the start time, its own index and the total slot
            // count.
            positionInfos.add(new PositionInfo(this, startTime, i, deviceSize));
        }
        return positionInfos;
    }

    /**
     * Returns the slot at index - offset, so a negative offset looks forward: offset -1 gives i +
     * 1 and offset 2 gives i - 2. Out-of-range indexes give an empty Optional.
     */
    private Optional<PositionInfo> getPositionByOffset(int index, int offset) {
        int targetIndex = index - offset;
        if (targetIndex < mPositions.size() && targetIndex >= 0) {
            return Optional.of(mPositions.get(targetIndex));
        }
        return Optional.empty();
    }

    /**
     * The first choice is the lowest empty slot on the device's own path. Without one, the mode
     * decides: in same-account-first mode a same-account device takes an inner slot holding an
     * other-account planet, and an other-account device takes any empty slot; in the other two
     * modes these roles are swapped.
     */
    private Optional<PositionInfo> getRightPosition(Device device) {
        Optional<PositionInfo> findEmptyPosition = mPositions.stream().filter(position -> {
            if (position.getPlanet() != null) {
                return false;
            }
            return device.isSameHwAccount()
                    ? position.isInnerPlanetPath()
                    : !position.isInnerPlanetPath();
        }).findFirst();
        if (findEmptyPosition.isPresent()) {
            return findEmptyPosition;
        }
        if (mMode == MODE_SAME_ACCOUNT_FIRST) {
            return device.isSameHwAccount() ? findErrorPosition(true) : getAnyEmptyPosition();
        } else {
            return device.isSameHwAccount() ? getAnyEmptyPosition() : findErrorPosition(false);
        }
    }

    /**
     * Only planets of the smaller group use path-aware single-circle placement. The rest use
     * unforced all-slot placement, which only displaces planets of their own group.
     */
    private void updatePositionByMode(Planet planet) {
        boolean shouldUpdateInSingleCircle = false;
        if (mMode == MODE_SAME_ACCOUNT_FIRST && planet.getDevice().isSameHwAccount()) {
            shouldUpdateInSingleCircle = true;
        } else if (mMode == MODE_DIFF_ACCOUNT_FIRST && !planet.getDevice().isSameHwAccount()) {
            shouldUpdateInSingleCircle = true;
        }
        if (shouldUpdateInSingleCircle) {
            updatePositionInSingleCircle(planet, planet.getDevice().isSameHwAccount());
        } else {
            updatePositionInAllCircle(planet, false);
        }
    }

    /**
     * The slot must be occupied, because its planet is dereferenced.
     */
    private boolean isErrorPosition(PositionInfo info, boolean isSameAccount) {
        if (isSameAccount) {
            return info.isInnerPlanetPath() && !info.getPlanet().getDevice().isSameHwAccount();
        }
        return !info.isInnerPlanetPath() && info.getPlanet().getDevice().isSameHwAccount();
    }

    /**
     * An empty slot always qualifies. When isSameAccountPos is true, an occupied slot qualifies
     * only if its planet is in the new planet's account group; otherwise its path must match
     * isInsidePriority.
     */
    private boolean isRightPosition(Planet planet,
            PositionInfo info, boolean isInsidePriority, boolean isSameAccountPos) {
        if (isSameAccountPos) {
            return info.getPlanet() == null || (info.getPlanet()
                    .getDevice().isSameHwAccount() == planet.getDevice().isSameHwAccount());
        }
        return info.getPlanet() == null || (isInsidePriority == info.isInnerPlanetPath());
    }

    /**
     * Rotates the layout so the chosen slot lines up with the planet. adjustOffset is added to
     * every slot's rebound offset, formatted by Planet.getFormatOffset, and to every placed
     * planet's destination offset. Example: planet at 50000 and slot at 30000 give adjustOffset
     * 20000, so a slot at 60000 moves to 80000 before formatting.
     */
    private void resetBasePlanetPosition(Planet planet, PositionInfo startPositionInfo) {
        long adjustOffset = planet.getDstOffsetTime() - startPositionInfo.getReboundOffset();
        mPositions.forEach(positionInfo -> {
            positionInfo.setReboundOffset(
                    Planet.getFormatOffset(positionInfo.getReboundOffset() + adjustOffset)
            );
            Planet curPlanet = positionInfo.getPlanet();
            if (curPlanet == null) {
                return;
            }
            curPlanet.setDstOffsetTime(curPlanet.getDstOffsetTime() + adjustOffset);
        });
        // The planet is set only after the loop, so the shift is not applied to it through this
        // slot.
        startPositionInfo.setPlanet(planet);
    }

    /**
     * Example: timeLeft 10000 and timeRight 140000 give timeDiff -130000 and distance min(130000,
     * 20000) = 20000, which is below the adsorption offset, so the pair counts as too close.
     */
    private boolean isTooClose(long timeLeft, long timeRight) {
        long timeDiff = timeLeft - timeRight;
        // distance on the circular path, whose full length is 150000
        long distance = timeDiff < 0 ? Math.min(Math.abs(timeDiff),
                timeDiff + 150000L)
                : Math.min(timeDiff, 150000L - timeDiff);
        return distance < getAdsorptionOffset();
    }

    /**
     * Minimum gap kept between adsorbed planets; a planet closer than this is moved to exactly
     * this gap.
     */
    private long getAdsorptionOffset() {
        return 21428L;
    }

    /**
     * Update planets which are behind the adsorption planet.
     *
     * @param otherAdsorbedPlanets All the planets that are to be updated.
     * @param adsorptionPlanet Adsorption planet.
     */
    private void updateAfterOtherPlanetsWhenAdsorption(List<Planet> otherAdsorbedPlanets,
            Planet adsorptionPlanet) {
        // Forward pass over the time-sorted list, starting from the adsorption planet's offset,
        // which is not changed here.
        long lastTime = adsorptionPlanet.getDstOffsetTime();
        boolean needResetHead = false;
        for (int i = 0; i < otherAdsorbedPlanets.size(); i++) {
            Planet planet = otherAdsorbedPlanets.get(i);
            long offset = planet.getDstOffsetTime() - lastTime;
            // At most one planet moves in this loop: after the first planet at or after lastTime
            // is handled, needResetHead makes every later iteration skip, whether that planet was
            // moved or was already far enough away.
            if (needResetHead) {
                continue;
            }
            if (offset < 0) {
                continue;
            }
            if (!isTooClose(lastTime, planet.getDstOffsetTime())) {
                needResetHead = true;
                break;
            }
            planet.setDstOffsetTime(lastTime + getAdsorptionOffset());
            lastTime = planet.getDstOffsetTime();
            needResetHead = true;
        }
        // Nothing more is needed if no planet lies at or after the adsorption time, or if only one
        // planet exists.
        if (!needResetHead || otherAdsorbedPlanets.size() <= 1) {
            return;
        }
        // Wrap-around check: the earliest planet may lie just past the end of the circle relative
        // to lastTime. If so, it is moved one gap on, and its successors follow in a chain until
        // one is far enough away.
        if (!isTooClose(lastTime, otherAdsorbedPlanets.get(0).getDstOffsetTime())) {
            return;
        }
        for (int i = 0; i < otherAdsorbedPlanets.size(); i++) {
            Planet planet = otherAdsorbedPlanets.get(i);
            if (i == 0) {
                planet.setDstOffsetTime(lastTime + getAdsorptionOffset());
                lastTime = planet.getDstOffsetTime();
            } else {
                if (!isTooClose(lastTime, planet.getDstOffsetTime())) {
                    return;
                }
                planet.setDstOffsetTime(lastTime + getAdsorptionOffset());
                lastTime = planet.getDstOffsetTime();
            }
        }
    }

    /**
     * Update planets which are in front of the adsorption planet.
     *
     * @param otherAdsorbedPlanets All the planets that are to be updated.
     * @param adsorptionPlanet Adsorption planet.
     */
    private void updateBeforeOtherPlanetsWhenAdsorption(List<Planet> otherAdsorbedPlanets,
            Planet adsorptionPlanet) {
        // Mirror of the forward pass: the list is walked from its end, planets later than lastTime
        // are skipped, and at most one planet is moved to lastTime minus the gap before
        // needResetTail stops the loop.
        long lastTime = adsorptionPlanet.getDstOffsetTime();
        boolean needResetTail = false;
        for (int i = otherAdsorbedPlanets.size() - 1; i >= 0; i--) {
            Planet planet = otherAdsorbedPlanets.get(i);
            long offset = lastTime - planet.getDstOffsetTime();
            if (needResetTail) {
                continue;
            }
            if (offset < 0) {
                continue;
            }
            if (!isTooClose(lastTime, planet.getDstOffsetTime())) {
                needResetTail = true;
                break;
            }
            planet.setDstOffsetTime(lastTime - getAdsorptionOffset());
            lastTime = planet.getDstOffsetTime();
            needResetTail = true;
        }
        if (!needResetTail || otherAdsorbedPlanets.size() <= 1) {
            return;
        }
        // Wrap-around check against the latest planet in the list, which may lie just before the
        // start of the circle relative to lastTime.
        if (!isTooClose(lastTime, otherAdsorbedPlanets.get(otherAdsorbedPlanets.size() - 1)
                .getDstOffsetTime())) {
            return;
        }
        for (int i = otherAdsorbedPlanets.size() - 1; i >= 0; i--) {
            Planet planet = otherAdsorbedPlanets.get(i);
            if (i == otherAdsorbedPlanets.size() - 1) {
                planet.setDstOffsetTime(lastTime - getAdsorptionOffset());
                lastTime = planet.getDstOffsetTime();
            } else {
                if (!isTooClose(lastTime, planet.getDstOffsetTime())) {
                    return;
                }
                planet.setDstOffsetTime(lastTime - getAdsorptionOffset());
                lastTime = planet.getDstOffsetTime();
            }
        }
    }

    /**
     * Update other planets information when some planet in adsorption mode.
     *
     * @param otherAdsorbedPlanets All the planets that is to be updated.
     * @param adsorptionPlanet Adsorption planet.
     */
    private void updateOtherPlanetsWhenAdsorption(List<Planet> otherAdsorbedPlanets,
            Planet adsorptionPlanet) {
        // The backward pass runs before the forward pass. Both start from the adsorption planet's
        // own offset, and the adsorption planet is not in the list.
        if (CollectionUtil.isEmpty(otherAdsorbedPlanets)) {
            return;
        }
        updateBeforeOtherPlanetsWhenAdsorption(otherAdsorbedPlanets, adsorptionPlanet);
        updateAfterOtherPlanetsWhenAdsorption(otherAdsorbedPlanets, adsorptionPlanet);
    }

    /**
     * The first pass looks at empty slots from index 0. If the planet's offset exceeds a slot's
     * rebound offset, the layout is rotated onto that slot. Otherwise the planet goes there when
     * the slot is last or the planet's offset exceeds the next slot's rebound offset; failing
     * both, the search moves on to the next empty slot.
     */
    private void updatePositionInAllCircle(Planet planet, boolean isForced) {
        boolean hasFound = false;
        for (int i = 0; i < mPositions.size(); i++) {
            PositionInfo info = mPositions.get(i);
            if (info.getPlanet() != null) {
                continue;
            }
            if (planet.getDstOffsetTime() > info.getReboundOffset()) {
                resetBasePlanetPosition(planet, info);
                hasFound = true;
                break;
            }
            Optional<PositionInfo> nextOptional = getPositionByOffset(i, -1);
            if (!nextOptional.isPresent()) {
                info.setPlanet(planet);
                hasFound = true;
                break;
            }
            if (planet.getDstOffsetTime() > nextOptional.get().getReboundOffset()) {
                info.setPlanet(planet);
                hasFound = true;
                break;
            }
        }
        if (!hasFound) {
            for (int i = mPositions.size() - 1; i >= 0; i--) {
                PositionInfo info = mPositions.get(i);
                Planet curPlanet = info.getPlanet();
                // The fallback walks down from the last slot. Unless forced, it only touches slots
                // that are empty or hold a planet of the same account group; an empty slot ends
                // the chain.
                if (isForced || curPlanet == null || curPlanet.getDevice().isSameHwAccount()
                        == planet.getDevice().isSameHwAccount()) {
                    info.setPlanet(planet);
                    if (curPlanet == null) {
                        return;
                    }
                    // The displaced planet is carried down to the next eligible slot. If no empty
                    // slot is reached, the last carried planet is left without a slot.
                    planet = curPlanet;
                }
            }
        }
    }

    /**
     * An empty slot on the group's own path is tried first, then a shifting placement from the
     * last slot.
     */
    private void updatePositionInSingleCircle(Planet planet, boolean isSameAccountList) {
        if (!updatePositionToEmptyPos(planet, isSameAccountList)) {
            updatePositionToLastPos(planet, isSameAccountList);
        }
    }

    /**
     * Only empty slots on the matching path whose rebound offset is at or below the planet's
     * offset are considered. For the first such slot i, the method checks slot i - 2. If that slot
     * is missing or occupied, the layout is rotated onto slot i; if it is empty, the planet goes
     * to whichever is nearer in time. Example: slot i at 30000, slot i - 2 at 40000 and the planet
     * at 38000 give 2000 versus 8000, so slot i - 2 is used.
     */
    private boolean updatePositionToEmptyPos(Planet planet, boolean isSameAccountList) {
        for (int i = 0; i < mPositions.size(); i++) {
            PositionInfo info = mPositions.get(i);
            if (info.getPlanet() != null) {
                continue;
            }
            if (isSameAccountList && !info.isInnerPlanetPath()) {
                continue;
            }
            if (!isSameAccountList && info.isInnerPlanetPath()) {
                continue;
            }
            if (planet.getDstOffsetTime() < info.getReboundOffset()) {
                continue;
            }
            // find one empty position
            Optional<PositionInfo> nextEmptyPosition = getPositionByOffset(i, 2);
            if (!nextEmptyPosition.isPresent()) {
                resetBasePlanetPosition(planet, info);
                return true;
            }
            PositionInfo nextEmptyPositionInfo = nextEmptyPosition.get();
            if (nextEmptyPositionInfo.getPlanet() != null) {
                resetBasePlanetPosition(planet, info);
                return true;
            }
            // compare the time distance between the last planet and next planet;
            long distanceToLast = nextEmptyPositionInfo.getReboundOffset()
                    - planet.getDstOffsetTime();
            long distanceToBase = planet.getDstOffsetTime() - info.getReboundOffset();
            if (distanceToLast < distanceToBase) {
                nextEmptyPositionInfo.setPlanet(planet);
            } else {
                resetBasePlanetPosition(planet, info);
            }
            return true;
        }
        return false;
    }

    /**
     * Walks down from the last slot. Each qualifying slot takes the carried planet and hands its
     * old planet on, and an empty slot ends the chain. The method always returns true.
     */
    private boolean updatePositionToLastPos(Planet planet, boolean isSameAccountList) {
        for (int i = mPositions.size() - 1; i >= 0; i--) {
            // Recomputed each step because the carried planet changes: once a planet of the other
            // group is displaced, later slots are matched by account group instead of path.
            boolean isSameAccountPos = isSameAccountList != planet.getDevice().isSameHwAccount();
            PositionInfo info = mPositions.get(i);
            if (!isRightPosition(planet, info, isSameAccountList, isSameAccountPos)) {
                continue;
            }
            Planet curPlanet = info.getPlanet();
            info.setPlanet(planet);
            if (curPlanet == null) {
                return true;
            }
            planet = curPlanet;
        }
        return true;
    }

    /**
     * Moves the slot's planet to a lower index. Walking down, each slot of the same account group
     * receives the carried planet and hands its own on, until an empty slot takes one; other-group
     * slots are skipped.
     */
    private void vacatePlanetPosition(PositionInfo positionInfo) {
        Planet planet = positionInfo.getPlanet();
        if (planet == null) {
            return;
        }
        boolean hasInsert = false;
        for (int i = positionInfo.getIndex() - 1; i >= 0; i--) {
            PositionInfo prevInfo = mPositions.get(i);
            Planet prevPlanet = prevInfo.getPlanet();
            if (prevPlanet == null) {
                prevInfo.setPlanet(planet);
                hasInsert = true;
                break;
            }
            if (planet.getDevice().isSameHwAccount() == prevPlanet.getDevice().isSameHwAccount()) {
                prevInfo.setPlanet(planet);
                planet = prevPlanet;
            }
        }
        if (hasInsert) {
            return;
        }
        // With no empty slot below, the same shift continues from the last slot down to just above
        // the given slot.
        for (int i = mPositions.size() - 1; i > positionInfo.getIndex(); i--) {
            PositionInfo prevInfo = mPositions.get(i);
            Planet prevPlanet = prevInfo.getPlanet();
            if (prevPlanet == null) {
                prevInfo.setPlanet(planet);
                break;
            }
            if (planet.getDevice().isSameHwAccount() == prevPlanet.getDevice().isSameHwAccount()) {
                prevInfo.setPlanet(planet);
                planet = prevPlanet;
            }
        }
    }

    /**
     * When the device count is unchanged, the existing slots are reused and only cleared, so
     * startOffset only takes effect when slots are rebuilt.
     */
    public void buildPositions(long startOffset, List<Device> devices) {
        if (CollectionUtil.isEmpty(devices)) {
            // An empty device list leaves mMode at its previous value.
            mPositions = Collections.emptyList();
            return;
        }
        if (devices.size() != mPositions.size()) {
            mPositions = getPlanetPositions(startOffset, devices.size());
        } else {
            mPositions.forEach(PositionInfo::clearPosition);
        }

        long sameAccountSize = devices.stream().filter(Device::isSameHwAccount).count();
        long diffAccountSize = devices.size() - sameAccountSize;
        // Example: 2 same-account and 5 other-account devices give MODE_SAME_ACCOUNT_FIRST; 3 and
        // 3 give MODE_ACCOUNT_EQUALS.
        if (sameAccountSize == diffAccountSize) {
            mMode = MODE_ACCOUNT_EQUALS;
        } else {
            mMode = sameAccountSize < diffAccountSize
                    ? MODE_SAME_ACCOUNT_FIRST : MODE_DIFF_ACCOUNT_FIRST;
        }
    }

    public int getPositionSize() {
        return mPositions.size();
    }

    public boolean isSameAccountFirstMode() {
        return mMode == MODE_SAME_ACCOUNT_FIRST;
    }

    /**
     * Collects every placed planet whose shouldAdsorption holds for its continuity state, sorted
     * by destination offset, and spaces them apart.
     */
    public void updateAllAdsorptionPlanet() {
        List<Planet> orderedPlanets = mPositions.stream().filter(positionInfo -> {
            if (positionInfo == null || positionInfo.getPlanet() == null) {
                return false;
            }
            Planet planet = positionInfo.getPlanet();
            return planet.shouldAdsorption(planet.getContinuityState());
        }).map(PositionInfo::getPlanet)
                .sorted(Comparator.comparingLong(Planet::getDstOffsetTime))
                .collect(Collectors.toList());

        updateAllAdsorptionPlanet(orderedPlanets);
    }

    /**
     * The first slot decides the strategy. On a single-planet path, every planet is placed with
     * forced all-slot placement. Otherwise, equal-account mode places each planet on its own
     * group's path, and the other modes use updatePositionByMode. Planets are placed in list
     * order.
     */
    public void updateExistPlanetPositions(ArrayList<Planet> planets) {
        if (CollectionUtil.isEmpty(mPositions)) {
            return;
        }
        if (mPositions.get(0).isSinglePlanetPath()) {
            planets.forEach(planet -> {
                updatePositionInAllCircleForced(planet);
            });
        } else {
            if (mMode == MODE_ACCOUNT_EQUALS) {
                planets.forEach(planet -> {
                    updatePositionInSingleCircleByAccount(planet);
                });
            } else {
                planets.forEach(planet -> {
                    updatePositionByMode(planet);
                });
            }
        }
    }

    /**
     * Planets whose device equals the adsorption planet's device, by Objects.equals, are excluded,
     * so only the other planets are moved away from it.
     */
    public void updateOtherAdsorptionPlanet(Planet adsorptionPlanet, boolean needCheckAdsorption) {
        if (adsorptionPlanet == null || !needCheckAdsorption) {
            return;
        }

        List<Planet> otherPlanets = mPositions.stream().filter(positionInfo -> {
            if (positionInfo == null || positionInfo.getPlanet() == null) {
                return false;
            }
            Planet otherPlanet = positionInfo.getPlanet();
            if (Objects.equals(adsorptionPlanet.getDevice(), otherPlanet.getDevice())) {
                return false;
            }
            return otherPlanet.shouldAdsorption(otherPlanet.getContinuityState());
        }).map(PositionInfo::getPlanet)
                .sorted(Comparator.comparingLong(Planet::getDstOffsetTime))
                .collect(Collectors.toList());

        updateOtherPlanetsWhenAdsorption(otherPlanets, adsorptionPlanet);
    }

    /**
     * On a single-planet path, this returns the lowest empty slot, if any, without moving planets.
     * Otherwise it chooses a slot with getRightPosition, moves that slot's planet elsewhere
     * through vacatePlanetPosition, and calls clearPosition before returning the slot.
     */
    public Optional<PositionInfo> vacateRightEmptyPosition(Device device) {
        if (CollectionUtil.isEmpty(mPositions)) {
            return Optional.empty();
        }
        if (mPositions.get(0).isSinglePlanetPath()) {
            return getAnyEmptyPosition();
        }

        Optional<PositionInfo> positionInfo = getRightPosition(device);
        if (!positionInfo.isPresent()) {
            return Optional.empty();
        }

        vacatePlanetPosition(positionInfo.get());
        positionInfo.get().clearPosition();
        return positionInfo;
    }

    /**
     * Forward pass from the earliest planet, which stays fixed: each planet too close to the
     * previous planet's final offset is moved to exactly one gap after it. The wrap-around step
     * then moves the first planet and its successors on when the last offset crowds the first
     * across the circle's end. Example: offsets 0, 10000 and 60000 become 0, 21428 and 60000.
     */
    private void updateAllAdsorptionPlanet(List<Planet> planets) {
        if (CollectionUtil.isEmpty(planets) || planets.size() < 2) {
            return;
        }
        long lastTime = planets.get(0).getDstOffsetTime();
        for (int i = 1; i < planets.size(); i++) {
            Planet planet = planets.get(i);
            if (!isTooClose(lastTime, planet.getDstOffsetTime())) {
                lastTime = planet.getDstOffsetTime();
                continue;
            }
            planet.setDstOffsetTime(lastTime + getAdsorptionOffset());
            lastTime = planet.getDstOffsetTime();
        }
        if (!isTooClose(lastTime, planets.get(0).getDstOffsetTime())) {
            return;
        }
        for (int i = 0; i < planets.size(); i++) {
            Planet planet = planets.get(i);
            if (i == 0) {
                planet.setDstOffsetTime(lastTime + getAdsorptionOffset());
                lastTime = planet.getDstOffsetTime();
            } else {
                if (!isTooClose(lastTime, planet.getDstOffsetTime())) {
                    return;
                }
                planet.setDstOffsetTime(lastTime + getAdsorptionOffset());
                lastTime = planet.getDstOffsetTime();
            }
        }
    }
}
