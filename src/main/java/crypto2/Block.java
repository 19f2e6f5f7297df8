package crypto2;

import app.StringDecoder;

/**
 * Cryptographic key block for agreement and signature schemes.
 */
public class Block {

  public static final byte[] BASE_POINT = {
      9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };

  public static final byte[] EMPTY_BYTES = {};

  public byte[] secretX = null;
  public byte[] publicX = null;
  public byte[] publicY = null;
  public EcCurve algorithm = null;
  public byte[] publicKey = null;
  public byte[] privateKey = null;
  public int keyType = 0;

  // ---- Static utilities ----

  /**
   * Pads or truncates a byte array to the given length.
   * <p>
   * If the array is shorter, leading zeros are added.
   * If longer, leading zero bytes are stripped while it is still longer.
   *
   * @param data   the byte array to fit
   * @param length the desired length
   * @return the fitted array (may be same reference if already correct size)
   */
  public static byte[] fitToLength(byte[] data, int length) {
    if (data == null) {
      return data;
    }
    if (data.length == length) {
      return data;
    }
    if (data.length < length) {
      ByteBuilder sink = new ByteBuilder();
      while (sink.count + data.length < length) {
        sink.appendByte((byte) 0);
      }
      sink.append(data);
      return sink.toByteArray();
    }
    // Strip leading zeros
    while (data.length > 0 && data[0] == 0 && data.length > length) {
      data = CryptoUtil.stripLeadingZero(data);
    }
    return data;
  }

  /**
   * Maps an algorithm name string to its numeric type code.
   *
   * @param name the algorithm name
   * @return the type code, or -1 if unrecognized
   */
  public static int typeFromName(String name) {
    if (name.equals(StringDecoder.decode("", 6))) return 0;
    if (name.equals(StringDecoder.decode("", 146))) return 1;
    if (name.equals(StringDecoder.decode("", 4))) return 2;
    if (name.equals(StringDecoder.decode("", 75))) return 3;
    if (name.equals(StringDecoder.decode("", -5))) return 4;
    if (name.equals(StringDecoder.decode("", 885))) return 5;
    if (name.equals(StringDecoder.decode("", 115))) return 6;
    if (name.equals(StringDecoder.decode("", 111))) return 10;
    if (name.equals(StringDecoder.decode("", 144))) return 9;
    if (name.equals(StringDecoder.decode("", 113))) return 8;
    if (name.equals(StringDecoder.decode("", 1015))) return 7;
    return -1;
  }

  /**
   * Returns the algorithm name for a type code.
   *
   * @param typeCode the numeric type code
   * @return algorithm name string, or empty string if unknown
   */
  public static String typeNameOf(int typeCode) {
    if (typeCode == 0) return StringDecoder.decode("", 3);
    if (typeCode == 1) return StringDecoder.decode("", 1681);
    if (typeCode == 2) return StringDecoder.decode("", -101);
    if (typeCode == 3) return StringDecoder.decode("", 115);
    if (typeCode == 4) return StringDecoder.decode("", -61);
    if (typeCode == 5) return StringDecoder.decode("", 5);
    if (typeCode == 6) return StringDecoder.decode("", 49);
    if (typeCode == 10) return StringDecoder.decode("", 147);
    if (typeCode == 9) return StringDecoder.decode("", 176);
    if (typeCode == 8) return StringDecoder.decode("", -2);
    if (typeCode == 7) return StringDecoder.decode("", 4);
    return "";
  }

  /**
   * Returns the encoded key size in bytes for a type code.
   *
   * @param typeCode the numeric type code
   * @return key size in bytes, or -1 if unknown
   */
  public static int keySizeOf(int typeCode) {
    if (typeCode == 0) return 32;
    if (typeCode == 1) return 48;
    if (typeCode == 2) return 66;
    if (typeCode == 3) return 32;
    if (typeCode == 4) return 57;
    if (typeCode == 5) return 32;
    if (typeCode == 6) return 56;
    if (typeCode == 10) return 32;
    if (typeCode == 9) return 28;
    if (typeCode == 8) return 24;
    if (typeCode == 7) return 20;
    return -1;
  }

  // ---- Key generation ----

