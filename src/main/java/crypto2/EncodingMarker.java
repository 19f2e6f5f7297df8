/*
 * Adds no members to SslEventListener and serves only as a marker type.
 */
package crypto2;

public interface EncodingMarker extends SslEventListener
{

}
