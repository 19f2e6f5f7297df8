/*
 * Backs a certificate store with a java.security.KeyStore for store types 2 to 5, and passes most
 * calls for types 6 and above to AbstractCertStore. setEntry must run first: it opens the store
 * from a file path or from in-memory bytes and records the store type, source bytes and PIN that
 * the other methods rely on. findCertificate scans the store's aliases by issuer and serial, by
 * subject text or by encoded bytes. getEntry and decryptString build on that scan, and getEntry
 * turns the match into an EntryData record. The shared fields keyStore and certificate are reset
 * by clear and replaced by each load or lookup.
 */
package c;

import crypto.DataSource;
import crypto2.AbstractCertStore;
import crypto2.Base64Utils;
import crypto2.ByteBuilder;
import crypto2.CertificateUtils;
import crypto2.ClientSession;
import crypto2.DateTime;
import crypto2.Defaults;
import crypto2.EntryData;
import crypto2.KeyStoreBackend;
import crypto2.NamedData;
import crypto2.ProtocolException;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

public class SoftwareStore extends AbstractCertStore implements KeyStoreBackend {

	public byte[] data;
	public KeyStore keyStore;
	public String password;
	public X509Certificate certificate;

	public SoftwareStore() {
		super();
		this.keyStore = null;
		this.certificate = null;
		this.password = "";
		this.data = Defaults.EMPTY;
		new Vector<>();
	}

	// Looks up a certificate by issuer and serial, by subject text or by its encoded bytes.
	public X509Certificate findCertificate(String issuer, String serial, String subjectName,
			byte[] encoded) {
		X509Certificate found = null;
		if (keyStore == null) {
			// With no KeyStore loaded, only the single held certificate can match: its subject DN
			// name must equal subjectName exactly, and issuer, serial and encoded must all be
			// empty.
			if (certificate != null
					&& certificate.getSubjectDN().getName().equals(subjectName)
					&& issuer.length() == 0 && serial.length() == 0
					&& encoded.length == 0)
				found = certificate;
			return found;
		}
		// A scan needs at least one criterion: both issuer and serial non-empty, a non-empty
		// subject, or non-empty encoded bytes; with none of these the method returns null.
		if (issuer != null && issuer.length() != 0 && serial != null && serial.length() != 0
				|| subjectName != null && subjectName.length() != 0 || encoded != null
				&& encoded.length != 0) {
			if (subjectName != null)
				subjectName = CertificateUtils.normalizeEntries(subjectName).toLowerCase();
			try {
				Enumeration enumeration = keyStore.aliases();
				while (enumeration.hasMoreElements()) {
					Object obj = enumeration.nextElement();
					SoftwareStore owner;
					String alias;
					if (Integer.parseInt("0") != 0) {
						owner = null;
						alias = null;
					} else {
						alias = (String) obj;
						owner = this;
					}
					// Only key entries and trusted-certificate entries are considered; entries
					// that are not X509 certificates are skipped below.
					if (!owner.keyStore.isKeyEntry(alias)
							&& !keyStore.isCertificateEntry(alias))
						continue;
					Certificate entry = keyStore.getCertificate(alias);
					if (entry == null || !(entry instanceof X509Certificate))
						continue;
					X509Certificate candidate = (X509Certificate) entry;
					// The issuer and serial pair takes priority over the subject. The serial must
					// be given as BigInteger.toString(16) text, so serial 255 must be passed as
					// "ff".
					if (issuer != null && issuer.length() > 0 && serial != null
							&& serial.length() > 0) {
						if (issuer.equals(candidate.getIssuerDN().toString())
								&& serial.equals(candidate.getSerialNumber()
										.toString(16)))
							return candidate;
					} else if (subjectName != null && subjectName.length() > 0) {
						if (subjectName.equals(""))
							return candidate;
						Principal principal = candidate.getSubjectDN();
						String subjectText;
						if (Integer.parseInt("0") != 0)
							subjectText = null;
						else
							subjectText = CertificateUtils
									.normalizeEntries(principal.toString())
									.toLowerCase();
						if (subjectText.indexOf(subjectName) >= 0)
							return candidate;
					}
					// The encoded bytes are checked for every candidate that has not already
					// matched, first through Base64Utils.equalsEncoded and then through a raw
					// content comparison.
					if (Base64Utils.equalsEncoded(candidate.getEncoded(), encoded))
						return candidate;
					if (ByteBuilder.contentEquals(candidate.getEncoded(), encoded))
						return candidate;
				}
			} catch (Exception exception) {
				// Any failure during the scan, including one from getEncoded, becomes
				// ProtocolException 272. Trace: step is 2, so the prefix is decoded; nextGuard is
				// "0", so the prefix and then the describe text are appended; step3 is 4, so the
				// message is built.
				StringBuilder builder = new StringBuilder();
				String guard = "0";
				int step;
				String prefix;
				int low;
				int high;
				if (Integer.parseInt("0") != 0) {
					step = 11;
					prefix = null;
					low = 0;
					high = 0;
				} else {
					prefix = "";
					low = 106;
					high = 75;
					step = 2;
					guard = "0";
				}
				int step2;
				String nextGuard;
				if (step != 0) {
					prefix = app.StringDecoder.decodeString(prefix, high + low);
					step2 = 0;
					nextGuard = "0";
				} else {
					step += 8;
					step2 = step;
					nextGuard = guard;
				}
				int step3;
				if (Integer.parseInt(nextGuard) != 0) {
					step3 = step2 + 14;
				} else {
					builder = builder.append(prefix);
					prefix = ProtocolException.describe(exception);
					step3 = step2 + 4;
				}
				String message;
				if (step3 != 0)
					message = builder.append(prefix).toString();
				else
					message = null;
				throw new ProtocolException(272, message);
			}
			// A scan that finishes without a match throws code 272 instead of returning null, so
			// callers get null only when no criterion was given.
			throw new ProtocolException(272,
					app.StringDecoder.decodeString("", 30));
		} else {
			return null;
		}
	}