  /**
   * Generates a new elliptic-curve key pair of the given type.
   *
   * @param typeCode algorithm type identifier
   * @return a new Block of the specified type
   * @throws FormatException if the curve type is unsupported
   */
  public static Block fromType(int typeCode) throws FormatException {
    Block key = new Block();
    key.keyType = typeCode;
    EcCurve curve = key.getAlgorithm();

    // Allocate generator workspace
    BigNum prime = new BigNum();
    BigNum curveOrder = new BigNum();
    BigNum baseY = new BigNum();
    BigNum coeffA = new BigNum();
    BigNum modInv = new BigNum();
    BigNum baseX = new BigNum();
    BigNum exponent = new BigNum();
    BigNum bufferA = new BigNum();
    BigNum bufferB = new BigNum();
    BigNum random = new BigNum();
    byte[] secretRef = curve.fieldPrime;

    // Decode field parameters from curve
    BigNum.setFromBytesRange(secretRef, 0, secretRef.length, exponent);
    BigNum.setFromBytesRange(curve.curveOrder, 0, curve.curveOrder.length, baseX);
    EcCurve.loadFieldElement(curve.baseX, exponent, prime);
    EcCurve.loadFieldElement(curve.baseY, exponent, curveOrder);
    EcCurve.loadFieldElement(curve.acTable, exponent, baseY);
    EcCurve.loadFieldElement(curve.coeffB, exponent, coeffA);

    // Generate random scalar until nonzero
    do {
      BigNum.loadFromStream(random, baseX.size);
      BigNum.mod(random, baseX, modInv);
    } while (BigNum.isZero(modInv));

    // Compute public point
    int byteLen, coordLen;
    if (curve.curveType == 24577) {
      int coordBits = EcCurve.bitLength(curve.fieldPrime) + 7;
      coordLen = coordBits >>> 3;
      byteLen = (EcCurve.bitLength(curve.curveOrder) + 7) >>> 3;
      BlockCoder.multiply(prime, curveOrder, exponent,
          baseY, modInv, curve.bufferSize, bufferA, bufferB);
    } else if (curve.curveType == 24578) {
      int coordBits = EcCurve.bitLength(curve.fieldPrime) + 7;
      coordLen = (coordBits - 1) >>> 3;
      byteLen = (EcCurve.bitLength(curve.curveOrder) + 7) >>> 3;
      BlockCoder.multiplyGeneric(prime, curveOrder, baseY, coeffA, exponent,
          modInv, curve.bufferSize, bufferA, bufferB);
    } else {
      throw new FormatException(StringDecoder.decode("", 21));
    }

    key.secretX = BlockCoder.toBytes(modInv, byteLen);
    key.publicX = BlockCoder.toBytes(bufferA, coordLen);
    key.publicY = BlockCoder.toBytes(bufferB, coordLen);

    return key;
  }

  /**
   * Creates a Block for signature or agreement with a random private key.
   *
   * @param typeCode algorithm type identifier
   * @return a new Block with generated key material
   * @throws FormatException if key derivation fails
   */
  public static Block generate(int typeCode) throws FormatException {
    Block key = new Block();
    key.keyType = typeCode;
    int keySize = key.getEncodedLength();
    key.privateKey = new byte[keySize];
    key.publicKey = new byte[keySize];
    CryptoUtil.fillRandom(key.privateKey);

    if (key.isX25519()) {
      // Clear low 3 bits of byte 0, set bit 6 and clear bit 7 of byte 31
      byte[] scalar = key.privateKey;
      scalar[0] &= 0xf8;
      scalar[31] |= 0x40;
      scalar[31] &= 0x7f;
    } else if (key.isX448()) {
      // Clear low 2 bits of byte 0, set bit 7 of byte 55
      byte[] scalar = key.privateKey;
      scalar[0] &= 0xfc;
      scalar[55] |= 0x80;
    }

    // Derive public key using algorithm-specific method
    if (key.isEd25519()) {
      clampAndScalarMult25519(key.privateKey, key.publicKey);
    } else if (key.isEd448()) {
      deriveEd448(key.privateKey, key.publicKey);
    } else if (key.isX25519()) {
      scalarMultBasePoint(key.privateKey, key.publicKey);
    } else if (key.isX448()) {
      scalarMult56(key.privateKey, key.publicKey);
    } else {
      throw new ProtocolException(StringDecoder.decode("", 58));
    }

    return key;
  }

  // ---- Key validation ----

