package crypto;

import app.StringDecoder;
import app.codec.util.Codec;
import c.SoftwareStore;
import crypto2.AbstractCertStore;
import crypto2.AttributeBase;
import crypto2.Base64Utils;
import crypto2.BerStream;
import crypto2.ByteArrayMessage;
import crypto2.BytesField;
import crypto2.CertConfig;
import crypto2.CertificateUtils;
import crypto2.ContainerParser;
import crypto2.ContentDisposition;
import crypto2.DataHolder;
import crypto2.DateTime;
import crypto2.Defaults;
import crypto2.DocumentParser;
import crypto2.EntryData;
import crypto2.HandleConverter;
import crypto2.KeyStoreBackend;
import crypto2.MultipartParser;
import crypto2.NamedData;
import crypto2.PkcsKeyStore;
import crypto2.ProtocolException;
import crypto2.TlvElement;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/** DataSource holds encoded certificate or key data. On initialization the
    data is loaded into a certificate store chosen by its type, and, for most
    types, parsed into a selection. It gives access to the store's entry,
    certificates, keys and attributes. */
public class DataSource extends AttributeBase
{
  /** Body bytes; derived from the raw entry bytes when empty. */
  public byte[] body = Defaults.EMPTY;
  /** Encoded bytes the source was created from. */
  public byte[] encoded = StringDecoder.decodeKeyed("", 45).getBytes();
  /** Password handed to a key store backed store; set from the label. */
  public String alias = "";
  /** Label given to the data source. */
  public String label = "";
  /** Subject used to select the entry in the store and the parser. */
  public String subject = "";
  /** Key type code, computed on first request; -1 until then. */
  public int level = -1;
  /** Format code of the source, selecting the kind of store. */
  public int type = 0;
  public EntryData info = null;
  public Vector attributes = null;
  public KeyStoreBackend store = null;

  public boolean strict;
  public boolean primary;
  public String keyAlias;
  public boolean enabled;

  static
  {
    int[] codes = {};
    String[] names = {StringDecoder.decodeKeyed("", 4), StringDecoder.decodeKeyed("", 4),
                      StringDecoder.decodeKeyed("", 166), StringDecoder.decodeKeyed("", 1701),
                      StringDecoder.decodeKeyed("", 7), StringDecoder.decodeKeyed("", 1643),
                      StringDecoder.decodeKeyed("", 89), StringDecoder.decodeKeyed("", 104)};
  }

  /** Returns the entry table of the store, an empty hashtable if there is no
      store. */
  public Hashtable getStoreTable()
  {
    return store == null ? new Hashtable<> () : ((AbstractCertStore)store).entries;
  }

  /** Raw byte array containing the information used to construct the source. */
  public byte[] getEncoded()
  {
    return encoded;
  }
  /** Returns the label. */
  public String getLabel()
  {
    return label;
  }
  /** Returns the data type. */
  public int getType()
  {
    return type;
  }
  public Certificate[] getCertificates()
  {
    return store == null ? null : store.getCertificateChain(info.alias);
  }

  public ContainerParser parser = null;
  public boolean mutable = false;
  public int mode = 0;

