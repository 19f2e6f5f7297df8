/*
 * Holds connection settings for a host, user and password, each kept in its own TextBuffer, plus
 * an enabled flag. The no-argument constructor leaves the buffers empty and the flag false, and
 * the other constructor fills them through setValue. Each getter reads back through getValue.
 */
package crypto2;

/**
 * Host, user, password and enabled flag.
 */
public class ConnectionSettings2 extends AttributeBase
{
    public TextBuffer host, user, password;
    public boolean enabled;

    public ConnectionSettings2()
    {
        host = new TextBuffer();
        user = new TextBuffer();
        password = new TextBuffer();
        enabled = false;
    }

    /**
     * In the argument order, enabled comes before password.
     */
    public ConnectionSettings2(final String host, final String user, final boolean enabled, final String password)
    {
        this.host = new TextBuffer();
        this.host.setValue(host);
        this.user = new TextBuffer();
        this.user.setValue(user);
        this.password = new TextBuffer();
        this.password.setValue(password);
        this.enabled = enabled;
    }

    public String getPassword()
    {
        return this.password.getValue();
    }

    public String getHost()
    {
        return this.host.getValue();
    }

    public String getUser()
    {
        return this.user.getValue();
    }

    public boolean isEnabled()
    {
        return (this.enabled == true);
    }

}