  /**
   * Validates that agreement point coordinates and scalar are consistent.
   *
   * @param key      the Block to validate
   * @param strict   if true, also verifies curve membership of points
   * @return true if all present components are structurally valid
   */
  public static boolean checkAgreementPoints(Block key, boolean strict) {
    int px = (key.publicX == null) ? 0 : key.publicX.length;
    int py = (key.publicY == null) ? 0 : key.publicY.length;
    int sx = (key.secretX == null) ? 0 : key.secretX.length;
    if (sx == 0 && (px == 0 || py == 0)) {
      return false;
    }
    if (!strict) {
      return true;
    }

    boolean result = false;
    EcCurve curve = key.getAlgorithm();
    BigNum prime = new BigNum();
    BigNum curveOrder = new BigNum();
    BigNum baseY = new BigNum();
    BigNum coeffA = new BigNum();
    BigNum baseX = new BigNum();
    BigNum exponent = new BigNum();
    BigNum secretX = new BigNum();
    BigNum bufferA = new BigNum();
    BigNum bufferB = new BigNum();
    BigNum accA = new BigNum();
    BigNum accB = new BigNum();

    try {
      BigNum.setFromBytesRange(curve.fieldPrime, 0, curve.fieldPrime.length, exponent);
      BigNum.setFromBytesRange(curve.curveOrder, 0, curve.curveOrder.length, baseX);

      EcCurve.loadFieldElement(curve.acTable, exponent, baseY);
      EcCurve.loadFieldElement(curve.coeffB, exponent, coeffA);
      EcCurve.loadFieldElement(curve.baseX, exponent, prime);
      EcCurve.loadFieldElement(curve.baseY, exponent, curveOrder);

      if (px > 0) {
        EcCurve.loadFieldElement(key.publicX, exponent, bufferB);
      }
      if (py > 0) {
        EcCurve.loadFieldElement(key.publicY, exponent, bufferA);
      }
      if (sx > 0) {
        BigNum.setFromBytesRange(key.secretX, 0, key.secretX.length, secretX);
      }

      // Check point is on curve; coordinates must be below the field modulus
      if (px > 0 && py > 0) {
        boolean onCurve;
        if (curve.curveType == 24577) {
          if (BlockCoder.compare(bufferB, exponent, exponent) != -1) {
            onCurve = false;
          } else if (BlockCoder.compare(bufferA, exponent, exponent) != -1) {
            onCurve = false;
          } else {
            onCurve = true;
          }
        } else {
          if (BlockCoder.compare(bufferB, exponent, exponent) != -1) {
            onCurve = false;
          } else if (BlockCoder.compare(bufferA, exponent, exponent) != -1) {
            onCurve = false;
          } else {
            onCurve = true;
          }
        }
        if (!onCurve) {
          return false;
        }

        result = (curve.curveType == 24577)
            ? BlockCoder.isOnCurve(bufferB, bufferA, baseY, coeffA, exponent, curve.bufferSize)
            : BlockCoder.isOnCurveGeneric(bufferB, bufferA, baseY, coeffA, exponent, curve.bufferSize);
        if (!result) {
          return false;
        }
      }

      // The scalar must lie between 1 and the curve's order minus 1
      if (sx > 0) {
        result = !BigNum.isZero(secretX) && BigNum.isGreaterThan(baseX, secretX);
        if (!result) {
          return false;
        }
        if (px > 0 && py > 0) {
          if (curve.curveType == 24577) {
            // Compute the point from the scalar and compare with the public coordinates
            BlockCoder.multiply(prime, curveOrder, exponent, baseY, secretX,
                curve.bufferSize, accA, accB);
            result = BlockCoder.compare(bufferB, accA, exponent) == 0;
            if (!result) {
              return false;
            }
            result = BlockCoder.compare(bufferA, accB, exponent) == 0;
          } else {
            BlockCoder.multiplyGeneric(prime, curveOrder, baseY, coeffA, exponent,
                secretX, curve.bufferSize, accA, accB);
            result = BlockCoder.compare(bufferB, accA, exponent) == 0;
            if (!result) {
              return false;
            }
            result = BlockCoder.compare(bufferA, accB, exponent) == 0;
          }
        }
      }
    } catch (Exception e) {
      return false;
    }
    return result;
  }

