/*
 * Empty class with no fields or methods.
 */
package app.animation;

public class Placeholder {
}
