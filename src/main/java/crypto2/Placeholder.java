/*
 * Empty class with no fields or methods.
 */
package crypto2;

public class Placeholder {
}
