/*
 * Parses a text block into a property table and a certificate configuration. parse normalizes line
 * endings and splits off the first line. It takes DER bytes from the rest through
 * CertificateUtils.findPemObject and reads them with BerStream. Each child is stored under its own
 * decoded key with a per-element conversion: integer, raw content, text, formatted content or
 * base-10 long. The text of element 9 then decides whether config comes from a marker-decoded
 * DataHolder or from CertificateUtils.parseEncoded into a new CertConfig. Errors inside parse
 * surface as a ProtocolException with code 202.
 */
package crypto2;

import app.StringDecoder;
import java.util.Hashtable;
import java.util.Map;

public class PropertyParser {
    /**
     * Set only on the marker branch of parse; it stays null until then, and the other branch
     * leaves whatever value it already has.
     */
    public DataHolder rootNode = null;

    /**
     * Replaced by each parse that gets past the element reads; afterwards its attributes field
     * refers to properties.
     */
    public CertConfig config = null;

    /**
     * Raw Hashtable filled by parse and never cleared, so repeated parses overwrite matching keys
     * and keep the rest; Hashtable rejects null keys and values, so a null from any reader makes
     * put throw NullPointerException.
     */
    public Hashtable properties = new Hashtable();

    /*
     * Reads a first line followed by a PEM block whose DER sequence must hold
     * fourteen elements; the line and each element are stored in properties.
     */
    public void parse(String text) throws ProtocolException {
        try {
            // Line endings are normalized before the split: the decoded string is replaced with
            // \n, then each remaining \r is too, so "a\rb" becomes "a\nb" and the single
            // indexOf("\n") below sees one separator kind.
            String unified = text.replace(StringDecoder.decode("", 3), "\n");
            int step;
            String from;
            String to;
            // Integer.parseInt("0") is 0, and flag holds "0" at every test in parse, so each
            // parseInt test takes its else branch; here that sets step to 7.
            if (Integer.parseInt("0") != 0) {
                step = 14;
                from = null;
                to = null;
            } else {
                from = "\r";
                to = "\n";
                step = 7;
            }
            String normalized;
            // step sequences the work: each block that does work sets it to 0, and the next block
            // adds a positive amount, so every step != 0 test in parse takes its first branch.
            if (step != 0) {
                normalized = unified.replace(from, to);
            } else {
                normalized = null;
            }
            // Only the first \n matters; text with no newline at all is rejected with code 202
            // before any PEM or DER work.
            int lineEnd = normalized.indexOf("\n");
            if (lineEnd < 0) {
                throw new ProtocolException(202, StringDecoder.decode("", 13));
            }
            // header is the first line without its newline; it is stored unchanged under the first
            // key.
            String header = normalized.substring(0, lineEnd);
            String flag = "0";
            String body;
            if (Integer.parseInt("0") != 0) {
                body = header;
                header = null;
                step = 7;
            } else {
                // body runs from just after the first newline to the end; for "H\nXYZ", lineEnd is
                // 1 and body is "XYZ".
                body = Base64Utils.substringRange(normalized, lineEnd + 1, normalized.length());
                step = 11;
                flag = "0";
            }
            byte[] der;
            if (step != 0) {
                // The DER bytes found in body under the decoded label are the only input to the
                // BerStream built next.
                der = CertificateUtils.findPemObject(body, StringDecoder.decode("", 35));
                step = 0;
                flag = "0";
            } else {
                step += 14;
                der = null;
            }
            BerStream root;
            if (Integer.parseInt(flag) != 0) {
                step += 10;
                root = null;
            } else {
                root = new BerStream(der);
                step += 9;
            }
            if (step != 0) {
                // parseChildren must run before childCount or getChild; the check that follows
                // needs exactly 14 children, so a sequence of 13 or 15 fails with code 202.
                root.parseChildren();
            } else {
                root = null;
            }
            if (root.childCount() != 14) {
                throw new ProtocolException(202, StringDecoder.decode("", -38));
            }

            // first line
            Map target = this.properties;
            String blank = "0";
            String key;
            int keyBase;
            int keyOffset;
            if (Integer.parseInt("0") != 0) {
                step = 14;
                key = null;
                keyBase = 0;
                keyOffset = 0;
            } else {
                key = "";
                keyBase = 84;
                keyOffset = -33;
                step = 11;
                blank = "0";
            }
            if (step != 0) {
                // The key argument is keyBase + keyOffset = 84 + -33 = 51.
                key = StringDecoder.decode(key, keyBase + keyOffset);
                step = 0;
                flag = "0";
            } else {
                step += 11;
                flag = blank;
            }
            PropertyParser owner;
            if (Integer.parseInt(flag) != 0) {
                step += 8;
                owner = null;
            } else {
                target.put(key, header);
                step += 5;
                flag = "0";
                owner = this;
            }

            // element 0
            BerStream child;
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = 11;
                step = 0;
                flag = "0";
            } else {
                step += 5;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 7;
            } else {
                // Key argument 11 - -44 = 55; element 0 is the only one read with readInteger, so
                // its stored value differs in kind from the readContent values stored for elements
                // 1 to 8.
                key = StringDecoder.decode(key, keyBase - -44);
                step += 11;
                flag = "0";
            }
            if (step != 0) {
                child = root.getChild(0);
                step = 0;
                flag = "0";
            } else {
                step += 15;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 6;
            } else {
                target.put(key, child.readInteger());
                step += 12;
                flag = "0";
            }

            // element 1
            if (step != 0) {
                target = this.properties;
                key = "";
                step = 0;
                flag = "0";
            } else {
                step += 14;
                target = null;
                key = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 11;
                keyBase = 1;
            } else {
                // Key argument is 6; element 1 is stored as its raw readContent value.
                keyBase = 6;
                step += 3;
                flag = "0";
            }
            if (step != 0) {
                key = StringDecoder.decode(key, keyBase);
                child = root.getChild(1);
                step = 0;
                flag = "0";
            } else {
                step += 9;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 10;
                owner = null;
            } else {
                target.put(key, child.readContent());
                step += 4;
                flag = "0";
                owner = this;
            }

            // element 2
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = -39;
                step = 0;
                flag = "0";
            } else {
                step += 13;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 7;
            } else {
                // Key argument -39 - -41 = 2.
                key = StringDecoder.decode(key, keyBase - -41);
                step += 9;
                flag = "0";
            }
            if (step != 0) {
                child = root.getChild(2);
                step = 0;
                flag = "0";
            } else {
                step += 8;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 14;
                owner = null;
            } else {
                target.put(key, child.readContent());
                step += 5;
                flag = "0";
                owner = this;
            }

