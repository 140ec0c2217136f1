/*
 * Takes a float through its constructor and setter, but setValue stores nothing.
 */
package app.animation;

public final class ValueHolder {
    public ValueHolder(float value) {
        setValue(value);
    }

    public void setValue(float value) {

    }

}
