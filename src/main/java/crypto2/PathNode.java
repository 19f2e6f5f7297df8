package crypto2;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Element node of the tree the XML parser builds: its name, attributes (XmlAttribute) and
 * namespace declarations (aliases), its children, and its place in the parser's input: the start
 * tag begins at startPosition, the content runs from level to order, and the element ends at
 * endPosition. text holds character data gathered for the element.
 */
public class PathNode {
    public PathNode parent;
    public NameInfo name;
    public Vector attributes;
    public Vector aliases;
    public Vector children = new Vector();
    public int startPosition;
    public int level;
    public int order = 0;
    public int endPosition = 0;
    public String text = "";

    public PathNode(PathNode parent, NameInfo name, Vector attributes, Vector aliases, int startPosition, int level) {
        this.parent = parent;
        this.name = name;
        this.attributes = attributes;
        this.aliases = aliases;
        this.startPosition = startPosition;
        this.level = level;
    }

    public void appendChild(PathNode child) {
        child.parent = this;
        this.children.addElement(child);
    }

    public String getText() {
        return this.text == null ? "" : this.text;
    }

    /** Whether step (a name, optionally prefixed, or "*") names this node. */
    public boolean matches(String step) {
        return step.equals("*") || step.equals(this.name.fullName) || step.equals(this.name.leafName);
    }

    /**
     * The node the remaining steps lead to, or null. A step is a child name with an optional
     * 1-based index ("item[2]"), "*" for any child, "." for this node or ".." for the parent. When
     * absolute is set, the first step names this node itself (the root).
     */
    public PathNode select(StringTokenizer steps, boolean absolute) {
        PathNode node = this;
        if (absolute && steps.hasMoreTokens()) {
            String first = steps.nextToken();
            if (!node.matches(stripIndex(first))) {
                return null;
            }
        }
        while (node != null && steps.hasMoreTokens()) {
            String step = steps.nextToken();
            if (step.equals(".")) {
                continue;
            }
            if (step.equals("..")) {
                node = node.parent;
                continue;
            }
            String childName = stripIndex(step);
            int wanted = indexOf(step);
            PathNode found = null;
            int seen = 0;
            for (int i = 0; i < node.children.size() && found == null; i++) {
                PathNode child = (PathNode) node.children.elementAt(i);
                if (child.matches(childName) && ++seen == wanted) {
                    found = child;
                }
            }
            node = found;
        }
        return node;
    }

    static String stripIndex(String step) {
        int open = step.indexOf('[');
        return open < 0 ? step : step.substring(0, open);
    }

    static int indexOf(String step) {
        int open = step.indexOf('[');
        int close = step.indexOf(']', open + 1);
        if (open < 0 || close < 0) {
            return 1;
        }
        try {
            return Integer.parseInt(step.substring(open + 1, close).trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The absolute path of this node, each step with its index among same-named siblings. */
    public String fullPath() {
        if (this.parent == null) {
            return "/" + this.name.fullName;
        }
        int index = 0;
        for (int i = 0; i < this.parent.children.size(); i++) {
            PathNode sibling = (PathNode) this.parent.children.elementAt(i);
            if (sibling.name.fullName.equals(this.name.fullName)) {
                index++;
            }
            if (sibling == this) {
                break;
            }
        }
        return this.parent.fullPath() + "/" + this.name.fullName + "[" + index + "]";
    }
}
