package crypto2;

import app.StringDecoder;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 A node of a tree of named nodes. Each node keeps links to its parent, its siblings and its first and last child,
 and child nodes can be located by path expressions.
 */
public class Attribute3 extends AttributeBase
{
    /** The parent node */
    public Attribute3 parent;

    /** The previous sibling node */
    public Attribute3 prevSibling;

    /** The next sibling node */
    public Attribute3 nextSibling;

    /** The first child of this node */
    public Attribute3 firstChild;

    /** The last child of this node */
    public Attribute3 lastChild;

    /** Text value of the node */
    public StringBuffer text = new StringBuffer();

    /** The index given to the node when it was created */
    public int originalIndex;

    public int rank;

    /** The active index of the node, initially the same as the original index */
    public int activeIndex;

    public boolean dirty = false;

    /** The number of child nodes of this node */
    public int childCount = 0;

    /** The name of the node */
    public String name = "";

    /** The index under which the node was last selected by a path expression */
    public int selectedIndex = 0;

    public int limit = 0;

    /** Creates a node without parent and name */
    public Attribute3()
    {
    }

    /**
     Creates a node with an empty name.

     @param parent The parent node of this node
     @param i The index of this node
     */
    public Attribute3(Attribute3 parent, int i)
    {
        this(parent, "", i);
    }

    /**
     Creates a node with the given name.

     @param parent The parent node
     @param nodeName The name of the node
     @param i The index of the node
     */
    public Attribute3(Attribute3 parent, String nodeName, int i)
    {
        name = nodeName;
        this.parent = parent;
        originalIndex = i;
        activeIndex = i;
    }

    /**
     Splits a path token into its name and its predicate; the predicate is stored in res[0]
     and the name is returned.
     */
    public static String splitArgument(String name, String[] res)
    {
        int i, j;
        char ch, c;
        if (name.contains(""))
        {
            i = 0;
            StringBuffer sb = new StringBuffer();
            while (i < name.length())
            {
                // an escaped bracket or backslash is taken literally
                if ((ch = name.charAt(i)) == ('\\') && (i + 1) < name.length() && ((c = name.charAt(i + 1)) == ('\u005b') || (c == ('\u005d')) || (c == ('\\'))))
                {
                    sb.append(name.charAt(i + 1));
                    i++;
                } else if (ch == ('\u005b') && (j = name.indexOf("", i)) > i)
                {
                    res[0] = name.substring(i + 1, j);
                    break;
                } else
                    sb.append(ch);
                i++;
            }
            return sb.toString();
        }

        if (name.contains(""))
        {
            i = name.indexOf("");
            j = name.indexOf("", i);
            if (j > i)
            {
                res[0] = name.substring(i + 1, j);
                return name.substring(0, i);
            }
        }
        return name;
    }

    /** checks whether the string consists of digits only */
    public static boolean isNumeric(String index)
    {
        for (int i = 0; i < index.length(); i++)
            if (!Character.isDigit(index.charAt(i)))
                return false;
        return true;
    }

    /** parses a string of digits as a decimal number */
    public static int parseIndex(String s)
    {
        int i, res;
        res = 0;
        for (i = 0; i < s.length(); i++)
            res = res * 10 + s.charAt(i) - '0';
        return res;
    }

    /** gets a node name */
    public String getName()
    {
        return name;
    }

    /** gets the full path of the node in the tree */
    public String getFullName()
    {
        String fullName;
        Attribute3 parEn;

        parEn = this;

        fullName = "";
        if (parent != null)
            fullName = parent.getFullName();
        StringBuilder sb = new StringBuilder().append(fullName).append("");
        String part;
        if (parEn.name.length() > 0)
            part = parEn.name;
        else
            part = new StringBuilder().append("").append(parEn.selectedIndex).append("").toString();
        return sb.append(part).toString();
    }

    /** builds an absolute path for this node */
    public String buildPath()
    {
        String absPath;
        Attribute3 parEn;

        parEn = this;

        absPath = "";
        if (parEn.parent != null)
            absPath = parEn.parent.buildPath();
        StringBuilder sb = new StringBuilder().append(absPath);
        String part;
        if (parEn.name.length() > 0)
        {
            if (parEn.name.equals(StringDecoder.decode("", 55 * 37)))
                part = "";
            else
                part = new StringBuilder().append(StringDecoder.decode("", -46 - 18)).append(parEn.name).append(StringDecoder.decode("", -59 - 45)).toString();
        } else
            part = new StringBuilder().append("").append(parEn.selectedIndex).append("").toString();
        return sb.append(part).toString();
    }

    /**
     returns a list of unparented copies of the children of this node.
     */
    public Vector getChildren()
    {
        Vector vector = new Vector(childCount);
        for (Attribute3 pos = this.firstChild; pos != null; pos = pos.nextSibling)
        {
            Attribute3 n = new Attribute3(null, pos.name, pos.originalIndex);
            String s = pos.getText();
            n.text.setLength(0);
            n.text.append(s);
            vector.add(n);
        }
        return vector;
    }