	@Override
	public void setEntry(int type, byte[] source, String pin) {
		// Types 6 and above are handled entirely by the superclass, and the current KeyStore and
		// certificate are left as they are.
		if (type >= 6) {
			super.setEntry(type, source, pin);
			return;
		}
		// Earlier state is dropped before loading. keyStore is assigned before load runs, so after
		// a failed load it refers to the new store that was never loaded.
		clear();
		// Types below 2, including negative ones, are rejected with code 702. Trace: step 12
		// decodes the prefix; the type number is appended after it; step2 is 7, so base and offset
		// are both 101 and the suffix is decoded with 202; step3 is 11, so the message is built.
		if (type < 2) {
			StringBuilder builder = new StringBuilder();
			String guard = "0";
			int step;
			int code;
			if (Integer.parseInt("0") != 0) {
				step = 5;
				code = 1;
			} else {
				code = 231;
				step = 12;
				guard = "0";
			}
			String prefix;
			String nextGuard;
			if (step != 0) {
				prefix = app.StringDecoder.decodeString(code, "");
				step = 0;
				nextGuard = "0";
			} else {
				step += 11;
				prefix = null;
				nextGuard = guard;
			}
			int step2;
			if (Integer.parseInt(nextGuard) != 0) {
				step2 = step + 8;
			} else {
				builder = builder.append(prefix).append(type);
				step2 = step + 7;
				nextGuard = "0";
			}
			int base;
			int step3;
			int offset;
			if (step2 != 0) {
				base = 101;
				step3 = 0;
				nextGuard = "0";
				offset = base;
			} else {
				step3 = step2 + 4;
				base = 0;
				offset = 0;
			}
			String suffix;
			if (Integer.parseInt(nextGuard) != 0) {
				int skipped = step3 + 5;
				suffix = null;
				step3 = skipped;
			} else {
				suffix = app.StringDecoder.decodeString(base + offset, "");
				step3 += 11;
			}
			String message;
			if (step3 != 0)
				message = builder.append(suffix).toString();
			else
				message = null;
			throw new ProtocolException(702, message);
		}
		InputStream inputstream = null;
		// Types 2 and 4 treat source as a file path after trailing NULs are trimmed. Types 3 and 5
		// treat it as the store bytes themselves.
		switch (type) {
		case 2:
		case 4:
			try {
				inputstream = new FileInputStream(Base64Utils
						.newStringTrimNul(source));
				break;
			} catch (Exception exception) {
				StringBuilder builder = new StringBuilder();
				String guard = "0";
				int step;
				int code;
				if (Integer.parseInt("0") != 0) {
					step = 6;
					code = 1;
				} else {
					code = 39;
					step = 5;
					guard = "0";
				}
				String text;
				String nextGuard;
				if (step != 0) {
					text = app.StringDecoder.decodeString(code, "");
					step = 0;
					nextGuard = "0";
				} else {
					step += 6;
					text = null;
					nextGuard = guard;
				}
				int step2;
				if (Integer.parseInt(nextGuard) != 0) {
					step2 = step + 5;
				} else {
					builder = builder.append(text);
					text = ProtocolException.describe(exception);
					step2 = step + 14;
				}
				String message;
				if (step2 != 0)
					message = builder.append(text).toString();
				else
					message = null;
				throw new ProtocolException(271, message);
			}
		case 3:
		case 5:
			// Base64 text is decoded here, and source is reassigned, so the data field later holds
			// the decoded bytes rather than the caller's text.
			if (Base64Utils.isBase64Ascii(source))
				source = Base64Utils.transformRange(1, source, 0, source.length);
			inputstream = new ByteArrayInputStream(source);
			break;
		default:
			break;
		}
		try {
			KeyStore store;
			if (Integer.parseInt("0") != 0)
				store = null;
			else
				store = CertificateUtils.openKeyStore(type, provider);
			keyStore = store;
			char[] chars = null;
			// Types 2 and 3 need a PIN. Types 4 and 5 load with a null password when none is
			// given. The throw for a missing PIN is caught by the handler below and wrapped again
			// as code 271.
			if (pin != null && pin.length() > 0) {
				chars = pin.toCharArray();
			} else if (type == 2 || type == 3) {
				throw new ProtocolException(271,
						app.StringDecoder.decodeString(-23, ""));
			}
			keyStore.load(inputstream, chars);
		} catch (Exception exception) {
			StringBuilder builder = new StringBuilder();
			String guard = "0";
			int step;
			int code;
			if (Integer.parseInt("0") != 0) {
				step = 11;
				code = 1;
			} else {
				code = 80;
				step = 10;
				guard = "0";
			}
			String text;
			String nextGuard;
			if (step != 0) {
				text = app.StringDecoder.decodeString(code, "");
				step = 0;
				nextGuard = "0";
			} else {
				step += 12;
				text = null;
				nextGuard = guard;
			}
			int step2;
			if (Integer.parseInt(nextGuard) != 0) {
				step2 = step + 6;
			} else {
				builder = builder.append(text);
				text = ProtocolException.describe(exception);
				step2 = step + 10;
			}
			String message;
			if (step2 != 0)
				message = builder.append(text).toString();
			else
				message = null;
			throw new ProtocolException(271, message);
		} finally {
			if (inputstream != null)
				try {
					inputstream.close();
				} catch (IOException ioexception) {
				}
		}
		// These fields are recorded only after a successful load. step is 6, so both label and
		// password receive the PIN.
		int step;
		if (Integer.parseInt("0") != 0) {
			step = 15;
		} else {
			storeType = type;
			data = source;
			step = 6;
		}
		if (step != 0)
			label = pin;
		password = pin;
	}

