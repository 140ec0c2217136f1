package com.huawei.controlcenter.continuity.ability;

import java.util.List;
import java.util.function.Supplier;

/***
 * the object provide register ability function in device type
 */
public interface RegisterAbilityProvider extends Supplier<List<RegisterAbility>> {}