  /**
   * Validates that the private and public keys in a Block form a consistent pair.
   *
   * @param key      the Block to validate
   * @param verify   if true, also performs cryptographic key derivation verification
   * @return true if keys are valid and consistent
   */
  public static boolean checkKeyPair(Block key, boolean verify) {
    boolean result = false;
    byte[] publicData = key.publicKey;
    byte[] secretData = key.privateKey;
    Boolean hasPublic = publicData != null && publicData.length > 0;
    Boolean hasSecret = secretData != null && secretData.length > 0;

    if (!hasPublic && !hasSecret) {
      return result;
    }
    result = true;
    int expectedLen = key.getEncodedLength();
    if (hasPublic) {
      result = publicData.length == expectedLen;
    }
    if (hasSecret) {
      result = result && secretData.length == expectedLen;
    }
    if (result && verify) {
      try {
        if (hasPublic && hasSecret) {
          byte[] derived = new byte[key.getEncodedLength()];
          if (key.isEd25519()) {
            clampAndScalarMult25519(secretData, derived);
          } else if (key.isEd448()) {
            deriveEd448(secretData, derived);
          } else if (key.isX25519()) {
            scalarMultBasePoint(secretData, derived);
          } else if (key.isX448()) {
            scalarMult56(secretData, derived);
          } else {
            return false;
          }
          result = Base64Utils.arraysEqual(key.publicKey, derived);
        }
      } catch (Exception e) {
        return false;
      }
    }
    return result;
  }

  // ---- Key derivation ----

  /**
   * Derives public coordinates from the secret scalar for simple curves.
   *
   * @param key the Block containing a secret scalar and algorithm
   * @throws FormatException if no secret is present
   */
  public static void derivePublicParts(Block key) throws FormatException {
    if (!key.hasSecret()) {
      throw new FormatException(StringDecoder.decode("", 3));
    }
    EcCurve curve = key.getAlgorithm();
    BigNum coeffA = new BigNum();
    BigNum baseY = new BigNum();
    BigNum exponent = new BigNum();
    BigNum secretX = new BigNum();
    BigNum curveOrder = new BigNum();
    BigNum prime = new BigNum();
    BigNum accA = new BigNum();
    BigNum accB = new BigNum();

    BigNum.setFromBytesRange(curve.fieldPrime, 0, curve.fieldPrime.length, exponent);
    EcCurve.loadFieldElement(curve.acTable, exponent, baseY);
    EcCurve.loadFieldElement(curve.coeffB, exponent, coeffA);
    EcCurve.loadFieldElement(curve.baseX, exponent, prime);
    EcCurve.loadFieldElement(curve.baseY, exponent, curveOrder);
    BigNum.setFromBytesRange(key.secretX, 0, key.secretX.length, secretX);

    int coordLen;
    if (curve.curveType == 24577) {
      int encLen = EcCurve.bitLength(curve.fieldPrime) + 7;
      coordLen = encLen >>> 3;
      BlockCoder.multiply(prime, curveOrder, exponent,
          baseY, secretX, curve.bufferSize, accA, accB);
    } else {
      int encLen = EcCurve.bitLength(curve.fieldPrime) + 7;
      coordLen = (encLen - 1) >>> 3;
      BlockCoder.multiplyGeneric(prime, curveOrder, baseY,
          coeffA, exponent, secretX, curve.bufferSize, accA, accB);
    }
    key.publicX = BlockCoder.toBytes(accA, coordLen);
    key.publicY = BlockCoder.toBytes(accB, coordLen);
  }

  /**
   * Derives the Ed448 public key from a private key.
   *
   * @param privateKey 57-byte private key
   * @param publicKey  57-byte output buffer for the public key
   * @throws FormatException on invalid key lengths
   */
  public static void deriveEd448(byte[] privateKey, byte[] publicKey) throws FormatException {
    if (privateKey.length != 57 || publicKey.length != 57) {
      throw new FormatException(StringDecoder.decode("", 46));
    }
    BlockState projectiveState = new BlockState();

    // Hash the private key
    int[] hashState = new int[14];
    LongBlockParams block = new LongBlockParams();
    block.offset = 0x390;  // digest length in bits
    byte[] digest = block.processRange(privateKey, 0, 57);
    digest[0] &= 0xfc;
    digest[55] |= 0x80;

    // Multiply the base point by the clamped scalar and encode the result
    CurveOps.doubleA(hashState, digest);
    CurveOps.scalarMultBase448(projectiveState, hashState);
    CurveOps.encode448(publicKey, projectiveState);
  }

  /**
   * Derives the Ed25519 public key from a hashed and clamped private key.
   *
   * @param privateKey 32-byte private key
   * @param publicKey  32-byte output buffer for the public key
   * @throws FormatException on invalid key lengths
   */
  public static void clampAndScalarMult25519(byte[] privateKey, byte[] publicKey) throws FormatException {
    if (privateKey.length != 32 || publicKey.length != 32) {
      throw new FormatException(StringDecoder.decode("", -1));
    }
    BufferSet curveState = new BufferSet();
    // Hash the private key
    int nameIndex = 1380 / 236;
    BufferedTransform cipher = CryptoUtil.getCipher(StringDecoder.decode("", nameIndex));
    byte[] hashed = cipher.processRange(privateKey, 0, privateKey.length);
    hashed[0] &= 0xf8;
    hashed[31] = (byte) ((hashed[31] & 0x3f) | 0x40);
    CurveOps.scalarMultBase25519(curveState, hashed);
    CurveOps.encode25519(publicKey, curveState);
  }

