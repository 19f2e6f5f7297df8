/*
 * Models a name made of a prefix and a local part that can be compared with another object through
 * the base class or with a plain string, and printed as quoted text built from decoded pieces.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;

public class QualifiedName extends AttributeBase {
    public String localPart;
    public String prefix;

    /**
     * Both parts start as empty strings, so toString can call equals on the prefix without a null
     * check.
     */
    public QualifiedName() {
        this.localPart = "";
        this.prefix = "";
    }

    /**
     * toString calls prefix.equals, so passing a null prefix here makes toString throw
     * NullPointerException.
     */
    public QualifiedName(String localPart, String prefix) {
        super();
        this.localPart = localPart;
        this.prefix = prefix;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof String)) {
            return super.equals(obj);
        }
        String name = (String) obj;
        // Both sides get the same prefix and colon, so this branch still compares the string with
        // localPart; for example, "a:b" matches only localPart "a:b".
        if (name.indexOf(":") > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.prefix).append(":").append(name);
            String qualified = sb.toString();
            StringBuilder own = new StringBuilder();
            own.append(this.prefix).append(":");
            return qualified.equals(own.append(this.localPart).toString());
        }
        return name.equals(this.localPart);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(StringDecoder.decode(-67, "ess.2"));
        // The colon and prefix are added only when the prefix differs from a decoded constant.
        if (!this.prefix.equals(StringDecoder.decode(17, "i\u007f\u007fzf"))) {
            stringBuffer.append(Codec.startBuilder(":").append(this.prefix).toString());
        }
        stringBuffer.append(StringDecoder.decode(403, ".6") + this.localPart + "\"");
        return stringBuffer.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
