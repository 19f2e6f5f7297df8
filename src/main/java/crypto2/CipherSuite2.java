package crypto2;

import app.StringDecoder;
import base.text.util.strings.StringConcat;
import java.util.Hashtable;
import java.util.Vector;

public class CipherSuite2 {
	public static Hashtable suitesById=new Hashtable();// suitelist

	public static Vector allSuites=new Vector();// cs ref list

	public static Vector suiteNames=buildNameList();

	public static CipherSuite2 DEFAULT_SUITE=new CipherSuite2(StringDecoder.decode("", 1323), 162, 5, 3, StringDecoder.decode("", 6), 128, 1, 12, 771);

	public String name;

	public int id;

	public int keyExchange;

	public int bulkType;

	public int keyLength;

	public int cipherKeyBytes;

	public String algorithmName;

	public int blockBits;

	public KeyedParameters cipher;

	public byte[] buffer;

	public CipherEngine digest;

	public StreamCipher encryptor;

	public StreamCipher decryptor;

	public byte[] iv;

	public int flags;

	public CipherSuite2(String _name, int _id, int _keyEx, int _bulkType, String _cipherName, int _bits, int _keyLen, int _cipherKeyLen)
	{
		this(_name, _id, _keyEx, _bulkType, _cipherName, _bits, _keyLen, _cipherKeyLen, 768);
	}

	public CipherSuite2(String _name, int _id, int _keyEx, int _bulkType, String _cipherName, int _bits, int _keyLen, int _cipherKeyLen, int _flags)
	{
		name=_name;
		id=_id;
		keyExchange=_keyEx;
		bulkType=_bulkType;
		keyLength=_keyLen;
		cipherKeyBytes=_cipherKeyLen;
		algorithmName=_cipherName;
		blockBits=_bits / 8;

		flags=_flags;
	}

	public static int findIdByName(String _name, boolean _check)
	{
		if (_check && !suiteNames.contains(_name.toUpperCase()))
			return -1;

		for (int i=0; i < allSuites.size(); i++) {
			if (Base64Utils.equalsIgnoreCase(((CipherSuite2)allSuites.get(i)).name, _name)) {
				return ((CipherSuite2)allSuites.get(i)).id;
			}
		}

		return -1;
	}

	/**
	 * Returns the protocol integers for all the cipher suites known.
	 *
	 * @param _names The list of suite names to be included
	 *
	 * @return The cipher suite integer ID's.
	 */
	public static int[] getSuiteIds(String _names, int _version, boolean _incAnon, int _hash, boolean _filterNames)
	{
		int[] ids;

		Vector list=new Vector();

		for (int i=0; i < allSuites.size(); i++) {
			list.add(allSuites.get(i));
		}

		if (_names.indexOf("") == -1) {
			String[] listArray;

			listArray=Base64Utils.split(_names, "", true);

			list=new Vector();

			for (int j=0; j < listArray.length; j++) {
				String listName=listArray[j];
				CipherSuite2 cipher=null;

				for (int index=0; index < allSuites.size(); index++) {
					CipherSuite2 candidate;
					if (Integer.parseInt("") != 0) {
						candidate=null;
					} else {
						candidate=(CipherSuite2)allSuites.get(index);
					}

					if (listName.equals(candidate.name)) {
						cipher=candidate;
						break;
					}
				}

				if (cipher != null)
					list.add(cipher);
			}
		}

		if (!_incAnon) {
			Vector temp=list;
			list=new Vector();

			for (int i=0; i < temp.size(); i++) {
				CipherSuite2 cipher=(CipherSuite2)temp.get(i);
				if (!cipher.isRestricted())
					list.add(cipher);
			}
		}

		for (int i=list.size() - 1; i >= 0; i--) {
			CipherSuite2 cipher;
			int csver;
			if ((csver=(cipher=(CipherSuite2)list.get(i)).flags) > _version) {
				list.removeElementAt(i);
			} else if (_hash == 12288 && csver < 772) {
				list.removeElementAt(i);
			}
		}

		if (_filterNames) {
			for (int i=list.size() - 1; i >= 0; i--) {
				CipherSuite2 cipher;
				Vector names;
				if (Integer.parseInt("") != 0) {
					names=null;
					cipher=null;
				} else {
					cipher=(CipherSuite2)list.get(i);
					names=suiteNames;
				}

				if (!names.contains(cipher.name)) {
					list.removeElementAt(i);
				}
			}
		}

		ids=new int[list.size()];
		for (int i=0; i < ids.length; i++) {
			ids[i]=((CipherSuite2)list.get(i)).id;
		}

		return ids;
	}