    /** locates the node identified by the remaining tokens of a path expression */
    public Attribute3 resolve(StringTokenizer st, boolean root, boolean offBy1)
    {
        String tname = st.nextToken();

        Attribute3 n = null;
        if (tname.equals(""))
            n = this;
        else if (tname.equals(StringDecoder.decodeKeyed(103, "")))
            n = parent;
        else
        {
            // found additional predicates like [..] within the path token
            String[] predicates = new String[1];

            predicates[0] = "";

            tname = splitArgument(tname, predicates);
            String index = predicates[0];
            if (index.length() > 0 && firstChild != null)
            {
                if (!isNumeric(index))
                {
                    // maybe our index is a negative value
                    if (!index.startsWith(StringDecoder.decodeKeyed(10, "")))
                        return null; // not a supported format for an index
                    int k = 0;
                    int pos = index.indexOf(45);
                    if (pos > -1)
                    {
                        String s = index.substring(pos + 1).trim();
                        if (!isNumeric(s))
                            return null;
                        k = parseIndex(s);
                    }
                    Attribute3 n1 = lastChild;
                    pos = n1.parent.childCount - k;
                    for (; n1 != null; n1 = n1.prevSibling)
                        if (n1.matches(tname))
                        {
                            if (k == 0)
                                break;
                            k--;
                        }
                    if (n1 == null)
                        return null;
                    n1.selectedIndex = pos;
                    n = n1;
                } // we have a valid index, find the specified child
                else
                {
                    int k = parseIndex(index);
                    if (offBy1)
                        k++;
                    if ((k < 1) || (k > childCount))
                        return null;
                    if (root)
                    {
                        if (k != 1)
                            return null;
                    } else
                    {
                        for (n = this.firstChild; n != null; n = n.nextSibling)
                        {
                            if (n.matches(tname))
                                k--;
                            if (k == 0)
                                break;
                        }
                        if (n == null)
                            return null;
                        n.selectedIndex = parseIndex(index);
                    }
                }
            } // this is the simple case, the path doesn't include the sequence number;
            else
            {
                if (!root)
                {
                    for (n = this.firstChild; n != null; n = n.nextSibling)
                        if (n.matches(tname))
                            break;
                }
            }
        }
        if (root && matches(tname))
            n = this;

        if ((st.hasMoreTokens()) && (n != null))
            return n.resolve(st, false, offBy1);
        else
            return n;
    }

    /** locates the node identified by the remaining segments of a parsed path expression */
    public Attribute3 resolveSegment(PathParser st)
    {
        Attribute3 n = this;
        String tname = null;
        if (st.tokens != null && st.hasNext())
            tname = (String) st.tokens.get(st.index++);

        if (!tname.equals("") && !tname.equals(""))
        {
            if (tname.equals(StringDecoder.decode("", 67)))
                return null;
            // found additional predicates like [..] within the path token
            String[] predicates = new String[1];
            predicates[0] = "";
            tname = splitArgument(tname, predicates);
            String index = predicates[0];
            if (index.length() > 0 && firstChild != null)
            {
                if (isNumeric(index))
                {
                    int k;
                    if (((k = parseIndex(index)) < 0) || (k >= childCount))
                        return null;

                    for (n = firstChild; n != null; n = n.nextSibling)
                    {
                        if (n.matches(tname))
                            k--;
                        if (k < 0)
                            break;
                    }
                    if (n == null)
                        return null;
                    n.selectedIndex = parseIndex(index);
                } else
                {
                    // maybe our index is a negative value
                    if (!index.startsWith(StringDecoder.decode("", 109)))
                        return null;
                    int k = 0;
                    int pos = index.indexOf("");
                    if (pos > -1)
                    {
                        String s = index.substring(pos + 1).trim();
                        if (!isNumeric(s))
                            return null;

                        k = parseIndex(s);
                    }
                    n = lastChild;
                    pos = n.parent.childCount - k;
                    for (; n != null; n = n.prevSibling)
                        if (n.matches(tname)) // found, but we are interested in the k'th match from the end
                        {
                            if (k == 0)
                                break;
                            k--;
                        }
                    if (n == null)
                        return null;
                    n.selectedIndex = pos;
                }
            } else
            {
                for (n = firstChild; (n != null) && !n.matches(tname); n = n.nextSibling)
                {
                }
            }
        }

        if ((st.hasNext()) && n != null)
            return n.resolveSegment(st);
        else
            return n;
    }

    public boolean matches(String nodeName)
    {
        if (nodeName.length() != 0 && !nodeName.equals(""))
            return name.equalsIgnoreCase(nodeName);
        return true;
    }

    /**
     Attaches a node to the end of the child list and makes this node its parent.
     */
    public void addChild(Attribute3 child)
    {
        child.parent = this;
        linkSibling(lastChild, child);
    }

    /**
     Returns the text of the node.
     @return Text of the node.
     */
    public String getText()
    {
        return text.toString();
    }

    /**
     Generates a shallow clone of the node.
     @return A cloned instance of the node.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     Inserts sibling into the child list after node, or at the head of the child list when the list is empty
     or node is null, and increments the child count.
     */
    public final void linkSibling(Attribute3 node, Attribute3 sibling)
    {
        Attribute3 next = null;
        childCount = childCount + 1;

        if (!((this.firstChild == null) || (lastChild == null) || (node == null)))
        {
            next = node.nextSibling;
            node.nextSibling = sibling;
            sibling.prevSibling = node;
            sibling.nextSibling = next;
            if (next == null)
                lastChild = sibling;
        } else if (this.firstChild != null)
        {
            sibling.nextSibling = this.firstChild;
            this.firstChild.prevSibling = sibling;
            this.firstChild = sibling;
        } else
        {
            // the only node in the list
            this.lastChild = sibling;
            firstChild = sibling;
            sibling.nextSibling = null;
            sibling.prevSibling = null;
        }
    }
}
