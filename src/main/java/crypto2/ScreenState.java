package crypto2;

import java.util.Vector;

/**
 * The JSON document behind TerminalSession: the input text (fed with appendText/appendChars or
 * loadText), the tree parsed from it (syncState), the selected node (current) with the names of
 * its members (screenBuffer), and the JSON string and number coding the writer uses.
 */
public class ScreenState {

    /** A value of the document: object, array, string, number, true/false or null. */
    public static class Node {
        public static final int OBJECT = 0, ARRAY = 1, STRING = 2, NUMBER = 3, BOOLEAN = 4, NULL = 5;
        public int type;
        /** Member name in its object; empty otherwise. */
        public String name = "";
        /** The value of a string (unescaped) or the JSON text of any other scalar. */
        public String text = "";
        /** Number of children (members or elements). */
        public int count = 0;
        public Vector children = new Vector();
        public Node parent;
    }

    /** The member names of the selected node. */
    public static class Labels {
        public String[] labels = new String[0];
        public int size = 0;
        public Node node;

        /** The JSON text of the selected node. */
        public String render() {
            StringBuilder sb = new StringBuilder();
            if (node != null)
                write(node, sb);
            return sb.toString();
        }
    }

    public TerminalSession owner;
    public Object context;

    /** Set while a parsed document is held: the rendered text is then withheld. */
    public boolean held = false;
    /** When set, statusText replaces the selected node's text as the status. */
    public boolean overrideStatus = false;
    public String statusText = "";
    public String host = "";
    public boolean echoEnabled = false;
    public boolean prompt = false;
    public boolean prefix = false;
    public boolean suffix = false;
    public boolean separator = false;
    public boolean endMarker = false;
    public boolean startMarker = false;
    public int mode = 0;
    public int lineLength = 0;
    public String startText = "";
    public String endText = "";
    /** Number of parse errors tolerated before a parse fails. */
    public int pendingErrors = 0;

    public Node root = null;
    public Node current = null;
    public Labels screenBuffer = new Labels();

    /** The input text and how far the parser has read it. */
    public StringBuilder input = new StringBuilder();
    public int position = 0;
    public int errors = 0;

