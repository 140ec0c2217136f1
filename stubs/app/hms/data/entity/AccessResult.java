/*
 * Stand-in for the kit service's result entity base class (imported also as
 * core.entity.AccessResult, pointed here).
 */
package app.hms.data.entity;

/**
 * Base class of the results the kit service answers with.
 */
public class AccessResult {
}