	@Override
	public Certificate[] getCertificateChain(String alias) {
		if (storeType >= 6)
			return super.getCertificateChain(alias);
		try {
			// If keyStore is null, the resulting exception is caught and null is returned, as it
			// is for any other failure.
			return keyStore.getCertificateChain(alias);
		} catch (Exception exception) {
			return null;
		}
	}

	@Override
	public DataSource[] listEntries(String alias) {
		if (storeType >= 6)
			return super.listEntries(alias);
		Vector<DataSource> entries = new Vector<>();
		Certificate[] chain = getCertificateChain(alias);
		if (chain == null)
			return new DataSource[0];
		// Builds one DataSource per X509 certificate in the chain, in the order KeyStore returns
		// them. Each shares the store type, source bytes and label, and they differ only by
		// subject DN name.
		for (int i = 0; i < chain.length; i++)
			if (chain[i] instanceof X509Certificate)
				entries.add(new DataSource(
						storeType,
						data,
						label,
						((X509Certificate) chain[i])
								.getSubjectDN().getName(),
						Defaults.EMPTY));

		return entries.toArray(new DataSource[0]);
	}

	@Override
	public X509Certificate getCertificate() {
		// The certificate is parsed lazily from certBytes, which getEntry sets, and only when no
		// certificate is held yet.
		if (certificate == null && certBytes != null && certBytes.length > 0)
			certificate = CertificateUtils.parseCertificate(certBytes);
		return certificate;
	}