  /**
   * Scalar multiplies the base point by the private key. Used for X25519 derivation.
   *
   * @param privateKey private scalar
   * @param publicKey  32-byte output buffer
   * @throws FormatException on invalid output length
   */
  public static void scalarMultBasePoint(byte[] privateKey, byte[] publicKey) throws FormatException {
    if (publicKey.length != 32) {
      throw new FormatException(StringDecoder.decode("", 3));
    }
    CurveOps.x25519(privateKey, BASE_POINT, publicKey);
  }

  /**
   * Scalar multiplies the base point by the private key. Used for X448 derivation.
   *
   * @param privateKey private scalar
   * @param publicKey  56-byte output buffer for the encoded public key
   * @throws FormatException on invalid output length
   */
  public static void scalarMult56(byte[] privateKey, byte[] publicKey) throws FormatException {
    if (publicKey.length != 56) {
      throw new FormatException(StringDecoder.decodeIndexed(41, ""));
    }
    CurveOps.x448(privateKey, EMPTY_BYTES, publicKey);
  }

  // ---- Instance methods ----

  /**
   * Copies all fields from another Block into this one.
   *
   * @param source          the source Block
   * @param withPrivateData if true, also copies secret key material
   */
  public void copyFrom(Block source, boolean withPrivateData) {
    keyType = source.keyType;
    algorithm = source.algorithm;
    if (source.publicKey != null) {
      publicKey = Base64Utils.copyBytes(source.publicKey);
    } else {
      publicKey = null;
    }
    if (source.publicX != null) {
      publicX = Base64Utils.copyBytes(source.publicX);
    } else {
      publicX = null;
    }
    if (source.publicY != null) {
      publicY = Base64Utils.copyBytes(source.publicY);
    } else {
      publicY = null;
    }
    if (withPrivateData && source.secretX != null) {
      secretX = Base64Utils.copyBytes(source.secretX);
    } else {
      secretX = null;
    }
    if (withPrivateData && source.privateKey != null) {
      privateKey = Base64Utils.copyBytes(source.privateKey);
    } else {
      privateKey = null;
    }
  }

  /**
   * Clears all cryptographic key material from this Block.
   */
  public void clearKeys() {
    secretX = null;
    publicX = null;
    publicY = null;
    publicKey = null;
    privateKey = null;
    algorithm = null;
    keyType = 0;
  }

  /**
   * Returns the curve code for this Block's key type.
   *
   * @return curve code, or -1 for unknown types
   */
  public int getCode() {
    int code = -1;
    switch (keyType) {
      case 0:
        code = 0;
        break;
      case 1:
        code = 1;
        break;
      case 2:
        code = 2;
        break;
      case 3:
      case 5:
        code = 3;
        break;
      case 4:
      case 6:
        code = 4;
        break;
      case 7:
        code = 7;
        break;
      case 8:
        code = 10;
        break;
      case 9:
        code = 12;
        break;
      case 10:
        code = 14;
    }
    return code;
  }

  /**
   * Tests whether the public key material for this key type is present.
   *
   * @return true if the public key (or both public coordinates) exist
   */
  public boolean hasPublicKey() {
    if (isPrimary() || isSecondary()) {
      return publicKey != null && publicKey.length > 0;
    }
    return publicX != null && publicY != null
        && publicX.length > 0 && publicY.length > 0;
  }

  /**
   * Tests whether a secret key is present.
   *
   * @return true if a secret key exists
   */
  public boolean hasSecret() {
    byte[] secret;

    if (isPrimary() || isSecondary()) {
      secret = privateKey;
    } else {
      secret = secretX;
    }
    return secret != null && secret.length > 0;
  }

  /**
   * Returns the cached algorithm descriptor, looking it up if needed.
   *
   * @return the EcCurve for this key type
   */
  public EcCurve getAlgorithm() {
    int code = getCode();
    if (algorithm == null || algorithm.resolveCachedBits() != code) {
      algorithm = (EcCurve) EcCurve.curveRegistry.get(code);
    }
    return algorithm;
  }

