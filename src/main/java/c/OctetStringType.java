package c;

public class OctetStringType extends ChainedCoder {

    public OctetStringType() {   }

}