  public DataSource()
  {
    strict = !Defaults.restricted;
    primary = false;
    keyAlias = "";
    enabled = true;
    mutable = true;
    info = new EntryData ();
  }
  public DataSource(int type, byte[] encoded, String label, String subject, byte[] body)
  {
    this ();
    mutable = false;
    if (type == 99)
    {
      // detect the actual format of the data
      try
      {
        ContainerParser selection = new ContainerParser ();
        selection.load (encoded, label);
        type = selection.hasData() ? 3 : selection.current() != null && selection.current().choiceSlot != null ? 12 : type;
        if (selection.hasData() && selection.currentSource().isValid())
          strict = true;
      }
      catch (Exception e) { }
    }

    String optional = "";
    if (! Base64Utils.isEmptyString(optional))
    {
      // optional is a newline separated list of settings
      String args[] = Base64Utils.splitString(optional, "\n", true, false);
      for (int i=0; i<args.length; i++)
      {
        String line = args[i];
        if (line.endsWith("\r"))
          line = line.substring (0, line.length() - 1);
        ContentDisposition header = new ContentDisposition (line);
        if (header.nameEquals(StringDecoder.decode(2623, "")))
          header.getBoolean ();
        else if (header.nameEquals(StringDecoder.decode(2745, "")))
          strict = header.getBoolean ();
	else if (header.nameEquals(StringDecoder.decode(3, "")))
	  mode = header.getInt ();
	else if (header.nameEquals(StringDecoder.decode(3, "")))
	  enabled = header.getBoolean ();
	else if (header.nameEquals(StringDecoder.decode(117, "")))
	  keyAlias = header.value;
	else if (header.nameEquals(StringDecoder.decode(1485, "")))
	  primary = header.getBoolean ();
        else
          throw new ProtocolException (202,
              Codec.appendDecodedIntString(6, "", new StringBuilder().append(StringDecoder.decode(99, "")).append(header.getName())));
      }
    }

    initialize (type, encoded, label, subject, body);

  }
  /** Creates a DataSource from text decoded by Base64Utils. */
  public DataSource(int type, String encodedText, String label, String subject)
  {
    this (type, Base64Utils.getBytesAltEncoded(encodedText), label, subject, Defaults.EMPTY);
  }
  /** Creates a DataSource of type 9 from raw bytes. */
  public DataSource(byte[] encoded)
  {
    this (9, encoded, "", "", Defaults.EMPTY);
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone ();
  }

  /** Returns the sources matched from the values of the parser and, if given,
      of the extra encoded text. Without a parser the store's entries are
      returned. */
  public DataSource[] getChildren (String extra)
  {
    if (parser == null)
      return getStoreChildren ();
    else
    {
      String encoded = "";
      try
      {
        Vector r = new Vector<> ();
        Vector values = parser.collectValues ();
        for (int i=0; i<values.size(); i++)
        {
          byte[] bytes = ((DataHolder)values.get (i)).toBytes ();
          encoded += Base64Utils.newStringEncoded(Base64Utils.encodeWrapped(bytes, StringDecoder.decode(27, "")));
        }
        if (! Base64Utils.isEmptyString(extra))
        {
          // parse the extra text into its own selection
          ContainerParser extraSelection = new ContainerParser ();
          extraSelection.load (Base64Utils.getBytesAltEncoded(extra), "");
          Vector extraValues = extraSelection.collectValues ();
          for (int i=0; i<extraValues.size(); i++)
          {
            byte[] bytes = ((DataHolder)extraValues.get (i)).toBytes ();
            encoded += Base64Utils.newStringEncoded(Base64Utils.encodeWrapped(bytes, StringDecoder.decode(6, "")));
          }
        }
        
        HandleConverter.collectMatches(this, encoded, r);
        return (DataSource[])r.toArray(new DataSource[0]);
      }
      catch (Exception e)
      {
        throw new ProtocolException(274, StringDecoder.decode(5, "") + ProtocolException.describe(e)); 
      }
    }
  }
  /** Returns the store's entries as DataSource array, null if there is no
      store. */
  public DataSource[] getStoreChildren ()
  {
    if (store == null)
      return null;
    try
    {
      return store.listEntries(info.alias); 
    }
    catch (Exception e)
    {
      throw new ProtocolException(274, StringDecoder.decodeKeyed("", 2223) + ProtocolException.describe(e)); 
    }
  }

  /** Returns the body. If empty, it is built from the raw entry bytes: types
      10 and 13 use them as they are, others wrap them. */
  public byte[] getBody()
  {
    if (body == null || body.length == 0)
    {
      // access raw encoding
      byte[] bin = getRawBytes ();
      if (type != 13 && type != 10)
      {
        if (bin.length > 0)
          body = Base64Utils.encodeWrapped(bin, StringDecoder.decode(99, ""));
      }
      else
        body = bin;
    }
    return body;
  }