	@Override
	public void setCertificate(X509Certificate x509certificate) {
		certificate = x509certificate;
	}

	@Override
	public int size() {
		if (storeType >= 6)
			return super.size();
		// For types below 6 the count is -1 while a certificate is held and 0 otherwise; the
		// entries in the KeyStore are not counted.
		if (certificate != null)
			return -1;
		return 0;
	}

	@Override
	public EntryData getEntry(String subjectName, byte[] encoded) {
		// The subject and a copy of the encoded bytes are stored in the inherited fields before
		// any delegation, so the superclass and a later getCertificate call can both use them.
		this.subject = subjectName;
		AbstractCertStore owner;
		byte[] copied;
		if (Integer.parseInt("0") != 0) {
			owner = null;
			copied = null;
		} else {
			copied = Base64Utils.copyBytes(encoded);
			owner = this;
		}
		owner.certBytes = copied;
		if (storeType >= 6)
			return super.getEntry(subjectName, encoded);
		String issuer;
		String serial;
		if (Integer.parseInt("0") != 0) {
			issuer = null;
			serial = null;
		} else {
			issuer = "";
			serial = "";
		}
		// The lookup uses only the subject and the encoded bytes, because issuer and serial are
		// passed as empty strings.
		X509Certificate found = findCertificate(issuer, serial, subjectName, encoded);
		certificate = found;
		EntryData info = new EntryData();
		if (found != null) {
			// If encoding fails, der stays empty and the later text values are computed from an
			// empty array.
			byte[] der = Defaults.EMPTY;
			try {
				der = found.getEncoded();
			} catch (Exception exception) {
			}
			info.setRaw(der);
			String guard = "0";
			int step;
			if (Integer.parseInt("0") != 0) {
				step = 13;
			} else {
				CertificateUtils.transformToText(
						app.StringDecoder.decodeString("", 1029), der);
				step = 14;
				guard = "0";
			}
			int step2;
			String nextGuard;
			// Each flag chain takes its filling branch: step 14 fills the first fingerprint, step3
			// becomes 11 and then 13 as the second fingerprint and both validity dates are filled,
			// and a new extensions vector is then created.
			if (step != 0) {
				info.sha1Fingerprint = CertificateUtils.transformToText(
						app.StringDecoder.decodeString("", 201), der);
				step2 = 0;
				nextGuard = "0";
			} else {
				step += 7;
				step2 = step;
				nextGuard = guard;
			}
			int step3;
			if (Integer.parseInt(nextGuard) != 0) {
				step3 = step2 + 9;
			} else {
				info.md5Fingerprint = CertificateUtils.transformToText(
						app.StringDecoder.decodeString("", 6), der);
				step3 = step2 + 11;
				nextGuard = "0";
			}
			if (step3 != 0) {
				info.notBefore = DateTime.formatDate(found.getNotBefore(),
						app.StringDecoder.decodeString("", 3));
				step3 = 0;
				nextGuard = "0";
			} else {
				step3 += 14;
			}
			if (Integer.parseInt(nextGuard) != 0) {
				step3 += 4;
			} else {
				info.notAfter = DateTime.formatDate(found.getNotAfter(),
						app.StringDecoder.decodeString("", 3));
				step3 += 13;
				nextGuard = "0";
			}
			Vector<NamedData> extensions;
			if (step3 != 0) {
				extensions = new Vector<>();
				nextGuard = "0";
			} else {
				extensions = null;
			}
			Set<String> criticalOids;
			if (Integer.parseInt(nextGuard) != 0) {
				Set<String> none = null;
				extensions = null;
				criticalOids = none;
			} else {
				criticalOids = found.getCriticalExtensionOIDs();
			}
			// Critical extensions are added first and flagged true, then non-critical ones flagged
			// false. Each value is the DER-encoded octet string returned by getExtensionValue.
			if (criticalOids != null)
				for (String oid : criticalOids)
					extensions.add(new NamedData(oid, found.getExtensionValue(oid), true));
			Set<String> nonCriticalOids;
			if ((nonCriticalOids = found.getNonCriticalExtensionOIDs()) != null)
				for (String oid : nonCriticalOids)
					extensions.add(new NamedData(oid, found.getExtensionValue(oid), false));
			info.attributes = extensions;
			info.issuer = found.getIssuerDN().toString();
			// a blank name format gives the principal's default (RFC 2253) form
			String issuerFormat = app.StringDecoder.decodeString("", 23);
			info.alternateIssuer = issuerFormat.length() == 0 ? found.getIssuerX500Principal().getName()
					: found.getIssuerX500Principal().getName(issuerFormat);
			try {
				// The alias defaults to the one KeyStore reports for the certificate. When the
				// store's provider name equals a decoded name, it is replaced by the store's first
				// alias. Any exception here leaves the alias as far as it had been set.
				if (keyStore != null) {
					info.alias = keyStore.getCertificateAlias(found);
					if (keyStore.getProvider() != null) {
						String providerName = "";
						int step4;
						if (Integer.parseInt("0") != 0) {
							step4 = 9;
						} else {
							providerName = app.StringDecoder.decodeString(providerName, 36);
							step4 = 8;
						}
						KeyStore store;
						if (step4 != 0)
							store = keyStore;
						else
							store = null;
						Enumeration<String> aliases;
						if (providerName.equals(store.getProvider().getName())
								&& (aliases = keyStore.aliases()).hasMoreElements())
							info.alias = aliases.nextElement();
					}
				}
			} catch (Exception exception) {
			}
			PublicKey publicKey;
			if ((publicKey = found.getPublicKey()) != null)
				publicKey.getEncoded();
			String algorithm;
			if (publicKey == null)
				algorithm = "";
			else
				algorithm = publicKey.getAlgorithm();
			info.keyAlgorithm = algorithm;
			PublicKey keyForLength;
			if ((keyForLength = found.getPublicKey()) instanceof RSAPublicKey)
				((RSAPublicKey) keyForLength).getModulus().bitLength();
			else if (keyForLength instanceof DSAPublicKey)
				((DSAPublicKey) keyForLength).getY().bitLength();
			// A negative serial is reread as unsigned from its two's-complement bytes. For
			// example, serial -1 has bytes {0xFF}, which reads as 255 and gives "ff".
			if (found.getSerialNumber().signum() < 0)
				info.serial = new BigInteger(1, found.getSerialNumber()
						.toByteArray()).toString(16);
			else
				info.serial = found.getSerialNumber().toString(16);
			info.sigAlgName = found.getSigAlgName();
			int step5;
			if (Integer.parseInt("0") != 0) {
				step5 = 15;
			} else {
				info.description = found.getSubjectDN().toString();
				step5 = 6;
			}
			// A blank decoded format uses the principal's default form, as for the issuer above.
			String subjectFormat = app.StringDecoder.decodeString("", -63);
			if (step5 != 0)
				info.alternateDescription = subjectFormat.length() == 0 ? found.getSubjectX500Principal().getName()
						: found.getSubjectX500Principal().getName(subjectFormat);
			Integer.toString(found.getVersion());
		}
		return info;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		if (storeType >= 6)
			return super.getPrivateKey(alias);
		// A null or empty alias, or an alias that is not a key entry, gives null. The password
		// recorded by setEntry is used, or an empty char array when there is none.
		if (alias == null)
			return null;
		try {
			if (alias.length() <= 0)
				return null;
			if (!keyStore.isKeyEntry(alias))
				return null;
			char[] chars = new char[0];
			if (password != null && password.length() > 0)
				chars = password.toCharArray();
			return (PrivateKey) keyStore.getKey(alias, chars);
		} catch (UnrecoverableKeyException unrecoverablekeyexception) {
			// A key that cannot be recovered is reported as code 289 only for types 4 and 5; other
			// types return null, as they do for any other exception.
			if (storeType != 4 && storeType != 5)
				return null;
			throw new ProtocolException(289,
					app.StringDecoder.decodeString(3, "")
							+ unrecoverablekeyexception.getMessage());
		} catch (Exception exception) {
			return null;
		}
	}