	public static CipherSuite2 getSuite(int _id, boolean isClient) throws Exception
	{
		CipherSuite2 ret;

		ret=(CipherSuite2)suitesById.get(new Integer(_id));

		if (ret != null) {
			ret=ret.copy(isClient);
		}

		return ret;
	}

	public static CipherSuite2 selectSuite(int[] _suites, Certificate2 _cert, Vector _ciphers, String _keyType, boolean allowAnon, boolean ignoreCertType, boolean _ver13, int _version) throws Exception
	{
		CipherSuite2 cipher;

		int i;
		boolean removeWeak;
		removeWeak=_keyType.indexOf("") >= 0;

		Vector temp=new Vector();

		int keyType;

		if (Integer.parseInt("") != 0) {
			temp=null;
			keyType=1;
		} else {
			keyType=-1;
		}

		if (_cert.getKeyType() == 3) {
			keyType=EncodedKeyHolder.toTagCode(((EcParams)CertificateUtils.toEcKeyParams(_cert)).curve);
		} else if (_cert.getKeyType() == 4) {
			keyType=EncodedKeyHolder.toTagCode(((EcParams)CertificateUtils.toXKeyParams(_cert)).curve);
		}

		boolean ecCertOrAnon=false;

		boolean containsMatch=false;

		for (i=0; _ciphers != null && i < _ciphers.size(); i++) {
			int t=((Integer)_ciphers.get(i)).intValue();
			if (TlsProtocol.isCoreRecord(t))
				ecCertOrAnon=true;

			if (t == keyType)
				containsMatch=true;
		}

		for (i=0; i < _suites.length; i++) {
			cipher=(CipherSuite2)suitesById.get(new Integer(_suites[i]));

			if (cipher == null)
				continue;

			if (!ignoreCertType) {
				if (cipher.isRestricted())
					continue;
			}

			if (!removeWeak) {
				if (!(_keyType.indexOf(cipher.name.toUpperCase()) >= 0))
					continue;
			}

			if (cipher.isCertlessKeyExchange() && !allowAnon) {
				temp.add(cipher);
			} else if (_ver13 && cipher.flags == 772) {

				temp.add(cipher);

			} else if (_cert.getKeyType() == 1 && cipher.isRsaKeyExchange()) {

				temp.add(cipher);

			} else if (_cert.getKeyType() == 2 && (cipher.keyExchange == 3 || cipher.keyExchange == 5 || cipher.keyExchange == 6)) {

				temp.add(cipher);

			} else if ((_cert.getKeyType() == 3 || _cert.getKeyType() == 4) && cipher.isEcKeyExchange() && ecCertOrAnon && (!cipher.isStaticEcdh() || containsMatch)) {

				temp.add(cipher);

			}
		}

		if (temp.size() > 0) {
			for (i=0; i < temp.size(); i++) {
				cipher=(CipherSuite2)temp.get(i);
				if (cipher.flags <= _version || cipher.flags == 772 && _ver13) {
					return cipher;
				}
			}
		}

		return null;
	}

	public static KeyedParameters newCipher(int _id) throws Exception
	{
		KeyedParameters ret;
		ret=null;
		String kset="";

		switch (_id) {
		case 1:
			kset=StringDecoder.decodeKeyed(88, "");
			break;
		case 2:
			kset=StringDecoder.decodeKeyed(3, "");
			break;
		case 3:
			kset=StringDecoder.decodeKeyed(-5, "");
			break;
		case 4:
			kset=StringDecoder.decodeKeyed(4, "");
			break;
		}

		if (Base64Utils.isEmpty(kset)) {
			return null;
		}

		try {
			ret=CryptoUtils.getMac(kset);
		} catch (Exception err) {
			ret=CryptoUtils.getMac(kset);
		}

		return ret;
	}

	public static byte[] cipherTransform(int _id, byte[] _key, byte[] _input) throws Exception
	{
		KeyedParameters dec;
		dec=newCipher(_id);

		if (Integer.parseInt("") != 0) {
			dec=null;
		} else {
			CryptoUtils.applyKey(dec, _key);
		}

		byte[] out;

		out=dec.computeMac(_input);

		return out;
	}