  /** Returns the unmodified body bytes from the certificate info entry. */
  public byte[] getRawBytes ()
  {
    if (info == null)
      return Defaults.EMPTY;
    else
      return info.raw;
  }

  /** Returns the formatted signature attribute, empty if there is none. */
  public String getSignatureText ()
  {
    byte[] signatureSeq = getAttribute(StringDecoder.decodeKeyed("", -40));
    if (signatureSeq != null && signatureSeq.length > 0)
    {
      return HandleConverter.formatEntries(signatureSeq);
    }
    else
      return "";
  }
  /** Returns the decoded content of the signature bytes attribute. */
  public byte[] getSignatureBytes ()
  {
    byte[] seq = getAttribute(StringDecoder.decode(161, ""));
    if (seq != null && seq.length > 0)
    {
      if (seq.length > 1)
      {
        TlvElement asn = new BytesField ();
        asn.decode (seq);
        return asn.content;
      }
      else
        throw new ProtocolException(StringDecoder.decode(2679, ""));
    }
    else
      return seq;
  }
  
  /** Parses the value and saves the encoded result as an attribute. */
  public void setValue (String value)
  {
    TlvElement asn = HandleConverter.parseEntries(value);
    setAttribute(StringDecoder.decodeKeyed("", 75), asn.toBytes ());
  }

  /** Returns the attribute with the given name, or an empty array if there
      isn't any. */
  public byte[] getAttribute(String name)
  {
    byte[] dv = Defaults.EMPTY;
    if (attributes == null)
      loadAttributes ();
    if (attributes != null)
    {
      for (int i=0; i<attributes.size(); i++)
      {
        NamedData val = (NamedData)attributes.elementAt (i);
        if (name.equals(val.name))
          return val.data;
      }
      return dv;
    }
    return dv;
  }
  
  /** Sets or adds an attribute with a copy of the given value. */
  public void setAttribute(String name, byte[] value)
  {
    if (! mutable)
      throw new ProtocolException(202, StringDecoder.decode(171, "")); 

    if (attributes == null)
      loadAttributes ();
    if (attributes != null)
    {
      for (int i=0; i<attributes.size(); i++)
      {
        NamedData val =
          (NamedData)attributes.elementAt (i);
        if (name.equals(val.name))
        {
          val.data = Base64Utils.copyBytes(value);
          return;
        }
      }
      // not found, add it
      attributes.add 
        (new NamedData(name, Base64Utils.copyBytes(value), false));
    }
  }

  public Vector loadAttributes()
  {
    if (attributes == null && info != null)
      attributes = info.attributes;
    return attributes;
  }

  /** Returns the names read from the nested entries of the name list
      attribute; empty if the attribute is missing. */
  public Vector getEntryNames ()
  {
    Vector al = new Vector<> ();
    byte[] seq = getAttribute(StringDecoder.decodeKeyed("", 3));
    if (seq.length == 0)
      return al;

    BerStream stream = new BerStream (seq);
    stream.parseAll ();
    for (int i=0; i<stream.childCount(); i++)
    {
      BerStream entries = stream.getChild (i);
      for (int j=0; j<entries.childCount(); j++)
      {
        BerStream ident = entries.getChild (j);
        BerStream extra;
        if (ident.tag == 160 && (extra = ident.getChild (0)).tag == 160)
        {
          for (int k=0; k<extra.childCount(); k++)
          {
            al.add (Base64Utils.newStringDefault(extra.getChild (k).readBytesAt (0)));
          }
        }
      }
    }
    return al;
  }

