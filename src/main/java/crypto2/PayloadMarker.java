/*
 * Empty interface: implementers gain a type but no methods.
 */
package crypto2;

public interface PayloadMarker {
}