	public static byte[] pseudoRandomFunction(int _hashId, byte[] _input, byte[] _seed, int _padding)
	{
		try {
			MacEngine mac;
			mac=newCipher(_hashId);

			int iterations;

			if (Integer.parseInt("") != 0) {
				mac=null;
				iterations=1;
			} else {
				iterations=_padding;
			}

			if (CryptoUtils.getRounds(mac) / 8 > iterations)
				iterations=mac.outputBits / 8;

			if (_padding <= 0)
				_padding=iterations;

			ByteBuilder output;
			output=new ByteBuilder();

			byte[] last;
			last=new byte[0];

			// each block is the MAC of the previous block, the seed and the block counter
			for (int i=1; i <= iterations; i++) {
				KeyedParameters roundMac=newCipher(_hashId);
				ByteBuilder toHashBuilder;
				byte[] block;

				if (Integer.parseInt("") != 0) {
					roundMac=null;
					toHashBuilder=null;
					block=null;
				} else {
					roundMac.setKey(_input);

					toHashBuilder=new ByteBuilder(256);
					toHashBuilder.appendRange(last, 0, last.length);
					toHashBuilder.append(_seed);
					toHashBuilder.appendByte((byte)(i & 0xFF));

					block=roundMac.computeMac(toHashBuilder.toByteArray());
				}

				output.append(block);

				if (output.count >= _padding)
					break;

				last=block;
			}

			return output.subArray(0, _padding);
		} catch (Exception err) {
			throw new ProtocolException(err);
		}
	}

	/**
	 * Builds the length-prefixed input: output length, prefix and label, then the context.
	 */
	public static byte[] buildMacInput(byte[] _counter, int _length, byte[] _message, byte[] _extra)
	{
		ByteReader reader;

		reader=new ByteReader();

		if (Integer.parseInt("") != 0) {
			reader=null;
		} else {
			reader.writeUnsigned(_length, 2);
		}

		reader.writeByteInt(_extra.length + _counter.length);

		if (Integer.parseInt("") == 0) {
			reader.writeBytes(_extra);
		}

		reader.writeBytes(_counter);

		if (Integer.parseInt("") == 0) {
			reader.writeByteInt(_message.length);
		}

		reader.writeBytes(_message);

		return reader.toBytes();
	}

	public static byte[] computeMacWithLength(int _id, byte[] _input, byte[] _server, byte[] _client, int _length, byte[] _buf)
	{
		return pseudoRandomFunction(_id, _input, buildMacInput(_server, _length, _client, _buf), _length);
	}

	public static byte[] computeMac(int _id, byte[] _input, byte[] _server, byte[] _client, byte[] _buf) throws Exception
	{
		return computeMacWithLength(_id, _input, _server, _client, CryptoUtils.getRounds(newCipher(_id)) / 8, _buf);
	}

	// suite ids in the 0xC001-0xC019 and 0xC023-0xC032 ranges
	public static boolean isEcdheSuite(int _id)
	{
		return (_id >= 49153 && _id <= 49177) || (_id >= 49187 && _id <= 49202);
	}

	public static boolean containsEcdheSuite(int[] _suites)
	{
		int i;
		for (i=0; i < _suites.length; i++) {
			if (isEcdheSuite(_suites[i]))
				return true;
		}

		return false;
	}

	public void initEngine(boolean _cbcEnc) throws Exception
	{
		digest=(Integer.parseInt("") != 0) ? null : CryptoUtils.parseKey(algorithmName);

		if (digest == null) {
			throw new FormatException(StringConcat.appendDecoded("", 51, new StringBuilder().append(StringDecoder.decode("", 38)).append(algorithmName)));
		} else {
			if (!isCbcEngine()) {
				CryptoUtils.setHeight(digest, 1);
				digest.padding=1;
			}
		}

		cipher=newCipher(bulkType);
	}

	public int getMacLength()
	{
		return CryptoUtils.getRounds(cipher) / 8;
	}

	public int getBlockLength()
	{
		return isRestricted() ? (algorithmName.equals(StringDecoder.decodeKeyed(Integer.parseInt("") != 0 ? 1 : 73, "")) ? 8 : 16) : blockBits;
	}

	public int getIvLength()
	{
		return id == 4865 || id == 4866 || id == 4867 ? 12 : digest.getBlockBits() / 8;
	}

	public String getKeyExchangeAlgorithm()
	{
		switch (keyExchange) {
		case 1:
		case 2:
			return StringDecoder.decode("", 2);
		case 3:
		case 4:
		case 13:
		case 14:
			return StringDecoder.decode("", 315);
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
			return StringDecoder.decode("", 45);
		case 9:
		case 10:
		case 15:
			return StringDecoder.decode("", 6);
		}

		return null;
	}