	@Override
	public PublicKey getPublicKey(String alias, byte[] encoded) {
		// For types below 6, alias and encoded are ignored, and the key comes from the certificate
		// last set by getEntry or setCertificate.
		if (storeType < 6)
			if (certificate != null)
				return certificate.getPublicKey();
			else
				return null;
		return super.getPublicKey(alias, encoded);
	}

	@Override
	public String getAliasFor(String alias) {
		if (storeType < 6)
			try {
				// The alias is mapped to its certificate and then back, which gives the alias
				// KeyStore reports for that certificate; errors give null.
				if (keyStore == null)
					return null;
				else
					return keyStore.getCertificateAlias(keyStore
							.getCertificate(alias));
			} catch (Exception exception) {
				return null;
			}
		return super.getAliasFor(alias);
	}

	@Override
	public boolean containsAlias(String alias) {
		if (storeType < 6)
			try {
				// Only key entries count, so an alias that holds only a certificate gives false.
				return keyStore.isKeyEntry(alias);
			} catch (Exception exception) {
			}
		else
			return super.containsAlias(alias);
		return false;
	}

	@Override
	public String decryptString(String subjectName, byte[] encoded) {
		String result;
		if (storeType >= 6) {
			result = super.decryptString(subjectName, encoded);
		} else {
			// For types below 6, nothing is decrypted. The matched certificate's encoded public
			// key, or empty bytes when there is no match, is wrapped with a decoded label and
			// returned as text by isAsciiString.
			String issuer = "";
			int step;
			String serial;
			if (Integer.parseInt("0") != 0) {
				step = 13;
				serial = null;
			} else {
				serial = "";
				step = 10;
			}
			X509Certificate found;
			if (step != 0)
				found = findCertificate(issuer, serial, subjectName, encoded);
			else
				found = null;
			byte[] keyBytes = Defaults.EMPTY;
			PublicKey publickey = null;
			if (found != null)
				publickey = found.getPublicKey();
			if (publickey != null)
				keyBytes = publickey.getEncoded();
			byte[] wrapped = Base64Utils.encodeWrapped(
					keyBytes,
					app.StringDecoder.decodeString(363, ""));
			result = Base64Utils.isAsciiString(wrapped);
		}
		return result;
	}

