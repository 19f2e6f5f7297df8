/*
 * Holds one set of connection settings (host, port, mode, kind, credentials and free-form labels)
 * and keeps the derived text field in step with kind, password and secret. The setters for
 * password and secret call refreshText, while setKind and setText clear or replace text directly,
 * so the order of calls decides what text ends up holding. The static helpers first check
 * Defaults.propertyContains and then resolve stored values through StringDecoder. One of them
 * passes host, port and domain to matchesPattern, which tests them against a list of exact and '*'
 * wildcard entries.
 */
package crypto2;

import app.StringDecoder;

public class ConnectionSettings extends AttributeBase
{
  /**
   * Derived from password and secret by refreshText for kind 0, or set directly by setText; it is
   * cleared whenever kind changes.
   */
  public String text = "";
  public String secret = "";
  public int port = 80;
  public String host = "";
  public int mode = 0;
  public String password = "";
  /**
   * Selects the entry in getKindName; values outside 0 to 6 have no name.
   */
  public int kind = 0;
  public String label = "";
  public boolean enabled = false;
  public String region = "";
  public String group = "";
  public String tag = "";
  public boolean active = false;


  /**
   * Returns false when the gating property is absent; otherwise it compares a resolved value
   * against an expected constant. On any failure the flag chooses between returning false and
   * throwing a ProtocolException with code 0 that carries the description of the cause.
   */
  public static boolean isEmulated(boolean throwException) throws ProtocolException
  {
    if (!Defaults.propertyContains(StringDecoder.decode("", 113)))
      return false;

    try
    {
      String first = StringDecoder.decode("", 1653);
      String second = StringDecoder.decode("", 1519);

      return StringDecoder.resolve(first, second).equals("");
    }
    catch (Exception e)
    {
      if (!throwException)
        return false;
      throw new ProtocolException(0, ProtocolException.describe(e));
    }
  }


  /**
   * Uses the same gate and failure handling as isEmulated, but yields the resolved string. It
   * gives the empty string when the property is absent or when resolution fails with the flag off.
   */
  public static String getBuildInfo(boolean throwException) throws ProtocolException
  {
    if (!Defaults.propertyContains(StringDecoder.decode("", 6)))
      return "";

    try
    {
      String uid = StringDecoder.decode("", 6);
      return StringDecoder.resolve(uid, StringDecoder.decode("", 52));
    }
    catch (Exception e)
    {
      if (!throwException)
        return "";
      throw new ProtocolException(0, ProtocolException.describe(e));
    }
  }

  /**
   * Unlike the two checks above, this never throws: a missing property or any exception during
   * resolution or matching gives false. The host is passed as matchesPattern's password argument.
   */
  public static boolean isHostAllowed(String currentHost, int currentPort, String domain)
  {
    if (!Defaults.propertyContains(StringDecoder.decode("", -91)))
      return false;

    try
    {
      String patternSource = StringDecoder.decode("", 3127);
      String patternKey = StringDecoder.decode("", 649);

      return matchesPattern(StringDecoder.resolve(patternSource, patternKey), currentHost, currentPort, domain);
    }
    catch (Exception ex)
    {
      return false;
    }
  }


  /**
   * Checks the normalized domain first, then the port as a decimal string, then the password
   * argument by exact and then wildcard comparison; the first hit returns true. Entries are
   * trimmed and lowercased once, so matching ignores case. A null or blank pattern string, or any
   * exception, gives false.
   */
  public static boolean matchesPattern(String patternString, String password, int ppp, String domain)
  {
    if (patternString == null)
      return false;

    try
    {
      if (patternString.trim().length() == 0)
        return false;

      String[] matchPatterns = patternString.split("");
      for (int i = 0; i < matchPatterns.length; i++)
        matchPatterns[i] = matchPatterns[i].trim().toLowerCase();

      if (matchPatterns.length == 0)
        return false;

      // A null or blank domain skips this step. Otherwise the required suffix is appended when
      // missing, so domain entries must be written with that suffix.
      if ((domain != null) && (domain.trim().length() > 0))
      {
        domain = domain.trim().toLowerCase();
        if (!domain.endsWith(StringDecoder.decode("", 158)))
          domain = new StringBuilder().append(domain).append(StringDecoder.decode("", 6)).toString();

        for (int i = 0; i < matchPatterns.length; i++)
        {
          if (matchPatterns[i].equals(domain))
            return true;
        }
      }

      // Zero or negative ports never match here.
      if (ppp > 0)
      {
        for (int i = 0; i < matchPatterns.length; i++)
        {
          if (matchPatterns[i].equals(ppp + ""))
            return true;
        }
      }

      if ((password != null) && (password.trim().length() > 0))
      {
        password = password.trim().toLowerCase();

        for (int i = 0; i < matchPatterns.length; i++)
        {
          if (matchPatterns[i].toLowerCase().equals(password))
            return true;

          // wildcard match, '*' stands for any run of characters
          if (matchPatterns[i].contains(""))
          {
            boolean isMatch = false;

            String str1 = password;
            String str2 = matchPatterns[i];

            // Walks the candidate and the pattern together. Example: candidate "abcd" with pattern
            // "a*d": the literal "a" matches, leaving "bcd" and "*d"; the star is stripped, "d" is
            // found at index 2 so the candidate becomes "d", and the next pass compares "d" with
            // "d" and matches. Each literal segment is placed at its first occurrence in the
            // candidate.
            while ((str1.length() > 0) && (str2.length() > 0))
            {
              if (str2 != "")
              {
                if (str2.charAt(0) != '*')
                {
                  int starPos = str2.indexOf("");

                  if (starPos < 0)
                  {
                    isMatch = str2.equals(str1);
                    break;
                  }
                  if (!str1.substring(0, starPos).equals(str2.substring(0, starPos)))
                    break;

                  str1 = str1.substring(starPos);
                  str2 = str2.substring(starPos);
                  continue;
                }

                // A pattern made only of stars reduces to empty here and falls through to the
                // match below, so it accepts any non-empty candidate.
                while ((str2.length() > 0) && (str2.charAt(0) == '*'))
                  str2 = str2.substring(1);

                if (str2.length() != 0)
                {
                  int starPos = str2.indexOf("");

                  String csg = null;
                  if (starPos < 0)
                  {
                    csg = str2;
                  }
                  else
                  {
                    csg = str2.substring(0, starPos);
                  }

                  // The candidate is cut at the start of the found segment, not after it, so the
                  // next pass checks that segment again as a literal prefix.
                  starPos = str1.indexOf(csg);
                  if (starPos < 0)
                    break;

                  str1 = str1.substring(starPos);
                  continue;
                }
              }

              isMatch = true;
              break;
            }

            if (isMatch)
              return true;
          }
        }
      }
      return false;
    }
    catch (Exception ex)
    {
      return false;
    }
  }