  /** Returns -1 if the certificate isn't valid yet, 1 if it has expired, and 0 if
      it's still active. */
  public int checkValidity()
  {
    Date now = DateTime.parseDate
        (new DateTime().format2(StringDecoder.decodeKeyed("", 25)));
    Date start = DateTime.parseDate (info == null ? "" : info.notBefore);
    Date end = DateTime.parseDate (info == null ? "" : info.notAfter);

    if (now.compareTo (start) < 0)
      return -1;
    else if (now.compareTo (end) > 0)
      return 1;
    else
      return 0;
  }

  /** Returns certificate Issuer name or, without certificate info, the subject. */
  public String getIssuer()
  {
    if (info == null)
      return subject;
    return mode == 1 ? 
      info.alternateIssuer : 
      info.issuer;
  }
  /** Returns a description of the certificate if any. */
  public String getDescription()
  {
    if (info == null)
      return "";
    return mode == 1 ?
      info.alternateDescription :
      info.description;
  }
  /** Returns the text the store keeps for this entry's alias. */
  public String getPassword ()
  {
    return store == null ? "" : store.getAliasFor (info.alias);
  }
  /** Returns if the store contains this entry's alias. */
  public boolean hasKey ()
  {
    return store == null ? false : store.containsAlias (info.alias);
  }
  /** Returns the text the store derives from the subject and body, empty
      without a store. */
  public String getSignatureKeyName ()
  {
    return store == null ? "" : store.decryptString (subject, body);
  } 
  /** Returns the key type code: from the store if it knows one, otherwise
      derived from the subject. */
  public int getKeyType ()
  {
    if (store == null)
      return 0;
    else if (level == -1)
    {
      level = store.size ();
      if (level == -1)
      {
        String op = getSubject ();
        if (op == null || op.length() == 0)
          level = 0;
        else if (op.equals (StringDecoder.decodeKeyed("", 885)))
          level = 1;
        else if (op.equals (StringDecoder.decodeKeyed("", 6)))
          level = 2;
        else if (op.equals (StringDecoder.decodeKeyed("", 3717)))
          level = 3;
        else if (op.equals (StringDecoder.decodeKeyed("", 60)))
          level = 4;
        else
          level = 255;
      }
    }
    return level;
  }
  /** Returns subject attribute. */
  public String getSubject()
  {
    if (info == null)
      return "";
    return info.keyAlgorithm;
  }
  /** Returns the authority of the certificate info. */
  public String getAuthority()
  {
    return info == null ? "" : info.authority;
  }

  /** Returns the key usage value as the low byte of the key usage attribute. */
  public int getKeyUsage ()
  {
    byte[] b = getAttribute(StringDecoder.decode(68, ""));
    if (b != null && b.length != 0)
    {
      TlvElement msg = new ByteArrayMessage ();
      msg.decode (b);
      byte[] enc = msg.content;
      return Base64Utils.unpackIntLe (enc, 0, msg.content.length) & 0xff;
    }
    return 0;
  }
  /** Sets the level attribute to the level encoded in 2 bytes, or removes the
      attribute if the level isn't positive. */
  public void setLevel (int lv)
  {
    if (! mutable)
      throw new ProtocolException(202, StringDecoder.decodeKeyed("", 182)); 

    if (lv > 0)
    {
      TlvElement msg = new ByteArrayMessage ();
      msg.content = Base64Utils.intToBytesLength(lv, 2);
      setAttribute(StringDecoder.decodeKeyed("", -47), msg.toBytes ());
    }
    else
    {
      if (attributes == null)
        loadAttributes ();
      if (attributes != null)
      {
        for (int i=0; i<attributes.size(); i++)
        {
          NamedData val =
            (NamedData)attributes.elementAt (i);
          if (StringDecoder.decodeKeyed("", 5).equals(val.name))
          {
            attributes.removeElementAt (i);
            return;
          }
        }
      }
    }
  }
  /** Returns stored PrivateKey value, null if there is no store. */
  public PrivateKey getPrivateKey ()
  {
    if (store == null)
      return null;

    if (store instanceof SoftwareStore)
      ((SoftwareStore)store).password = alias;

    return store.getPrivateKey(info.alias); 
  }
  /** Returns stored PublicKey value, null if there is no store. */
  public PublicKey getPublicKey ()
  {
    if (store == null)
      return null;
    else
      return store.getPublicKey(subject, body);
  }
  /** Returns stored X.509 certificate value, null if there is no store. */
  public X509Certificate getCertificate ()
  {
    if (store == null)
      return null;
    else
      return store.getCertificate ();
  }
  /** Puts the certificate into the store and takes its entry. */
  public void addCertificate (X509Certificate cert)
  {
    if (store == null)
      store = new SoftwareStore ();
    store.setCertificate (cert);
    Principal subjectDN = cert.getSubjectDN();
    info = store.getEntry (subjectDN.getName(), Defaults.EMPTY); 
  }