            // element 3
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = 37;
                step = 0;
                flag = "0";
            } else {
                step += 4;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 7;
            } else {
                // Key argument 37 - -55 = 92.
                key = StringDecoder.decode(key, keyBase - -55);
                step += 12;
                flag = "0";
            }
            if (step != 0) {
                child = root.getChild(3);
                step = 0;
                flag = "0";
            } else {
                step += 4;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 10;
                owner = null;
            } else {
                target.put(key, child.readContent());
                step += 12;
                flag = "0";
                owner = this;
            }

            // element 4
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = 116;
                step = 0;
                flag = "0";
            } else {
                step += 6;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 4;
                keyBase = 1;
            } else {
                // keyBase goes from 116 to 157 before it is decoded into the key.
                keyBase += 41;
                step += 4;
                flag = "0";
            }
            if (step != 0) {
                key = StringDecoder.decode(key, keyBase);
                child = root.getChild(4);
                step = 0;
                flag = "0";
            } else {
                step += 11;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 7;
                owner = null;
            } else {
                target.put(key, child.readContent());
                step += 3;
                flag = "0";
                owner = this;
            }

            // element 5
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = 61;
                step = 0;
                flag = "0";
            } else {
                step += 5;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 7;
            } else {
                // Key argument 61 + 7 = 68.
                key = StringDecoder.decode(key, keyBase + 7);
                step += 13;
                flag = "0";
            }
            if (step != 0) {
                child = root.getChild(5);
                step = 0;
                flag = "0";
            } else {
                step += 8;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 15;
                owner = null;
            } else {
                target.put(key, child.readContent());
                step += 5;
                flag = "0";
                owner = this;
            }

            // element 6
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = -48;
                step = 0;
                flag = "0";
            } else {
                step += 6;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 8;
            } else {
                // Key argument -48 - 12 = -60; the negative value is passed to
                // StringDecoder.decode as it stands.
                key = StringDecoder.decode(key, keyBase - 12);
                step += 6;
                flag = "0";
            }
            if (step != 0) {
                child = root.getChild(6);
                step = 0;
                flag = "0";
            } else {
                step += 12;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 14;
                owner = null;
            } else {
                target.put(key, child.readContent());
                step += 4;
                flag = "0";
                owner = this;
            }

            // element 7
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = 18;
                step = 0;
                flag = "0";
            } else {
                step += 12;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 5;
                keyBase = 1;
            } else {
                // keyBase 18 becomes 19 for this key.
                keyBase++;
                step += 13;
                flag = "0";
            }
            if (step != 0) {
                key = StringDecoder.decode(key, keyBase);
                child = root.getChild(7);
                step = 0;
                flag = "0";
            } else {
                step += 5;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 4;
                owner = null;
            } else {
                target.put(key, child.readContent());
                step += 2;
                flag = "0";
                owner = this;
            }

            // element 8, then fetch element 9
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = 15;
                step = 0;
                flag = "0";
            } else {
                step += 12;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 13;
            } else {
                // Key argument 15 - -37 = 52.
                key = StringDecoder.decode(key, keyBase - -37);
                step += 11;
                flag = "0";
            }
            if (step != 0) {
                child = root.getChild(8);
                step = 0;
                flag = "0";
            } else {
                step += 9;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 6;
                child = null;
            } else {
                target.put(key, child.readContent());
                // Element 9 is fetched here, inside element 8's block, and is converted to text in
                // the block that follows.
                child = root.getChild(9);
                step += 15;
                flag = "0";
            }

            // element 9
            String payload;
            if (step != 0) {
                // payload is element 9 as text; unlike the other elements it stays in a local
                // because it later selects how config is built.
                payload = Base64Utils.toText(child.readContent());
                step = 0;
                flag = "0";
            } else {
                step += 10;
                payload = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 10;
                target = null;
                key = null;
            } else {
                target = this.properties;
                key = "";
                step += 14;
                flag = "0";
            }
            if (step != 0) {
                flag = "0";
                // Key argument 171, decoded inline in the put call below.
                keyBase = 171;
                step = 0;
            } else {
                step += 6;
                keyBase = 1;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 9;
            } else {
                target.put(StringDecoder.decode(key, keyBase), payload);
                step += 3;
                flag = "0";
            }

            // element 10
            if (step != 0) {
                target = this.properties;
                key = "";
                step = 0;
                flag = "0";
            } else {
                step += 6;
                target = null;
                key = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 9;
                keyBase = 1;
            } else {
                // Key argument 1595.
                keyBase = 1595;
                step += 13;
                flag = "0";
            }
            if (step != 0) {
                key = StringDecoder.decode(key, keyBase);
                child = root.getChild(10);
                step = 0;
                flag = "0";
            } else {
                step += 9;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 14;
                owner = null;
            } else {
                target.put(key, child.readContent());
                step += 7;
                flag = "0";
                owner = this;
            }

            // element 11
            if (step != 0) {
                target = owner.properties;
                key = "";
                keyBase = 62;
                step = 0;
                flag = "0";
            } else {
                step += 5;
                target = null;
                key = null;
                keyBase = 0;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 8;
            } else {
                // Key argument 62 + 93 = 155.
                key = StringDecoder.decode(key, keyBase + 93);
                step += 6;
                flag = "0";
            }
            if (step != 0) {
                child = root.getChild(11);
                step = 0;
                flag = "0";
            } else {
                step += 10;
                child = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 4;
            } else {
                // Element 11 is the only one passed through Base64Utils.formatContent before it is
                // stored.
                target.put(key, Base64Utils.formatContent(child.readContent()));
                step += 12;
                flag = "0";
            }

            // element 12
            if (step != 0) {
                target = this.properties;
                key = "";
                step = 0;
                flag = "0";
            } else {
                step += 10;
                target = null;
                key = null;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 15;
                keyBase = 1;
            } else {
                // Key argument 4.
                keyBase = 4;
                step += 14;
                flag = "0";
            }
            if (step != 0) {
                key = StringDecoder.decode(key, keyBase);
                child = root.getChild(12);
                step = 0;
                flag = "0";
            } else {
                step += 10;
                child = null;
            }
            long number;
            if (Integer.parseInt(flag) != 0) {
                step += 13;
                number = 0L;
            } else {
                // Elements 12 and 13 must be base-10 text: "42" becomes 42L, while "12a" makes
                // Long.parseLong throw NumberFormatException, which ends as code 202; the value is
                // stored as a boxed Long.
                number = Long.parseLong(Base64Utils.toText(child.readContent()), 10);
                step += 11;
                flag = "0";
            }
            if (step != 0) {
                target.put(key, number);
                step = 0;
                flag = "0";
                owner = this;
            } else {
                step += 11;
                owner = null;
            }

            // element 13
            if (Integer.parseInt(flag) != 0) {
                step += 5;
                target = null;
                key = null;
                keyBase = 0;
            } else {
                target = owner.properties;
                key = "";
                keyBase = -7;
                step += 9;
                flag = "0";
            }
            if (step != 0) {
                // Key argument -7 - -63 = 56.
                key = StringDecoder.decode(key, keyBase - -63);
                step = 0;
                flag = "0";
            } else {
                step += 11;
            }
            if (Integer.parseInt(flag) != 0) {
                step += 13;
                child = null;
            } else {
                // getChild(13) is the last valid index, because the count check required exactly
                // 14 children.
                child = root.getChild(13);
                step += 3;
            }
            if (step != 0) {
                number = Long.parseLong(Base64Utils.toText(child.readContent()), 10);
            } else {
                number = 0L;
            }
            target.put(key, number);

            // The same decoded string is used for the prefix test and passed to decodeWithMarker,
            // so the marker that is detected is the one handed to the decoder.
            if (payload.startsWith(StringDecoder.decode("", 6))) {
                // Marker branch: the encoded bytes of payload are decoded and wrapped in a
                // DataHolder, which is kept in rootNode, and its state becomes config.
                DataHolder holder = new DataHolder(Base64Utils.decodeWithMarker(Base64Utils.getBytesEncoded(payload), StringDecoder.decode("", 6)));
                if (Integer.parseInt("0") != 0) {
                    owner = null;
                } else {
                    this.rootNode = holder;
                    owner = this;
                }
                this.config = owner.rootNode.state;
            } else {
                // Without the marker, rootNode keeps its earlier value and a new CertConfig is
                // filled by CertificateUtils.parseEncoded from the payload text.
                this.config = new CertConfig();
                CertificateUtils.parseEncoded(this.config, payload);
            }
            // config.attributes now refers to the same Hashtable as properties, so later puts
            // through either reference are seen through both.
            this.config.attributes = this.properties;
        } catch (Exception e) {
            // Any Exception raised in the block is rethrown as a ProtocolException with code 202,
            // its message built from a decoded prefix plus ProtocolException.describe(e).
            throw new ProtocolException(202, StringDecoder.decode("", -12) + ProtocolException.describe(e));
        }
    }
}
