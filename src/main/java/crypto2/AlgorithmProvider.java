/*
 * Resolves a lowercased name to one of several engine objects, one open method per kind. The
 * constructor fills five name lists from decoded strings. Each open method lowercases its
 * argument, checks it against one list or a few decoded literals, and either builds the matching
 * object from that lowercased name or throws FormatException. openCursor has no logic of its own
 * and returns whatever openIndex returns for the same name.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;
import java.util.List;
import java.util.Vector;

public class AlgorithmProvider extends StorageProvider
{
    /**
     * Names accepted by openStore. Lookups always use the lowercased argument, so an entry holding
     * any upper-case letter can never match.
     */
    public List typeNames;
    /**
     * Names accepted by openIndex and, through it, by openCursor.
     */
    public List curveNames;
    /**
     * Names that openBlob turns into an HmacEngine.
     */
    public List digestNames;
    /**
     * Names that openStream turns into a RandomSource, checked after its one alias has been
     * rewritten.
     */
    public List paramNames;
    public List wrapNames;
    
    /**
     * The lists are fixed here and are public, so any code holding the provider can change what
     * the open methods accept.
     */
    public AlgorithmProvider() {
        this.typeNames = new Vector<String>();
        this.curveNames = new Vector<String>();
        this.digestNames = new Vector<String>();
        this.paramNames = new Vector<String>();
        this.wrapNames = new Vector<String>();
        this.typeNames.add(StringDecoder.decode(6, ""));
        this.typeNames.add(StringDecoder.decode(16, ""));
        this.typeNames.add(StringDecoder.decode(6, ""));
        this.curveNames.add(StringDecoder.decode(5, ""));
        this.curveNames.add(StringDecoder.decode(85, ""));
        this.curveNames.add(StringDecoder.decode(-34, ""));
        this.curveNames.add(StringDecoder.decode(925, ""));
        this.curveNames.add(StringDecoder.decode(1365, ""));
        this.curveNames.add(StringDecoder.decode(34, ""));
        this.curveNames.add(StringDecoder.decode(95, ""));
        this.curveNames.add(StringDecoder.decode(5, ""));
        this.curveNames.add(StringDecoder.decode(115, ""));
        this.digestNames.add(StringDecoder.decode(76, ""));
        this.digestNames.add(StringDecoder.decode(134, ""));
        this.digestNames.add(StringDecoder.decode(6, ""));
        this.digestNames.add(StringDecoder.decode(19, ""));
        this.digestNames.add(StringDecoder.decode(188, ""));
        this.paramNames.add(StringDecoder.decode(-60, ""));
        this.paramNames.add(StringDecoder.decode(2583, ""));
        this.wrapNames.add(StringDecoder.decode(121, ""));
        this.wrapNames.add(StringDecoder.decode(1593, ""));
        this.wrapNames.add(StringDecoder.decode(86, ""));
        this.wrapNames.add(StringDecoder.decode(-76, ""));
    }
    
    @Override
    public String getName() {
        return StringDecoder.decodeText("", 61);
    }
    
    @Override
    public CipherParams openStore(final String s) throws FormatException {
        // Only the lowercased copy is used for matching and construction; the error message keeps
        // the caller's original spelling.
        final String lowerCase = s.toLowerCase();
        // One name outside typeNames is accepted here as well, so removing it from the list alone
        // would not disable it.
        if (this.typeNames.contains(lowerCase) || lowerCase.equals(StringDecoder.decodeText("", 1113))) {
            return new BlockEngine(lowerCase);
        }
        throw new FormatException(StringDecoder.decodeText("", 65) + s + StringDecoder.decodeText("", 169));
    }
    
    @Override
    public BufferedTransform openIndex(final String s) throws FormatException {
        final String lowerCase = s.toLowerCase();
        if (this.curveNames.contains(lowerCase)) {
            // Every accepted name gets the same fixed second argument; only the first argument
            // varies with the input.
            return new DigestEngine(lowerCase, StringDecoder.decode(1677, ""));
        }
        // Two specific names are rejected with a message of their own, so callers can tell them
        // apart from names that are simply unknown.
        if (lowerCase.equals(StringDecoder.decode(-100, "")) || lowerCase.equals(StringDecoder.decode(99, ""))) {
            throw new FormatException(Codec.appendDecodedIntString(174, "", new StringBuilder().append(StringDecoder.decode(221, "")).append(s)));
        }
        throw new FormatException(Codec.appendDecodedIntString(135, "", new StringBuilder().append(StringDecoder.decode(-35, "")).append(s)));
    }

    @Override
    public BufferedTransform openCursor(final String s) throws FormatException {
        // Shares openIndex's accepted names and error messages exactly, so changing one changes
        // both.
        return this.openIndex(s);
    }
    
    @Override
    public KeyedParameters openBlob(final String s) throws FormatException {
        final String lowerCase = s.toLowerCase();
        if (this.digestNames.contains(lowerCase)) {
            return new HmacEngine(lowerCase);
        }
        throw new FormatException(StringDecoder.decode(209, "") + s + StringDecoder.decode(589, ""));
    }
    
    @Override
    public KeyHolder2 openStream(final String s) throws FormatException {
        String lowerCase;
        // One alias is swapped for another name before the list check, so the swapped-in name must
        // be in paramNames for the alias to succeed.
        if ((lowerCase = s.toLowerCase()).equals(StringDecoder.decode(80, ""))) {
            lowerCase = StringDecoder.decode(1305, "");
        }
        if (this.paramNames.contains(lowerCase)) {
            return new RandomSource(lowerCase);
        }
        throw new FormatException(StringDecoder.decode(-18, "") + s + StringDecoder.decode(16, ""));
    }
    
    @Override
    public AbstractCipherBuilder openFile(final String s) throws FormatException {
        final String lowerCase;
        // Three names go to the else branch and become a JceCipherSuite, two others become an
        // AeadCipherSpec, and anything else throws.
        if (!(lowerCase = s.toLowerCase()).equals(StringDecoder.decodeText("", 159)) && !lowerCase.equals(StringDecoder.decodeText("", 129)) && !lowerCase.equals(StringDecoder.decodeText("", 70))) {
            if (lowerCase.equals(StringDecoder.decodeText("", 299)) || lowerCase.equals(StringDecoder.decodeText("", 45))) {
                // Both AEAD names share the same fixed second argument.
                return new AeadCipherSpec(lowerCase, StringDecoder.decodeText("", 4));
            }
            throw new FormatException(StringDecoder.decodeText("", 12) + s + StringDecoder.decodeText("", 2205));
        }
        else {
            // The three JCE names all share one fixed second argument.
            return new JceCipherSuite(lowerCase, StringDecoder.decodeText("", 1953));
        }
    }
}
