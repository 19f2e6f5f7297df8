/*
 * An empty subclass that takes all its coding behaviour unchanged from ChainedCoder.
 */
package c;

import crypto2.ChainedCoder;

public class OctetStringType extends ChainedCoder {

    public OctetStringType() {   }

}