  /**
   * Returns the encoded key size in bytes, or -1 for unknown types.
   *
   * @return key size in bytes
   */
  public int getEncodedLength() {
    return keySizeOf(keyType);
  }

  /**
   * Encodes the public coordinates into a point byte array.
   * Field elements are zero-padded to the curve's standard byte length.
   *
   * @return encoded public key bytes
   */
  public byte[] encode(boolean compressed) {
    try {
      EcCurve curve = getAlgorithm();
      int size = curve.size();
      publicX = fitToLength(publicX, size);
      publicY = fitToLength(publicY, size);
      return EcCurve.encodePoint(publicX, publicY, curve, compressed, false);
    } catch (Exception e) {
      throw new ProtocolException(e);
    }
  }

  /**
   * Decodes an encoded point and populates publicX and publicY.
   *
   * @param data raw byte array
   */
  public void decode(byte[] data) {
    decodeRange(data, 0, data.length);
  }

  /**
   * Decodes an encoded point from a subrange of a byte array.
   *
   * @param data   source byte array
   * @param offset starting index in data
   * @param length number of bytes to decode
   */
  public void decodeRange(byte[] data, int offset, int length) {
    EcCurve curve = getAlgorithm();
    int size = curve.size();
    byte[][] xBuffer = new byte[1][];
    byte[][] yBuffer = new byte[1][];
    int xLen = size;
    int yLen = size;
    xBuffer[0] = new byte[xLen];
    yBuffer[0] = new byte[yLen];
    try {
      EcCurve.decodePoint(data, offset, length, curve, xBuffer, yBuffer);
      publicX = xBuffer[0];
      publicY = yBuffer[0];
    } catch (Exception e) {
      throw new ProtocolException(e);
    }
  }

  /**
   * Sets the key type by algorithm name.
   *
   * @param name algorithm name
   */
  public void setTypeByName(String name) {
    keyType = typeFromName(name);
  }

  /**
   * Returns the algorithm name for this key type.
   *
   * @return algorithm name, or empty string for unknown types
   */
  public String getTypeName() {
    return typeNameOf(keyType);
  }

  /**
   * Computes missing public key material from the secret key.
   */
  public void computeMissingPublic() {
    if (!hasSecret() || hasPublicKey()) {
      return;
    }
    try {
      if (isSimpleType()) {
        Block.derivePublicParts(this);
      } else {
        publicKey = new byte[getEncodedLength()];
        if (isEd25519()) {
          Block.clampAndScalarMult25519(privateKey, publicKey);
        } else if (isEd448()) {
          Block.deriveEd448(privateKey, publicKey);
        } else if (isX25519()) {
          Block.scalarMultBasePoint(privateKey, publicKey);
        } else if (isX448()) {
          Block.scalarMult56(privateKey, publicKey);
        }
      }
    } catch (FormatException e) {
      throw new ProtocolException(e);
    }
  }

  /** @return true if this key uses X25519. */
  public boolean isX25519() {
    return keyType == 5;
  }

  /** @return true if this key uses X448. */
  public boolean isX448() {
    return keyType == 6;
  }

  /** @return true if this key uses Ed448. */
  public boolean isEd448() {
    return keyType == 4;
  }

  /** @return true if this key uses Ed25519. */
  public boolean isEd25519() {
    return keyType == 3;
  }

  /** @return true if this key uses Edwards curve arithmetic. */
  public boolean isEdwards() {
    return isEd25519() || isEd448();
  }

  /** @return true for the Ed25519 and X25519 key types. */
  public boolean isPrimary() {
    return keyType == 3 || keyType == 5;
  }

  /** @return true for the Ed448 and X448 key types. */
  public boolean isSecondary() {
    return keyType == 4 || keyType == 6;
  }

  /** @return true if this key type uses generic curve point arithmetic. */
  public boolean isSimpleType() {
    return keyType == 0 || keyType == 1 || keyType == 2
        || keyType == 10 || keyType == 9 || keyType == 8 || keyType == 7;
  }

  /**
   * Performs structural validation of the key.
   *
   * @param verify if true, also verifies cryptographic relationships
   * @return true if the key is valid
   */
  public boolean isValid(boolean verify) {
    boolean valid = false;
    if (keyType == -1) {
      return valid;
    }
    try {
      if (!isPrimary() && !isSecondary()) {
        valid = checkAgreementPoints(this, verify);
      } else {
        valid = checkKeyPair(this, verify);
      }
    } catch (Exception e) {
      return false;
    }
    return valid;
  }
}
