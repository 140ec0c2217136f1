/*
 * Generic base for a named float property; the constructor ignores the name.
 */
package app.animation;

public abstract class FloatProperty<T> {
    public FloatProperty(String name) {
    }
}
