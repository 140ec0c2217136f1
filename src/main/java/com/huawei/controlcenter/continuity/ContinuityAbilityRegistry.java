/*
 * Keeps a name-keyed map of continuity abilities and a set of scene bindings that tie an ability
 * to a device type and scene, optionally gated by a device predicate. Registration fills both
 * structures. Lookups filter the bindings by type and scene, then by each binding's predicate
 * tested against the real device. The map drives bulk initialize and deInitialize, while the
 * bindings decide which abilities apply to a device. Neither collection is synchronized.
 */
package com.huawei.controlcenter.continuity;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.continuity.ability.RegisterAbility;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ContinuityAbilityRegistry {
    private static final int INIT_ABILITY_SIZE = 32;
    private static final String TAG = "AbilityRegistry";
    /**
     * Keyed by ability name. Both add paths use putIfAbsent, so the first ability stored under a
     * name stays and later ones with that name are not kept here.
     */
    private final Map<String, ContinuityAbility> mRegisteredAbilities = new HashMap<>(INIT_ABILITY_SIZE);
    /**
     * Membership follows SceneBinding equality (ability name plus scene), so a second binding for
     * the same name and scene is dropped, predicate included.
     */
    private final Set<SceneBinding> mSceneBindingAbilities = new HashSet<>(INIT_ABILITY_SIZE);

    private void addSceneBinding(ContinuityAbility ability, DeviceScene scene) {
        mSceneBindingAbilities.add(new SceneBinding(ability, scene));
    }

    /**
     * "CATEGORY_SINGLE_ALL" acts as a wildcard: for type "A" it returns every binding of type "A",
     * whatever its scene. Any other scene needs an exact pair match. DeviceScene turns null into
     * "", so in the exact branch a null type matches bindings stored with type "".
     */
    private Set<SceneBinding> getAbilitiesByDeviceScene(String deviceType, String scene) {
        if ("CATEGORY_SINGLE_ALL".equals(scene)) {
            return mSceneBindingAbilities.stream().filter(sceneBinding -> {
                return Objects.equals(sceneBinding.scene.getDeviceType(), deviceType);
            }).collect(Collectors.toSet());
        }
        DeviceScene deviceScene = new DeviceScene(deviceType, scene);
        return mSceneBindingAbilities.stream()
                .filter(sceneBinding -> Objects.equals(sceneBinding.scene, deviceScene))
                .collect(Collectors.toSet());
    }

    /**
     * A null ability, empty name or null list is only logged. The map keeps the first ability for
     * the name, but every scene is still bound to the ability passed in, each with an accept-all
     * predicate. An empty list registers the name with no bindings.
     */
    public void addContinuityAbility(ContinuityAbility ability, String name, List<DeviceScene> scenes) {
        if (ability == null || TextUtils.isEmpty(name) || scenes == null) {
            HwLog.error(TAG, "addAbility input is error");
            return;
        }
        mRegisteredAbilities.putIfAbsent(name, ability);
        scenes.forEach(scene -> addSceneBinding(ability, scene));
    }

    /**
     * Iterates the name map, so each stored ability is deinitialized once however many scenes it
     * is bound to.
     */
    void disableAllAbilities(Context context) {
        mRegisteredAbilities.values().forEach(continuityAbility -> continuityAbility.deInitialize(context));
    }

    void enableAllAbilities(Context context) {
        mRegisteredAbilities.values().forEach(continuityAbility -> continuityAbility.initialize(context));
    }

    /**
     * Two-stage match: first the bindings for the device's type and requested scene, then only
     * those whose predicate accepts the device. The candidates come from a set, so the order of
     * the returned list is not defined.
     */
    List<ContinuityAbility> findAvailableAbilities(Device device, String requestScene) {
        Set<SceneBinding> matchedSceneAbilities = getAbilitiesByDeviceScene(device.getDeviceType(), requestScene);
        HwLog.info(TAG, "matchedSceneAbilities:" + matchedSceneAbilities);
        List<ContinuityAbility> list = matchedSceneAbilities.stream()
                .filter(binding -> binding.predicate.test(device))
                .map(binding -> binding.ability)
                .collect(Collectors.toList());
        HwLog.info(TAG, "found available abilities:" + list.stream()
                .map(ContinuityAbility::getName)
                .collect(Collectors.joining(",")));
        return list;
    }

    public Optional<ContinuityAbility> getAbilityByName(String name) {
        return Optional.ofNullable(mRegisteredAbilities.get(name));
    }

    /**
     * Checks only name and device type, ignoring scene and predicate. An ability bound to type "A"
     * under any scene counts as supporting "A".
     */
    boolean isDeviceTypeSupportedByAbility(String deviceType, ContinuityAbility ability) {
        for (SceneBinding sceneBinding : mSceneBindingAbilities) {
            if (Objects.equals(sceneBinding.abilityName, ability.getName())
                    && Objects.equals(sceneBinding.scene.getDeviceType(), deviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the ability together with the task manager in an AbilityWrapper, so the map and the
     * binding hold the wrapper.
     */
    void registerAbility(RegisterAbility registerAbility, ContinuityTaskManager manager) {
        registerAbility(new AbilityWrapper(registerAbility.getContinuityAbility(),
                        manager), registerAbility.getDeviceScene(), registerAbility.getDevicePredicate());
    }

    private void registerAbility(ContinuityAbility continuityAbility, DeviceScene deviceScene,
                                 Predicate<Device> predicate) {
        String name = continuityAbility.getName();
        mRegisteredAbilities.putIfAbsent(name, continuityAbility);
        SceneBinding sceneBinding;
        // A null predicate falls back to the two-argument constructor, which accepts every device.
        if (predicate != null) {
            sceneBinding = new SceneBinding(continuityAbility, deviceScene, predicate);
        } else {
            sceneBinding = new SceneBinding(continuityAbility, deviceScene);
        }
        mSceneBindingAbilities.add(sceneBinding);
        HwLog.info(TAG, "registered: " + sceneBinding);
    }

    /**
     * The name is captured once at construction, and together with the scene it defines identity.
     * The ability instance and the predicate are left out of equals and hashCode.
     */
    private static class SceneBinding {
        private final String abilityName;
        private final ContinuityAbility ability;
        private final DeviceScene scene;
        private final Predicate<Device> predicate;

        private SceneBinding(ContinuityAbility ability, DeviceScene scene) {
            this(ability, scene, (device) -> true);
        }

        private SceneBinding(ContinuityAbility ability, DeviceScene scene, Predicate<Device> predicate) {
            this.abilityName = ability.getName();
            this.ability = ability;
            this.scene = scene;
            this.predicate = predicate;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SceneBinding)) {
                return false;
            }
            SceneBinding that = (SceneBinding) obj;
            return Objects.equals(this.abilityName, that.abilityName)
                    && Objects.equals(this.scene, that.scene);
        }

        public int hashCode() {
            return Objects.hash(this.abilityName, this.scene);
        }

        public String toString() {
            return "{name=" + this.abilityName + ",scene=" + this.scene + "}";
        }
    }
}