	@Override
	public void initialize(ClientSession clientsession) throws Exception {
		if (storeType >= 6) {
			super.initialize(clientsession);
			return;
		}
		Enumeration enumeration;
		// Without a KeyStore, the only element to enumerate is the held certificate, if any.
		if (keyStore != null) {
			enumeration = keyStore.aliases();
		} else {
			Vector<X509Certificate> vector = new Vector<>();
			if (certificate != null)
				vector.addElement(certificate);
			enumeration = vector.elements();
		}
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			SoftwareStore owner;
			String alias;
			if (Integer.parseInt("0") != 0) {
				owner = null;
				alias = null;
			} else {
				// A non-String element gives a null alias. When no KeyStore is loaded, the element
				// itself is used as the certificate.
				alias = obj instanceof String ? (String) obj : null;
				owner = this;
			}
			KeyStore store;
			Certificate entry;
			if ((store = owner.keyStore) != null)
				entry = store.getCertificate(alias);
			else
				entry = (Certificate) obj;
			if (!(entry instanceof X509Certificate))
				continue;
			DataSource datasource = new DataSource(
					storeType,
					data,
					label,
					((X509Certificate) entry)
							.getSubjectDN()
							.getName(),
					Defaults.EMPTY);
			byte[] body = datasource.getBody();
			String issuer = datasource.getIssuer();
			String description = datasource.getDescription();
			EntryData info;
			String serial;
			// A DataSource without info contributes an empty serial to the record.
			if ((info = datasource.info) == null)
				serial = "";
			else
				serial = info.serial;
			clientsession.addRecord(body, issuer, description, serial,
					datasource.hasKey());
		}
	}

	/**
	 * Only keyStore and certificate are reset, because the check is on a parsed zero. storeType,
	 * data, label and password keep their values.
	 */
	public void clear() {
		KeyStore store = null;
		if (Integer.parseInt("0") == 0)
			keyStore = store;
		certificate = null;
	}

	@Override
	public void clearIfFlagged(boolean flag) {
		if (flag)
			clear();
	}
}
