/*
 * Loads certificates from bytes or a file, reorders them into an issuer chain, and answers lookups
 * by name or encoding. setEntry first gets raw bytes: from a file when the format is 11, otherwise
 * from the value. If the bytes are wrapped in begin and end markers, or embed marked base64 text,
 * it takes out and converts the body. Every certificate found is then appended to parts, and
 * findAdjacent links parts into one chain. getEntry reads parts, so it gives results only after
 * setEntry has filled it.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;
import java.io.File;
import java.util.Vector;

public class MultipartParser extends AbstractCertStore
	implements KeyStoreBackend {

	//loads the specified certificate.
	@Override
	public void setEntry(int formatAsInt, byte [] value, String name) {
		byte [] raw = value;
		// Format 11 means value holds a file path; the bytes are NUL-trimmed before they are used
		// as a path.
		if (formatAsInt == 11) {  ///file,

			final String path = Base64Utils.newStringTrimNul(value);
			File f = new File(path);
			// A missing file and an unreadable file raise different codes, 0x12f and 0x131, and
			// both messages end with the file name.
			if (!f.exists()) {
				throw new ProtocolException(0x12f,  Codec.appendDecodedIntString(3, "", new StringBuilder().append(StringDecoder.decodeAt(114, "")).append(f.getName())));
			}
			try {
				raw = CertificateUtils.readFile(path);  //supposes that data is binary.
			}
			catch (Exception e) {
				throw new ProtocolException(0x131, Codec.appendDecodedIntString(1457, "", new StringBuilder().append(StringDecoder.decodeAt(63, "")).append(f.getName())));
			}
		}
		final String beginMark = StringDecoder.decodeAt(783, "");
		byte [] beginMarkBin = Base64Utils.getBytesEncoded(beginMark);
		final String endMark = StringDecoder.decodeAt(6, "");
		byte [] endMarkBin = Base64Utils.getBytesEncoded(endMark);
		//true if raw starts with the begin mark; an empty mark matches nothing.
		boolean hasBeginMark = false;
		// Checks the length first so that comparing the mark prefix can't index past raw.
		if (raw != null && beginMarkBin.length > 0 && raw.length >= beginMarkBin.length) {
			hasBeginMark = true;
			for (int i = 0; i < beginMarkBin.length; i++) {
				if (beginMarkBin[i] != raw[i]) {
					hasBeginMark = false;
					break;
				}
			}
		}
		if (hasBeginMark) {
			// p1 skips the CR and LF bytes that follow the begin mark. For example, mark +
			// "\r\nABC\r\n" + end mark sets p1 at 'A'.
			int p1 = beginMarkBin.length;
			while (p1 < raw.length && (raw[p1] == '\r' || raw[p1] == '\n')) {
				p1++;
			}

			int p = raw.length - 1;
			int e = -1;
			//searches the end mark backwards from the end of the data.
			if ((e = p - (endMarkBin.length - 1)) >= 0) {
				byte mark0 = endMarkBin[0];
				while (e > -1) {
					if (raw[e] == mark0) {
						int j = 1;
						while (j < endMarkBin.length && raw[e + j] == endMarkBin[j]) {
							j++;
						}
						if (j >= endMarkBin.length) {
							break;
						}
					}
					e--;
				}
			}
			if (e < 0) {
				throw new ProtocolException(0,  StringDecoder.decodeAt(-8, ""));
			}

			// Trims the CR and LF bytes before the end mark; in the example p stops at 'C', so the
			// slice length is p - p1 + 1 = 3.
			p = e - 1;
			while (p >= 0 && (raw[p] == '\r' || raw[p] == '\n')) {
				p--;
			}
			raw = Base64Utils.sliceBytes(raw, p1, p - p1 + 1);
			raw = Base64Utils.convertBytes(raw);
		} else if (Base64Utils.isAsciiEquivalent(raw)) {
			String text = Base64Utils.newStringTrimNul(raw);
			int p = 0;
			int e = -1;
			// Text input is searched for an opening marker and a closing marker after it; without
			// both, raw stays unchanged.
			if ((p = text.indexOf( StringDecoder.decodeAt(405, ""))) >= 0 && (e = text.indexOf( StringDecoder.decodeAt(15, ""), p)) > p) {

				int p1 = p +( StringDecoder.decodeAt(1155, "").length());
				String text1 = text.substring(p1, e);
				// Line breaks, tabs and spaces are removed so that only the encoded characters
				// reach the converter.
				text1 = text1.replace("\r", "");
				text1 = text1.replace("\n", "");
				text1 = text1.replace("\t", "");
				text1 = text1.replace(" ", "");
				// If the conversion fails, the exception is dropped and raw keeps the original
				// text bytes.
				try {
					raw = Base64Utils.convertStringBytes(text1);
				}
				catch (Exception e1) {
				}
			}
		}
		// Whatever bytes remain are decoded; the element after the content must be a SectionCodec,
		// or the call fails with 0x10f.
		BodyEncoder e = new BodyEncoder();
		e.decode(raw);
		TlvElement header = e.content.next;
		if (header instanceof SectionCodec) {
			SectionCodec h = (SectionCodec)header;
			for (int i = 0; i < h.padding.childCount(); i++) {
				CertNode certNode = new CertNode();
				certNode.cert = (CertHolder2)h.padding.getChild(i);
				certNode.name = nameOf(certNode.cert);
				// Nodes are appended to parts, so entries from earlier calls stay and are
				// reordered together with the new ones.
				this.parts.add(certNode);
			}
			// Builds the chain from the first part. Example: with parts [B, A, C], where B's
			// subject key equals A's name and C's subject key equals B's name, the result is [A,
			// B, C].
			if (this.parts.size() > 1) {
				Vector ordered = new Vector();
				CertNode prevCertNode = (CertNode)this.parts.get(0);
				ordered.add(prevCertNode);
				this.parts.removeElementAt(0);

				CertNode previous = prevCertNode;
				while ((previous = this.findAdjacent(previous, this.parts, true)) != null) {
					ordered.insertElementAt(previous, 0);
				}
				CertNode next = (CertNode)ordered.get(ordered.size() - 1);
				while ((next = this.findAdjacent(next, this.parts, false)) != null) {
					ordered.add(next);
				}
				// parts is replaced by the chain alone, so nodes that link to neither end are
				// dropped.
				this.parts.clear();
				for (int i = 0; i < ordered.size(); i++) {
					this.parts.add(ordered.get(i));
				}
			}
		} else {
			throw new ProtocolException(0x10f, StringDecoder.decodeAt(5, ""));
		}
	}

	//finds and removes the node adjacent to the given one in the chain; previous selects the direction.
	public final CertNode findAdjacent(CertNode node, Vector remaining, boolean previous) {
		// The first match in remaining order wins, and the match is removed from remaining so it
		// can't be linked twice.
		CertHolder2 cert = node.cert;
		String subject =  nameOf(cert);
		String key = this.subjectKeyOf(node.cert);
		// Looking backward means finding the node whose name equals this node's subject key.
		if (previous) {
			for (int i = 0; i < remaining.size(); i++) {
				CertNode certNode = (CertNode)remaining.get(i);
				CertHolder2 currentCert = certNode.cert;
				String  nm =  nameOf(currentCert);
				if (key.equals(nm)) {
					remaining.removeElementAt(i);
					return certNode;
				}
			}
		}
		else {
			// Looking forward means finding the node whose subject key equals this node's name.
			for (int i = 0; i < remaining.size(); i++) {
				CertNode certNode = (CertNode)remaining.get(i);
				String k0 = this.subjectKeyOf(certNode.cert);
				if (subject.equals(k0)) {
					remaining.removeElementAt(i);
					return certNode;
				}
			}
		}
		return null;
	}

	@Override
	public EntryData getEntry(String name, byte [] raw) {
		CertNode certNode = null;

		// Each part is checked in turn. A part is taken whenever name is empty or equals its name,
		// case-insensitively or after normalizing, so later exact matches replace earlier ones. A
		// substring match counts only while nothing is chosen yet. With an empty name every part
		// is taken, so the last part wins.
		for (int i = 0; i < this.parts.size(); i++) {
			CertNode cn = (CertNode)this.parts.get(i);
			CertHolder2 cert = cn.cert;
			String nm0 =  nameOf(cert);

			if (!name.equals("") && !Base64Utils.equalsIgnoreCaseStr(nm0, name) && !CertificateUtils.normalizeEntries(nm0).equalsIgnoreCase(CertificateUtils.normalizeEntries(name))){
				if (certNode == null) {
					if (nm0.toLowerCase().indexOf(name.toLowerCase()) > -1) {
						certNode = cn;
					} else {
						String n = CertificateUtils.normalizeEntries(nm0).toLowerCase();
						if (n.indexOf(CertificateUtils.normalizeEntries(name.toLowerCase())) > -1) {
							certNode = cn;
						}
					}
				}
			} else {
				certNode = cn;
			}
			// A part whose encoding equals raw replaces any earlier choice.
			if (Base64Utils.arraysEqual(raw, encodedOf(cn.cert))) {
				certNode = cn;
			}
		}

		EntryData data = new EntryData();
		byte [] enc;
		// The chosen node fills every EntryData field; lastName and lastRaw keep the last result
		// for later reads.
		if (certNode != null) {
			this.lastName = nameOf(certNode.cert);
			enc = encodedOf(certNode.cert);
			data.setRaw(enc);
			data.issuer = issuerOf(certNode.cert);
			data.serial = serialOf(certNode.cert);
			data.notBefore = notBeforeOf(certNode.cert);
			data.authority = subjectKeyOf(certNode.cert);
			data.alternateIssuer = CertificateUtils.format(certNode.cert.zeroNode.first.keyTag.data, true);
			data.alias = certNode.name;
			data.sigAlgName = signatureOf(certNode.cert);
			CertificateUtils.toDigestName(certNode.cert.zeroNode.first.ciphersTag);
			data.keyAlgorithm = keyOf(certNode.cert);
			data.attributes = propertiesOf(certNode.cert);
			data.description = this.lastName;
			data.alternateDescription = CertificateUtils.format(certNode.cert.zeroNode.first.extensionsTag.data, true);
			CertificateUtils.transformToText( StringDecoder.decode("", 9), enc);
			data.sha1Fingerprint = CertificateUtils.transformToText( StringDecoder.decode("", -1), enc);
			data.md5Fingerprint = CertificateUtils.transformToText( StringDecoder.decode("", 45), enc);
		} else {
			// If no part matched, the lookup fails with 0x110 and nothing is marked as used.
			throw new ProtocolException(0x110, StringDecoder.decode("", 141));
		}
		markUsed(certNode.cert);
		data.primary = certNode.extra;
		this.lastRaw = data.raw;
		return data;
	}
};