  /**
   * Unknown kinds fall through the switch and return the empty string.
   */
  public String getKindName()
  {
    String kindName = "";

    switch (kind)
    {
      case 0:
        kindName = StringDecoder.decode(4, "");
        break;

      case 1:
        kindName = StringDecoder.decode(-70, "");
        break;

      case 2:
        kindName = StringDecoder.decode(26, "");
        break;

      case 3:
        kindName = StringDecoder.decode(41, "");
        break;

      case 4:
        kindName = StringDecoder.decode(-41, "");
        break;

      case 5:
        kindName = StringDecoder.decode(2397, "");
        break;

      case 6:
        kindName = StringDecoder.decode(-40, "");
        break;
    }

    return kindName;
  }


  public int getKind()
  {
    return kind;
  }


  public String getText()
  {
    return text;
  }


  public String getSecret()
  {
    return secret;
  }


  public int getPort()
  {
    return port;
  }


  public String getHost()
  {
    return host;
  }


  public int getMode()
  {
    return mode;
  }


  /**
   * With the flag set, a mode of 0 is reported as 3; any nonzero mode is returned as is.
   */
  public int getModeOrDefault(boolean useModeDefault)
  {
    return ((mode == 0) && (useModeDefault)) ? 3 : mode;
  }


  public String getPassword()
  {
    return password;
  }


  /**
   * Changing to a different kind discards text, and changing to kind 3 also discards secret and
   * password. Setting the current kind again keeps everything.
   */
  public void setKind(int kind)
  {
    if (this.kind != kind)
    {
      text = "";

      if (kind == 3)
      {
        secret = "";
        password = "";
      }
    }
    this.kind = kind;
  }


  /**
   * Forces kind to 2, so a later refreshText leaves this text in place unless password or secret
   * is empty.
   */
  public void setText(String text)
  {
    if (text == null)
      text = "";
    this.text = text;
    kind = 2;
  }


  /**
   * Rebuilds text right away, so setting secret before password leaves text empty until both are
   * present.
   */
  public void setSecret(String secret)
  {
    this.secret = Base64Utils.nullToEmpty(secret);
    refreshText();
  }


  public void setPort(int port)
  {
    this.port = port;
  }


  public void setHost(String host)
  {
    if (host == null)
      host = "";
    this.host = host;
  }


  public void setMode(int mode)
  {
    this.mode = mode;
  }


  public void setPassword(String password)
  {
    this.password = Base64Utils.nullToEmpty(password);
    refreshText();
  }


  public void setLabel(String label)
  {
    this.label = label;
  }


  public String getLabel()
  {
    return label;
  }


  public void setRegion(String region)
  {
    this.region = region;
  }


  public String getRegion()
  {
    return region;
  }


  public void setGroup(String group)
  {
    this.group = group;
  }


  public String getGroup()
  {
    return group;
  }


  public void setTag(String tag)
  {
    this.tag = tag;
  }


  public String getTag()
  {
    return tag;
  }


  public void setActive(boolean active)
  {
    this.active = active;
  }


  public boolean isActive()
  {
    return active;
  }


  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }


  /**
   * An empty password or secret clears text for every kind. Only kind 0 builds a new value: a
   * fixed prefix followed by the encoded password and secret joined by a separator. Other kinds
   * keep whatever text already holds.
   */
  public final void refreshText()
  {
    if ((password.length() == 0) || (secret.length() == 0))
      text = "";
    else if (kind == 0)
    {
      text = new StringBuilder().append(StringDecoder.decode(1075, "")).append(Base64Utils.encode(1, new StringBuilder().append(password).append("").append(secret).toString())).toString();
    }
  }
}