  /** Is this certificate marked as a primary certificate? */
  public boolean isPrimary()
  {
    return info != null && info.primary;
  }

  /** Returns the identifier of the value selected by the subject, empty if
      there is none. */
  public String getIdentifier()
  {
    ContainerParser selection = new ContainerParser ();
    selection.load (encoded, label);
    selection.select(subject);
    if (selection.currentValue () != null)
    {
      DataHolder value = selection.currentValue ();
      return CertificateUtils.parseCertificate(value.toBytes ()).getSerialNumber().toString(16);
    }
    return "";
  }

  /** Returns the public name of the value selected by the subject, empty if
      there is none. */
  public String getPublicName()
  {
    ContainerParser selection = new ContainerParser ();
    selection.load (encoded, label);
    selection.select(subject);
    if (selection.currentValue () != null)
    {
      DataHolder value = selection.currentValue ();
      return CertificateUtils.parseCertificate(value.toBytes ()).getSubjectX500Principal().getName();
    }
    return "";
  }

  /** Stores the data, creates the store matching the type and, if enabled and
      the type allows it, parses the data into a selection. */
  public final void initialize (int type, byte[] encoded, String label, String subject, byte[] body)
  {
    this.type = type;
    this.encoded = Base64Utils.copyBytes(encoded);
    this.label = label;
    this.subject = subject;
    this.body = Base64Utils.copyBytes(body);
    alias = label;

    // choose the store for the type
    if (this.type != 11 && this.type != 12)
    {
      if ((strict || !Defaults.restricted) && this.type != 5 && this.type != 4)
      {
        if (this.type >= 6)
        {
          store = new AbstractCertStore ();
          if (this.encoded.length > 0 && 
              this.type != 6 && this.type != 8 &&
              this.type != 13 && this.type != 14 &&
              this.type != 16 && this.type != 18)
            this.body = Base64Utils.copyBytes(this.encoded);
        }
        else
        {
          if (this.type != 3 && this.type != 2)
            throw new ProtocolException(271, StringDecoder.decodeKeyed("", 18));
          store = new PkcsKeyStore (primary);
        }
      }
      else
        store = new SoftwareStore ();
    }
    else
      store = new MultipartParser ();

    store.setEntry(this.type, this.encoded, this.label);

    if (keyAlias != null && keyAlias.length() > 0)
      info = (EntryData) ((AbstractCertStore)store).entries.get(keyAlias);
    else
      info = store.getEntry(subject, body);

    if (enabled && type != 0 && type != 1 
        && type != 4 && type != 5)
    {
      parser = new ContainerParser ();
      parser.load (encoded, label);
      parser.select(subject);
      DocumentParser docParser;
      if (primary && parser.hasData() && (docParser = parser.current().documentParser).current == null && docParser.values.size() > 0)
      {
        CertConfig clsKey = new CertConfig ();
        docParser.current = clsKey;
        CertificateUtils.parseEncoded(docParser.current, (String) docParser.values.get (0));
      }
    }
  }
}