	public void setKeys(byte[] _ckey, byte[] _civ) throws FormatException
	{
		if (_civ != null && _civ.length > 0)
			CryptoUtils.setBytes(digest, _civ);

		CryptoUtils.setSecondaryBytes(digest, _ckey);
	}

	public byte[] getCipherIv() throws FormatException
	{
		return CryptoUtils.getPayload(digest);
	}

	public byte[] getIv()
	{
		return iv;
	}

	public int getTagLength()
	{
		return isCbcEngine() ? 16 : 0;
	}

	public boolean isSymmetricCipher()
	{
		return digest instanceof SymmetricCipher;
	}

	public boolean isCbcEngine()
	{
		return digest instanceof CipherBase;
	}

	public String getHashAlgorithm()
	{
		switch (bulkType) {
		case 1:
			return StringDecoder.decode("", 52);
		case 2:
			return StringDecoder.decode("", 165);
		case 3:
			return StringDecoder.decode("", -51);
		case 4:
			return StringDecoder.decode("", 225);
		case 5:
			return StringDecoder.decode("", 160);
		case 0:
		default:
			return null;
		}
	}

	public void encryptRecord(byte[] _mkey, byte[] _ivData, byte[] _iv) throws Exception
	{
		if (!isCbcEngine())
			return;

		if (_iv != null && _iv.length > 0) {
			if (decryptor == null)
				decryptor=digest.newDecryptor();

			BlockCipherMode cbc=(BlockCipherMode)decryptor;

			cbc.init(_mkey, _ivData, _iv, 128);
		} else {
			if (encryptor == null)
				encryptor=digest.newEncryptor();

			BlockCipherMode2 cbc=(BlockCipherMode2)encryptor;

			cbc.initState(_mkey, _ivData, 128);
		}
	}

	public byte[] decrypt(byte[] _raw) throws Exception
	{
		if (encryptor == null)
			encryptor=digest.newEncryptor();

		StreamCipher cbc=encryptor;
		byte[] ret;

		if (isCbcEngine()) {
			ret=cbc.doFinal(_raw, 0, _raw.length);
			ret=ProtocolTables.concat(ret, ((BytesHolder)cbc).getBytes());
		} else {
			cbc.update(_raw, 0, _raw.length, _raw, 0);
			ret=_raw;
		}

		return ret;
	}

	public byte[] encrypt(byte[] msg) throws Exception
	{
		if (decryptor == null)
			decryptor=digest.newDecryptor();

		StreamCipher cbc=decryptor;

		byte[] ret;
		if (isCbcEngine()) {
			ret=cbc.doFinal(msg, 0, msg.length);
		} else {
			cbc.update(msg, 0, msg.length, msg, 0);
			ret=msg;
		}

		return ret;
	}

	public int getId()
	{
		return id;
	}

	public boolean isCertlessKeyExchange()
	{
		return keyExchange == 9 || keyExchange == 10 || keyExchange == 15;
	}

	public boolean isRsaKeyExchange()
	{
		return keyExchange == 1 || keyExchange == 2 || keyExchange == 4 || keyExchange == 7 ||
		keyExchange == 8 || keyExchange == 12;
	}

	public boolean isRestricted()
	{
		return keyExchange == 2 || keyExchange == 8 || keyExchange == 6 || keyExchange == 10;
	}

	public boolean isEcKeyExchange()
	{
		return keyExchange == 11 || keyExchange == 12 || isStaticEcdh();
	}

	public boolean isStaticEcdh()
	{
		return keyExchange == 13 || keyExchange == 14 || keyExchange == 15;
	}

	public int getKeyLength(int _version)
	{
		return (_version == 771 || ConnectionState.isTls13Version((short)(_version & 0xFFFF))) ? keyLength : 0;
	}

	@Override
	public String toString()
	{
		StringBuilder builder=new StringBuilder();
		String hex;

		if (Integer.parseInt("") != 0) {
			hex=null;
		} else {
			builder.append(name).append(StringDecoder.decodeKeyed(156, ""));
			hex=Base64Utils.toHex(id, 2, false);
		}

		return StringConcat.join(builder, hex, "");
	}

	public CipherSuite2 copy(boolean _clientMode) throws Exception
	{
		CipherSuite2 ret;
		ret=new CipherSuite2(name, id, keyExchange, bulkType, algorithmName, blockBits * 8, keyLength, cipherKeyBytes);

		ret.initEngine(_clientMode);

		return ret;
	}
}