    public ScreenState(TerminalSession owner, Object context) {
        this.owner = owner;
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPendingErrors(int count) {
        this.pendingErrors = count;
    }

    /** Forgets the input and the document. */
    public void resetState() {
        input.setLength(0);
        position = 0;
        errors = 0;
        release();
    }

    /** Drops the parsed document. */
    public void release() {
        root = null;
        select(null);
        held = false;
    }

    public void appendText(String text) {
        if (text != null)
            input.append(text);
    }

    public void appendChars(char[] chars, int offset, int length) {
        if (length > 0)
            input.append(chars, offset, length);
    }

    /** Takes text as the whole input and parses it. */
    public void loadText(String text) throws ProtocolException {
        resetState();
        appendText(text);
        syncState();
    }

    /** Whether the input read so far holds text. */
    public boolean matchesPending(String text) {
        return text != null && text.length() > 0 && input.indexOf(text) >= 0;
    }

    /** Parses the input into the document, if not done yet, and selects its root. */
    public void syncState() throws ProtocolException {
        if (root != null || input.length() == 0)
            return;
        position = 0;
        errors = 0;
        Node node = parseValue(null, "");
        skipSpace();
        if (position < input.length())
            fail("unexpected text after the document");
        root = node;
        held = true;
        select(root);
    }

    /** Selects a node: its member names go to screenBuffer. */
    public void select(Node node) {
        current = node;
        screenBuffer.node = node;
        int n = node == null ? 0 : node.children.size();
        screenBuffer.labels = new String[n];
        for (int i = 0; i < n; i++)
            screenBuffer.labels[i] = ((Node) node.children.elementAt(i)).name;
        screenBuffer.size = n;
    }

    /** Whether the selected node is an object with that member. */
    public boolean hasKey(String key) {
        if (current == null || current.type != Node.OBJECT)
            return false;
        for (int i = 0; i < current.children.size(); i++)
            if (((Node) current.children.elementAt(i)).name.equals(key))
                return true;
        return false;
    }

    /** The text of the selected node: a string's value, or the JSON text of anything else. */
    public String readLine() {
        if (current == null)
            return "";
        if (current.type == Node.OBJECT || current.type == Node.ARRAY)
            return screenBuffer.render();
        return current.text;
    }

    /** Column of the parser in its current input line. */
    public int getColumn() {
        int lineStart = input.lastIndexOf("\n", Math.max(0, position - 1)) + 1;
        return position - lineStart + 1;
    }

    // ---- parsing ----

    void fail(String message) throws ProtocolException {
        throw new ProtocolException(10232, message + " at position " + position);
    }

    void skipSpace() {
        while (position < input.length() && Character.isWhitespace(input.charAt(position)))
            position++;
    }

    Node parseValue(Node parent, String name) throws ProtocolException {
        skipSpace();
        if (position >= input.length())
            fail("unexpected end of the document");
        Node node = new Node();
        node.parent = parent;
        node.name = name;
        char c = input.charAt(position);
        if (c == '{' || c == '[') {
            node.type = c == '{' ? Node.OBJECT : Node.ARRAY;
            char close = c == '{' ? '}' : ']';
            position++;
            skipSpace();
            if (position < input.length() && input.charAt(position) == close) {
                position++;
            } else {
                while (true) {
                    String member = "";
                    if (node.type == Node.OBJECT) {
                        skipSpace();
                        if (position >= input.length() || input.charAt(position) != '"')
                            fail("member name expected");
                        member = parseString();
                        skipSpace();
                        if (position >= input.length() || input.charAt(position) != ':')
                            fail("':' expected");
                        position++;
                    }
                    node.children.addElement(parseValue(node, member));
                    skipSpace();
                    if (position >= input.length())
                        fail("unexpected end of the document");
                    char next = input.charAt(position++);
                    if (next == close)
                        break;
                    if (next != ',')
                        fail("',' expected");
                }
            }
            node.count = node.children.size();
        } else if (c == '"') {
            node.type = Node.STRING;
            node.text = parseString();
        } else {
            int start = position;
            while (position < input.length() && "{}[],:\" \t\r\n".indexOf(input.charAt(position)) < 0)
                position++;
            String word = input.substring(start, position);
            if (word.equals("true") || word.equals("false"))
                node.type = Node.BOOLEAN;
            else if (word.equals("null"))
                node.type = Node.NULL;
            else {
                node.type = Node.NUMBER;
                transform(word);
            }
            node.text = word;
        }
        return node;
    }

    String parseString() throws ProtocolException {
        StringBuilder sb = new StringBuilder();
        position++;
        while (true) {
            if (position >= input.length())
                fail("unterminated string");
            char c = input.charAt(position++);
            if (c == '"')
                return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (position >= input.length())
                fail("unterminated string");
            char e = input.charAt(position++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (position + 4 > input.length() || !input.substring(position, position + 4).matches("[0-9a-fA-F]{4}"))
                        fail("bad escape");
                    sb.append((char) Integer.parseInt(input.substring(position, position + 4), 16));
                    position += 4;
                    break;
                default: sb.append(e);
            }
        }
    }

    // ---- writing ----

    static void write(Node node, StringBuilder sb) {
        switch (node.type) {
            case Node.OBJECT:
            case Node.ARRAY:
                sb.append(node.type == Node.OBJECT ? '{' : '[');
                for (int i = 0; i < node.children.size(); i++) {
                    Node child = (Node) node.children.elementAt(i);
                    if (i > 0)
                        sb.append(',');
                    if (node.type == Node.OBJECT)
                        sb.append(escape(child.name, false, false)).append(':');
                    write(child, sb);
                }
                sb.append(node.type == Node.OBJECT ? '}' : ']');
                break;
            case Node.STRING:
                sb.append(escape(node.text, false, false));
                break;
            default:
                sb.append(node.text);
        }
    }

    /**
     * text as a quoted JSON string. markup also escapes '/' (so "</" cannot close an HTML
     * script), mask also escapes every character outside ASCII as \\uXXXX.
     */
    public static String escape(String text, boolean markup, boolean mask) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '/':
                    sb.append(markup ? "\\/" : "/");
                    break;
                default:
                    if (c < 0x20 || (mask && c > 0x7e)) {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int k = hex.length(); k < 4; k++)
                            sb.append('0');
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /** A JSON number as text: checked against the number grammar, white space removed. */
    public static String transform(String text) throws ProtocolException {
        String number = text.trim();
        if (!number.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
            throw new ProtocolException(10232, "not a JSON number: " + text);
        return number;
    }
}
