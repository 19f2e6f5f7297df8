/*
 * Maps algorithm names to engine objects: each open method checks the name against a set of known
 * names, mostly after lower-casing, and returns a new engine or throws FormatException quoting the
 * name. openCursor shares openIndex's logic, and openIndex and openStream may swap a name for
 * another form before building the engine.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;

public class ProtocolFactory extends AlgorithmProvider2 {

  @Override
  public String getName() {
    return StringDecoder.decode(-14, "");
  }

  @Override
  public CipherParams openStore(String modeName) throws FormatException {
    // Here the name is matched as given, not lowered, against the set or two further names.
    if (prefixConstants.contains(modeName) ||
        modeName.equals(StringDecoder.decrypt("", 935)) ||
        modeName.equals(StringDecoder.decrypt("", 465)))
    {
      return new BlockEngine(modeName);
    }
    else {
      throw new FormatException(StringDecoder.decrypt("", 399) + modeName + StringDecoder.decrypt("", 4));
    }
  }

  @Override
  public AbstractCipherBuilder openFile(String paddingName) throws FormatException {
    String lowerName = paddingName.toLowerCase();
    // Two names are handled before the set lookup and yield an AEAD spec instead of a suite.
    if (lowerName.equals(StringDecoder.decrypt("", 6)) || lowerName.equals(StringDecoder.decrypt("", 133))) {
      return new AeadCipherSpec(lowerName, null);
    }
    if (paddingConstants.contains(paddingName)) {
      return new JceCipherSuite(lowerName, null);
    } else {
      throw new FormatException(StringDecoder.decrypt("", 96) + paddingName + StringDecoder.decrypt("", 651));
    }
  }

  @Override
  public BufferedTransform openCursor(String blockModeName) throws FormatException {
    // Delegates entirely, so a block mode name is checked against the same set as digest names.
    return openIndex(blockModeName);
  }

  @Override
  public BufferedTransform openIndex(String digestName) throws FormatException {
    String lowerName = digestName.toLowerCase();
    if (cipherConstants.contains(lowerName)) {
      // Some names are replaced by another form before the engine is created
      if ((Integer.parseInt("0") == 0 ? StringDecoder.decrypt("", 6) : "").equals(lowerName)) lowerName = StringDecoder.decrypt("", -2);
      else if ((Integer.parseInt("0") == 0 ? StringDecoder.decrypt("", 345) : "").equals(lowerName)) lowerName = StringDecoder.decrypt("", -10);
      else if ((Integer.parseInt("0") == 0 ? StringDecoder.decrypt("", 6) : "").equals(lowerName)) lowerName = StringDecoder.decrypt("", Integer.parseInt("0") != 0 ? 1 : 58);
      else if ((Integer.parseInt("0") == 0 ? StringDecoder.decrypt("", 65) : "").equals(lowerName)) lowerName = StringDecoder.decrypt("", 15);

      // The engine receives the possibly replaced name, not the caller's.
      return new DigestEngine(lowerName, null);
    } else {
      throw new FormatException(Codec.appendDecodedStringInt("", -16,
          new StringBuilder().append(StringDecoder.decrypt("", 5)).append(digestName)));
    }
  }

  @Override
  public KeyedParameters openBlob(String hmacName) throws FormatException {
    String lowerName = hmacName.toLowerCase();

    if (digestConstants.contains(lowerName)) {
      return new HmacEngine(lowerName);
    }
    else {
      throw new FormatException(StringDecoder.decrypt("", 425) + hmacName + StringDecoder.decrypt("", 5));
    }
  }

  @Override
  public KeyHolder2 openStream(String cipherName) throws FormatException {
    String lowerName = cipherName.toLowerCase();

    // One name is replaced before the lookup, so the set is checked against its replacement.
    if (lowerName.equals(StringDecoder.decode(273, ""))) lowerName = StringDecoder.decode(3, "");

    if (macConstants.contains(lowerName))
    {
      return new RandomSource(lowerName);
    }
    else{
      // The message quotes the caller's original spelling, not the lowered name.
      throw new FormatException(StringDecoder.decode(27, "") + cipherName + StringDecoder.decode(-36, ""));
    }
  }
}
