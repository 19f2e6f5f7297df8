/*
 * Parses markup text incrementally with a character-level state machine. Callers pass chunks to
 * feed(), which appends them to one StringBuilder and runs parse() up to the new end. parse()
 * records start and end indices into that buffer and calls the end* and start* helpers, which turn
 * each finished piece into callbacks on an optional MessageSink. In tree mode, element names are
 * checked against stacks of open tags and resolved against namespace groups. When building is on,
 * each start tag also creates a PathNode, so the tree can later be searched with findNode and
 * selectNode. All these methods share the index fields such as segmentStart, valueStart,
 * tokenStart and discardCount, which feed() shifts down whenever it trims consumed input.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class HtmlParser extends Defaults {
   /**
    * Compiled once and shared by every parser. endProcessingInstruction matches it against the
    * text after the first space of a processing instruction and reads capture groups 1 and 3 as
    * attribute name and value.
    */
   public static PatternMatcher attributePattern = new PatternMatcher(StringDecoder.decode("", 1403), 0);
   // Character class bits: 1 = whitespace, 2 = name start, 4 = name character
   public static final byte[] charClasses = new byte[65536];
   /**
    * Starts out as the shared static table. handleProperty replaces it with a private copy before
    * adding digit bits, so one parser's setting never alters the table of another parser.
    */
   public byte[] charTable = charClasses;
   /**
    * Scanner state in parse(). It survives between feed() calls, so a token cut at the end of a
    * chunk resumes where it stopped. 0 is plain text; the other values are the cases of the switch
    * in parse().
    */
   public int state = 0;
   /**
    * Interns tag and attribute names taken as ranges of input. reset() replaces it with a fresh
    * one.
    */
   public StringInterner textBuffer = null;
   public String tagName = null;
   public String attrName = null;
   /**
    * The text being scanned; every index field below points into it. With appendDirect it only
    * grows; otherwise feed() deletes the consumed prefix before appending.
    */
   public StringBuilder input = null;
   /**
    * When set, names are resolved against namespaces and end tags must match elementStack.
    * isRelaxed() also becomes false unless lenient is set, so the strict checks in parse() apply.
    */
   public boolean treeMode = false;
   /**
    * When set, start tags create PathNode objects and character data is appended to the current
    * node's text.
    */
   public boolean building = false;
   /**
    * Keeps the whole input in the buffer. PathNode spans and tagStart can be used directly as
    * positions only while this holds.
    */
   public boolean appendDirect = true;
   public boolean checkLessThan = true;
   public boolean lenient = false;
   public boolean commentSpacing = false;
   /**
    * Names of open elements in tree mode. endElement compares the top entry with each end tag and
    * removes it.
    */
   public Vector elementStack = null;
   /**
    * Namespace declarations grouped per open element. parseElementName and parseAttributeName look
    * prefixes up here.
    */
   public EntryGroups namespaces;
   /**
    * Namespace entries collected while recordTags is set. A new PathNode receives this vector, and
    * selectNode swaps in the vector stored on the selected node.
    */
   public Vector tagList = null;
   public boolean recordTags = true;
   public String mode;
   public boolean autoClose = true;
   /**
    * Attributes of the tag being scanned. The text loop starts a new vector for each tag unless
    * skipAttributes is set, so a PathNode can keep the vector it was built with.
    */
   public Vector tagHistory = null;
   public PathNode rootNode = null;
   /**
    * Innermost open node while building. It moves down on each start tag and back up to the parent
    * on each end tag.
    */
   public PathNode currentNode = null;
   /**
    * lastMatch and lastSelector cache the previous findNode lookup: a repeated path returns
    * lastMatch without searching.
    */
   public PathNode lastMatch;
   public String lastSelector;
   /**
    * Bit 1 lets an attribute prefix with no declaration pass with only an onError report; bit 2
    * does the same for element prefixes. The default 3 allows both.
    */
   public int options = 3;
   public boolean normalizeNewlines = true;
   public boolean doctypeSeen = false;
   public boolean preserveSpace = false;
   public boolean lowercaseNames = false;
   /**
    * Index in input of the next character parse() will read.
    */
   public int position = 0;
   /**
    * Length of the input prefix that handlers have marked as reported, which the next feed() may
    * delete when appendDirect is off. Most handlers set it to tokenStart.
    */
   public int discardCount;
   /**
    * Index just past the last complete token. Handlers copy it into discardCount once the token
    * has been reported.
    */
   public int tokenStart;
   /**
    * Count of characters deleted from the front of input so far, so offset plus a buffer index
    * gives a position in the whole stream.
    */
   public int offset;
   /**
    * segmentStart and segmentEnd bound pending character data that has not been reported yet.
    */
   public int segmentStart;
   public int segmentEnd;
   /**
    * valueStart and valueEnd bound whatever the current state is reading: a tag or attribute name,
    * an attribute value, or a comment, declaration or instruction body.
    */
   public int valueStart;
   public int valueEnd;
   /**
    * entityStart and entityEnd bound an entity name, from just after '&' up to the character that
    * ended it.
    */
   public int entityStart;
   public int entityEnd;
   /**
    * Once an attribute value contains an entity, decodedText holds the decoded value up to the
    * last entity, and inEntity tells attributeValue() to append the raw remainder.
    */
   public StringBuffer decodedText = new StringBuffer();
   public boolean inEntity = false;
   /**
    * Index of the '<' of the latest tag. endElement uses it as the end of the element's content
    * span.
    */
   public int tagStart;
   public MessageSink listener = null;
   public boolean trackLocation = true;
   public boolean digitNames = false;
   public boolean ignoreEntities = false;
   public boolean keepPrefixes = true;
   public boolean skipEntityCallback = false;
   public boolean skipAttributes = false;
   /**
    * When 1, resolveEntity decodes entities even when building is off.
    */
   public int depthLimit = 0;
   /**
    * Resolved names of open elements in tree mode. resolveElementName pushes one entry per start
    * tag and pops it when the matching end tag arrives.
    */
   public Stack<NameInfo> openTags = new Stack<>();

   /**
    * A sink that is not a MessageSink is ignored. listener then stays null and every callback in
    * this class is skipped.
    */
   public HtmlParser(Object sink, Object context) {
      super(context);
      if (sink instanceof MessageSink) {
         this.listener = (MessageSink) sink;
      }

      // The collections must exist before reset() runs, because reset() clears them in place
      // rather than creating them.
      this.elementStack = new Vector();
      this.namespaces = new EntryGroups();
      this.tagHistory = new Vector();
      this.tagList = new Vector();
      this.reset();
   }

   /**
    * Drops the buffer, the tree and the collections. reset() and feed() dereference several of
    * these fields, so neither can be called afterwards. The flag argument is not read.
    */
   public void onStateChanged(boolean flag) {
      this.elementStack = null;
      this.namespaces = null;
      this.tagHistory = null;
      this.tagList = null;
      this.textBuffer = null;
      this.rootNode = null;
      this.currentNode = null;
      this.input = null;
   }

   @Override
   public String handleProperty(ContentDisposition command) throws ProtocolException {
      if (command.nameEquals(StringDecoder.decode(-84, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append((this.options & 1) != 0).toString();
         }

         // Sets or clears only bit 1: -2 has every bit set except bit 1. With options 3, turning
         // it off leaves 2.
         this.options = command.getBoolean() ? this.options | 1 : this.options & -2;
      } else if (command.nameEquals(StringDecoder.decode(87, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append((this.options & 2) != 0).toString();
         }

         // Same for bit 2, where -3 keeps every other bit. With options 3, turning it off leaves
         // 1.
         this.options = command.getBoolean() ? this.options | 2 : this.options & -3;
      } else if (command.nameEquals(StringDecoder.decode(3009, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.appendDirect).toString();
         }

         this.appendDirect = command.getBoolean();
      } else if (command.nameEquals(StringDecoder.decode(5, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.skipEntityCallback).toString();
         }

         this.skipEntityCallback = command.getBoolean();
      } else if (command.nameEquals(StringDecoder.decode(166, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.commentSpacing).toString();
         }

         this.commentSpacing = command.getBoolean();
      } else if (command.nameEquals(StringDecoder.decode(1375, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.autoClose).toString();
         }

         this.autoClose = command.getBoolean();
      } else if (command.nameEquals(StringDecoder.decode(75, ""))) {
         if (command.bare) {
            return "";
         }

         // Adds a namespace binding from the value: the part before the first separator is the
         // prefix, the part after it is the URI. A value without a separator is ignored.
         String value = command.value;
         int separator = value.indexOf("");
         if (separator > -1) {
            String prefix = value.substring(0, separator);
            String uri = value.substring(separator + 1);
            QualifiedName entry = new QualifiedName(uri, prefix);
            if (this.recordTags) {
               this.tagList.add(entry);
            }

            // While elements are open, the binding fills in open names whose label equals the
            // prefix and whose prefix field is still empty, instead of entering the namespace
            // groups. With nothing open, it is added to namespaces.
            int size = this.openTags.size();
            if (size > 0) {
               for (int i = 0; i < size; i++) {
                  NameInfo info = this.openTags.get(i);
                  if (info.label.equals(prefix) && info.prefix.equals("")) {
                     info.prefix = uri;
                  }
               }
            } else {
               this.namespaces.addEntry(entry);
            }
         }
      } else if (command.nameEquals(StringDecoder.decode(62, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.preserveSpace).toString();
         }

         this.preserveSpace = command.getBoolean();
      } else if (command.nameEquals(StringDecoder.decode(1431, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.lowercaseNames).toString();
         }

         this.lowercaseNames = command.getBoolean();
      } else if (command.nameEquals(StringDecoder.decode(106, "")) && !command.bare) {
         StringBuilder builder = new StringBuilder();
         builder = builder.append("");
         // Answers whether findNode finds a node for the given path. currentNode is not moved.
         String path = command.value;
         return builder.append(this.hasNode(path)).toString();
      } else if (command.nameEquals(StringDecoder.decode(429, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.trackLocation).toString();
         }

         this.trackLocation = command.getBoolean();
      } else if (command.nameEquals(StringDecoder.decode(567, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.digitNames).toString();
         }

         boolean enable = command.getBoolean();
         if (enable && this.charTable == charClasses) {
            // copy the shared table before changing it for this parser
            this.charTable = new byte[charClasses.length];
            System.arraycopy(charClasses, 0, this.charTable, 0, charClasses.length);
         }

         // Gives the name-start bit to codes 48 to 57, the ASCII digits, in this parser's table,
         // so names may begin with a digit. They already carry the name-character bit from the
         // static block.
         if (enable) {
            for (int i = 48; i < 58; i++) {
               this.charTable[i] = (byte) (this.charTable[i] | 2);
            }
         }

         this.digitNames = enable;
      } else if (command.nameEquals(StringDecoder.decode(40, "")) && command.bare) {
         String text;
         // Returns the raw content of the current node, the input from its level index to its
         // order index. This is answered only in appendDirect mode, where the buffer is not
         // trimmed under those indices; otherwise the result is empty.
         if (this.currentNode != null && this.appendDirect) {
            text = Base64Utils.substringBuilder(this.input, this.currentNode.level, this.currentNode.order);
         } else {
            text = "";
         }

         return text;
      } else if (command.nameEquals(StringDecoder.decode(999, "")) && command.bare) {
         // Returns the input from discardCount to tokenStart: what has been read since handlers
         // last marked input as consumed, up to the end of the last complete token.
         return this.input.substring(this.discardCount, this.tokenStart);
      } else if (command.nameEquals(StringDecoder.decode(1155, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.depthLimit).toString();
         }

         this.depthLimit = command.getInt();
      } else if (command.nameEquals(StringDecoder.decode(56, "")) && command.bare) {
         // Start of the latest tag. When the buffer is trimmed, offset is added so the number
         // counts from the start of the whole stream; in appendDirect mode the buffer index
         // already does.
         if (!this.appendDirect) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.offset + this.tagStart).toString();
         } else {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.tagStart).toString();
         }
      } else if (command.nameEquals(StringDecoder.decode(2257, ""))) {
         if (command.bare) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("");
            return builder.append(this.checkLessThan).toString();
         }

         this.checkLessThan = command.getBoolean();
      } else {
         if (!command.nameEquals(StringDecoder.decode(19, ""))) {
            return super.handleProperty(command);
         }

         if (command.bare) {
            // The query answer is one of two fixed strings, depending on the flag.
            return this.lenient
               ? StringDecoder.decode(767, "")
               : StringDecoder.decode(3, "");
         }

         this.lenient = command.getBoolean();
      }

      return "";
   }

   public boolean allowUnboundAttributePrefix() {
      return (this.options & 1) != 0;
   }

   public boolean allowUnboundElementPrefix() {
      return (this.options & 2) != 0;
   }

   public String segmentText() {
      // An empty or inverted range yields an empty string instead of calling substringBuilder.
      return this.segmentEnd <= this.segmentStart
         ? ""
         : Base64Utils.substringBuilder(this.input, this.segmentStart, this.segmentEnd);
   }

   public String valueText() {
      return Base64Utils.substringBuilder(this.input, this.valueStart, this.valueEnd);
   }

   /**
    * Returns the current attribute value with entities decoded. For a&lt;b, decodedText holds "a<"
    * and the raw range covers "b", so the result is "a<b". Without entities it is the raw range,
    * or empty if the range is empty.
    */
   public String attributeValue() {
      if (this.inEntity) {
         if (this.valueStart < this.valueEnd) {
            this.decodedText.append(Base64Utils.substringBuilder(this.input, this.valueStart, this.valueEnd));
         }

         return this.decodedText.toString();
      } else {
         return this.valueEnd <= this.valueStart
            ? ""
            : Base64Utils.substringBuilder(this.input, this.valueStart, this.valueEnd);
      }
   }

   public String substring(int start, int end) {
      return Base64Utils.substringBuilder(this.input, start, end);
   }

   /**
    * Enabling turns on building, treeMode and appendDirect together, because PathNode spans need
    * an untrimmed buffer. Disabling clears building and appendDirect but leaves treeMode as it
    * was.
    */
   public void setTreeMode(boolean enabled) {
      this.building = enabled;
      if (enabled) {
         this.treeMode = true;
         this.appendDirect = true;
      } else {
         this.appendDirect = false;
      }
   }

   /**
    * Appends one chunk and scans it. In appendDirect mode the chunk is only appended. Otherwise
    * the consumed prefix is deleted first and every index is shifted down by the same amount.
    * parse() then runs to position plus the chunk length, leaving state set so that a token cut at
    * the end of the chunk resumes on the next call.
    */
   public void feed(String text) throws ProtocolException {
      // Clears the findNode cache, because new input can change what a path matches.
      this.lastSelector = "";
      if (this.appendDirect) {
         this.input.append(text);
      } else {
         // In text state with pending text starting before the discard mark, only the part before
         // the pending text is deleted, and discardCount is lowered to match so the shift below
         // uses the same amount. Example: with segmentStart 4 and discardCount 9, four characters
         // go, offset grows by 4 and every index drops by 4.
         if (this.state == 0 && this.segmentStart < this.discardCount) {
            this.input.delete(0, this.segmentStart);
            this.discardCount = this.segmentStart;
            this.offset = this.offset + this.segmentStart;
         } else if (this.discardCount > 0) {
            // Never deletes more characters than the buffer holds.
            int count = this.discardCount < this.input.length()
               ? this.discardCount
               : this.input.length();
            this.input.delete(0, count);
            this.offset += count;
         }

         // shift all positions after dropping consumed input
         if (this.discardCount > 0) {
            // Each index drops by discardCount and is floored at 0, so an index inside the deleted
            // part lands on the new start. Example: with discardCount 10, valueStart 14 becomes 4
            // and tagStart 7 becomes 0.
            if (this.valueStart >= this.discardCount) {
               this.valueStart = this.valueStart - this.discardCount;
            } else {
               this.valueStart = 0;
            }

            if (this.valueEnd >= this.discardCount) {
               this.valueEnd = this.valueEnd - this.discardCount;
            } else {
               this.valueEnd = 0;
            }

            if (this.segmentStart >= this.discardCount) {
               this.segmentStart = this.segmentStart - this.discardCount;
            } else {
               this.segmentStart = 0;
            }

            if (this.segmentEnd >= this.discardCount) {
               this.segmentEnd = this.segmentEnd - this.discardCount;
            } else {
               this.segmentEnd = 0;
            }

            if (this.tokenStart >= this.discardCount) {
               this.tokenStart = this.tokenStart - this.discardCount;
            } else {
               this.tokenStart = 0;
            }

            if (this.position >= this.discardCount) {
               this.position = this.position - this.discardCount;
            } else {
               this.position = 0;
            }

            if (this.tagStart >= this.discardCount) {
               this.tagStart = this.tagStart - this.discardCount;
            } else {
               this.tagStart = 0;
            }

            if (this.entityStart >= this.discardCount) {
               this.entityStart = this.entityStart - this.discardCount;
            } else {
               this.entityStart = 0;
            }

            if (this.entityEnd >= this.discardCount) {
               this.entityEnd = this.entityEnd - this.discardCount;
            } else {
               this.entityEnd = 0;
            }

            // The current node's level is shifted only while its content span is still open (order
            // 0) and lies past the cut. This keeps the whitespace check in endElement reading the
            // right characters.
            if (this.preserveSpace
               && this.building
               && this.currentNode != null
               && this.currentNode.order == 0
               && this.currentNode.level >= this.discardCount) {
               this.currentNode.level = this.currentNode.level - this.discardCount;
            }

            // Zeroed so the next feed() does not delete the same prefix a second time.
            this.discardCount = 0;
         }

         this.input.append(text);
      }

      // If the previous call scanned everything, this end equals the new buffer length, so the
      // whole chunk is scanned.
      this.parse(this.position + text.length());
      if (this.trackLocation) {
         this.afterInput();
      }
   }

   public String currentText() {
      return this.currentNode == null ? "" : this.currentNode.text.toString();
   }

   /**
    * False for a null or empty path and while no tree exists. Otherwise true when findNode finds
    * something.
    */
   public boolean hasNode(String path) {
      return path != null && !path.equals("") && !path.equals("")
         ? (this.rootNode == null ? false : this.findNode(path) != null)
         : false;
   }

   /**
    * Resolves a path of tokens, starting from the current node or, for an absolute path, from the
    * root, after dropping its first character. Asking for the same path as the previous lookup
    * returns the cached result. Every search updates both lastSelector and lastMatch, including
    * failed ones. A path with no tokens returns the start node itself.
    */
   public PathNode findNode(String path) {
      if (path.equals(this.lastSelector) && this.lastSelector.startsWith("")) {
         return this.lastMatch;
      } else {
         this.lastSelector = path;
         PathNode node = this.rootNode;
         boolean absolute = false;
         if (path.startsWith("")) {
            absolute = true;
            path = path.substring(1);
         }

         if (!absolute && this.currentNode != null) {
            node = this.currentNode;
         }

         StringTokenizer tokens = new StringTokenizer(path, "");
         if (tokens.hasMoreTokens() && node != null) {
            node = node.select(tokens, absolute);
         }

         this.lastMatch = node;
         return node;
      }
   }

   /**
    * Like selectNode, but a failed lookup throws code 207. A null or empty path is ignored.
    */
   public void selectNodeStrict(String path) throws ProtocolException {
      if (path != null && !path.equals("") && !path.equals("")) {
         if (!this.selectNode(path)) {
            throw new ProtocolException(207, StringDecoder.decode(4, ""));
         }
      }
   }

   /**
    * Requires a built tree: code 210 is thrown while rootNode is null. On success the found node
    * becomes current, and tagHistory and tagList point at its stored vectors, so later attribute
    * and namespace changes go to that node. With autoClose, fullPath() is called on the node. On
    * failure currentNode stays as it was.
    */
   public boolean selectNode(String path) {
      if (path != null && !path.equals("") && !path.equals("")) {
         if (this.rootNode == null) {
            throw new ProtocolException(210, StringDecoder.decode("", 120));
         } else {
            PathNode node = this.findNode(path);
            if (node != null) {
               this.currentNode = node;
               this.tagHistory = this.currentNode.attributes;
               this.tagList = this.currentNode.aliases;
               if (this.autoClose) {
                  node.fullPath();
               }
            }

            return node != null;
         }
      } else {
         return false;
      }
   }

   /**
    * Character data goes to the listener's onWarning. Nothing happens without a listener.
    */
   public void emitText(String text) {
      if (this.listener != null) {
         this.listener.onWarning(text);
      }
   }

   /**
    * Error reports are forwarded to the listener's onCode. Nothing happens without a listener.
    */
   @Override
   public void onError(int code, String message) {
      if (this.listener != null) {
         this.listener.onCode(code, message);
      }
   }

   /**
    * Returns every index and flag to its starting value and gives the parser a new buffer and
    * interner, so the next feed() starts a new document. It needs the collections the constructor
    * created, since it clears them in place.
    */
   public final void reset() {
      this.state = 0;
      this.doctypeSeen = false;
      this.tagName = null;
      this.attrName = "";
      this.position = 0;
      this.tagStart = 0;
      this.discardCount = 0;
      this.tokenStart = 0;
      this.offset = 0;
      this.segmentStart = 0;
      this.segmentEnd = 0;
      this.valueStart = 0;
      this.valueEnd = 0;
      this.entityStart = 0;
      this.entityEnd = 0;
      this.elementStack.clear();
      this.namespaces.groups.clear();
      this.namespaces.currentGroup = null;
      this.namespaces.pendingCount = 0;
      this.rootNode = null;
      this.currentNode = null;
      this.tagHistory.clear();
      this.tagList.clear();
      this.textBuffer = new StringInterner();
      this.input = new StringBuilder();
      this.configure(StringDecoder.decode(177, ""));
   }

   /**
    * Strict checks apply only in tree mode without lenient. Every throw in parse() and
    * resolveEntity that depends on strictness goes through this method.
    */
   public final boolean isRelaxed() {
      return !this.treeMode || this.lenient;
   }

   /**
    * Reports decoded entity text as character data and, when building, appends it to the current
    * node. It then marks the entity consumed by moving discardCount to tokenStart and segmentStart
    * to segmentEnd. An empty string changes nothing.
    */
   public final void emitEntityText(String text) {
      if (text.length() > 0) {
         if (this.listener != null) {
            this.listener.onWarning(text);
         }

         if (this.building && this.currentNode != null) {
            this.currentNode.text = Codec.appendTwo(new StringBuilder(), this.currentNode.text, text);
         }

         this.discardCount = this.tokenStart;
         this.segmentStart = this.segmentEnd;
      }
   }

   /**
    * Reports the pending range segmentStart..segmentEnd in one of four modes, then marks it
    * consumed. Mode 0 sends all of it as text. Mode 1 sends it to onStart. Mode 2 sends the text,
    * then its trailing whitespace separately to onStart. Mode 3, used at a newline, sends only the
    * part before trailing whitespace and keeps that whitespace pending.
    */
   public final void flushText(int mode) {
      int end = this.segmentEnd;
      // With nothing pending, segmentStart jumps to position so the next segment starts at the
      // next unread character. The exception is just after a tag without preserveSpace, where it
      // stays put.
      if (this.segmentStart >= end) {
         if (this.preserveSpace || this.state != 8) {
            this.segmentStart = this.position;
         }

         return;
      }

      switch (mode) {
         case 0: {
            String text = this.segmentText();
            this.emitText(text);
            if (this.building && this.currentNode != null) {
               this.currentNode.text = Codec.appendTwo(new StringBuilder(), this.currentNode.text, text);
            }
            break;
         }
         case 1: {
            String text = this.segmentText();
            if (this.listener != null) {
               this.listener.onStart(text);
            }
            break;
         }
         case 2:
            // trailing whitespace goes to the listener separately
            if (!this.preserveSpace) {
               // Backs end over characters with the whitespace bit. For "ab \t", end stops right
               // after "b".
               for (; end > this.segmentStart; end--) {
                  if ((this.charTable[this.input.charAt(end - 1)] & 1) == 0) {
                     break;
                  }
               }
            }

            if (end > this.segmentStart) {
               String text = Base64Utils.substringBuilder(this.input, this.segmentStart, end);
               this.emitText(text);
               if (this.building && this.currentNode != null) {
                  this.currentNode.text = Codec.appendTwo(new StringBuilder(), this.currentNode.text, text);
               }
            }

            // The trailing whitespace cut off above is reported on its own through onStart.
            if (end < this.segmentEnd) {
               String rest = Base64Utils.substringBuilder(this.input, end, this.segmentEnd);
               if (this.listener != null) {
                  this.listener.onStart(rest);
               }
            }
            break;
         case 3:
            // Example: pending "ab \n" emits "ab" and leaves segmentStart at the space, so the
            // space and newline stay pending and go out with the following text.
            for (; end > this.segmentStart; end--) {
               if ((this.charTable[this.input.charAt(end - 1)] & 1) == 0) {
                  break;
               }
            }

            if (end > this.segmentStart) {
               String text = Base64Utils.substringBuilder(this.input, this.segmentStart, end);
               this.emitText(text);
               // discardCount moves only when text was actually emitted.
               this.discardCount = this.tokenStart;
               if (this.building && this.currentNode != null) {
                  this.currentNode.text = Codec.appendTwo(new StringBuilder(), this.currentNode.text, text);
               }
            }

            // Returning here skips the common tail, so segmentStart does not jump to segmentEnd in
            // this mode.
            this.segmentStart = end;
            return;
         default:
            break;
      }

      // Common tail for modes 0 to 2: the whole range counts as consumed.
      this.discardCount = this.tokenStart;
      this.segmentStart = this.segmentEnd;
   }

   /**
    * Decodes the entity name text[start, end) into buffer. It handles five named entities and
    * numeric references. An unknown name appends nothing, which resolveEntity takes as a failure
    * to decode.
    */
   public final void decodeEntity(StringBuilder text, int start, int end, StringBuffer buffer) {
      int length = end - start;
      if (length == 2 && text.charAt(start) == 'l' && text.charAt(start + 1) == 't') {
         buffer.append('<');
      } else if (length == 2 && text.charAt(start) == 'g' && text.charAt(start + 1) == 't') {
         buffer.append('>');
      } else if (length == 3
         && text.charAt(start) == 'a'
         && text.charAt(start + 1) == 'm'
         && text.charAt(start + 2) == 'p') {
         buffer.append('&');
      } else if (length == 4
         && text.charAt(start) == 'a'
         && text.charAt(start + 1) == 'p'
         && text.charAt(start + 2) == 'o'
         && text.charAt(start + 3) == 's') {
         buffer.append('\'');
      } else if (length == 4
         && text.charAt(start) == 'q'
         && text.charAt(start + 1) == 'u'
         && text.charAt(start + 2) == 'o'
         && text.charAt(start + 3) == 't') {
         buffer.append('"');
      } else if (length > 0 && text.charAt(start) == '#') {
         try {
            int next = start + 1;
            if (text.charAt(next) == 'x') {
               buffer.append((char) (int) Base64Utils.parseHexInt(Base64Utils.substringBuilder(text, start + 2, end)));
            } else {
               buffer.append((char) Integer.parseInt(Base64Utils.substringBuilder(text, next, end)));
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Returns the replacement text for the entity in entityStart..entityEnd; terminator is the
    * character that ended the name. Decoding is tried only when building or with depthLimit 1.
    * When it is not tried or fails, the source text is rebuilt: '&', the name, and ';' only if ';'
    * ended it, so "&foo " yields "&foo". In strict mode a name reported empty throws code 204.
    * Finally the listener may replace the result.
    */
   public final String resolveEntity(char terminator) {
      StringBuffer buffer = new StringBuffer(16);
      if (this.building || this.depthLimit == 1) {
         this.decodeEntity(this.input, this.entityStart, this.entityEnd, buffer);
      }

      if (buffer.length() == 0) {
         String name = this.substring(this.entityStart, this.entityEnd);
         if (!this.isRelaxed() && Base64Utils.isEmptyString(name)) {
            throw new ProtocolException(
               204,
               StringDecoder.decode(4, "")
                  + this.input.charAt(this.entityStart - 1)
                  + StringDecoder.decode(-57, "")
            );
         }

         buffer.append('&');
         buffer.append(name);
         if (terminator == ';') {
            buffer.append(terminator);
         }
      }

      if (!this.skipEntityCallback) {
         String name = this.substring(this.entityStart, this.entityEnd);
         if (this.listener != null) {
            // the listener may replace the resolved text
            String[] result = new String[1];
            // A one-element array serves as an in/out slot: the listener sees the proposed text
            // and may overwrite element 0.
            result[0] = buffer.toString();
            this.listener.onList(name, result);
            buffer.setLength(0);
            buffer.append(result[0]);
         }
      }

      return buffer.toString();
   }

   /**
    * Interns the tag name from valueStart..valueEnd and resets attribute state. In tree mode it
    * also opens a namespace group for this element and pushes the name for end-tag matching.
    */
   public final void startTagName() {
      this.tagName = this.textBuffer.intern(this.input, this.valueStart, this.valueEnd);
      this.valueStart = this.position;
      this.attrName = "";
      if (this.treeMode) {
         this.namespaces.nextGroup();
         this.elementStack.addElement(this.tagName);
      }
   }

   public final void endAttrName() {
      this.attrName = this.textBuffer.intern(this.input, this.valueStart, this.valueEnd);
      // valueStart moves to position, so an attribute that gets no value has an empty range.
      this.valueStart = this.position;
   }

   /**
    * Finishes one attribute. In tree mode, a name with the namespace-declaration prefix becomes a
    * QualifiedName entry instead of an attribute. Every other attribute is resolved and stored in
    * tagHistory with its decoded value. In all cases attrName, valueStart and inEntity are reset.
    */
   public final void endAttribute() {
      handled: {
         if (this.treeMode) {
            if (this.attrName.startsWith(StringDecoder.decode("", 72))) {
               // namespace declaration
               String prefix = "";
               // The declared prefix is whatever follows the separator. Without one, the prefix
               // stays empty.
               int separator = this.attrName.indexOf("");
               if (separator > 0) {
                  prefix = Base64Utils.substringFrom(this.attrName, separator + 1);
               }

               // The raw value text is used as the URI; entities in it are not decoded.
               String uri = this.valueText();
               QualifiedName entry = new QualifiedName(uri, prefix);
               if (this.recordTags) {
                  this.tagList.add(entry);
               }

               this.namespaces.addEntry(entry);

               // Attributes already collected for this tag that use the prefix receive the URI
               // now, so a declaration may follow the attributes that rely on it.
               for (int i = 0; i < this.tagHistory.size(); i++) {
                  XmlAttribute attribute = (XmlAttribute) this.tagHistory.get(i);
                  if (attribute != null && prefix.equals(attribute.prefix)) {
                     attribute.namespace = uri;
                  }
               }

               if (this.listener != null) {
                  this.listener.onNotice(prefix, uri);
               }
               break handled;
            }
         }

         if (this.skipAttributes) {
            // The value is still read, which consumes any decoded entity text, but nothing is
            // stored.
            this.attributeValue();
         } else {
            NameInfo name;
            try {
               // If parseAttributeName rejects an unbound prefix, a NameInfo built from the raw
               // name is used instead, so the attribute is kept rather than failing the whole tag.
               name = this.parseAttributeName(this.attrName);
            } catch (ProtocolException e) {
               name = new NameInfo(this.attrName);
            }

            String leafName = name.leafName;
            String prefix = name.prefix;
            String label = name.label;
            String value = this.attributeValue();
            this.tagHistory.add(new XmlAttribute(leafName, prefix, label, value));
         }
      }

      this.attrName = "";
      this.valueStart = this.position;
      this.inEntity = false;
   }

   /**
    * A self-closing tag is reported as a start immediately followed by an end with the same name,
    * both flagged empty.
    */
   public final void emptyElement() throws ProtocolException {
      this.startElement(true);
      this.endElement(true);
   }

   /**
    * Reports a start tag. Outside tree and building mode it is only a callback. Otherwise the name
    * is resolved, and when building, a PathNode is created and linked into the tree. Afterwards
    * the tag counts as consumed.
    */
   public final void startElement(boolean empty) throws ProtocolException {
      // A six-letter tag equal to one fixed name, ignoring case, sets doctypeSeen. After that,
      // parse() reads further start tags as text until endElement sees the matching closing name.
      if (this.tagName.length() == 6) {
         String name = StringDecoder.decode("", 66);
         if (Base64Utils.equalsIgnoreCaseStr(name, this.tagName)) {
            this.doctypeSeen = true;
         }
      }

      if (!this.building && !this.treeMode) {
         // Without tree or building mode the name is reported with an empty namespace, stripped of
         // its prefix unless keepPrefixes is set.
         String localName = this.keepPrefixes ? this.tagName : this.localName(this.tagName);
         if (this.listener != null) {
            this.listener.onEntryFull("", localName, this.tagName, empty);
         }
      } else {
         NameInfo name;
         if (this.treeMode) {
            name = this.resolveElementName(this.tagName, true);
         } else {
            name = new NameInfo(this.keepPrefixes ? this.tagName : this.localName(this.tagName));
         }

         if (this.listener != null) {
            this.listener.onEntryFull(name.prefix, name.leafName, this.tagName, empty);
         }

         if (this.building) {
            // Each start tag becomes a child of the current node and then the current node itself.
            // The first node with no parent becomes the root. The node receives tagStart and
            // position, which is just past the '>'.
            this.currentNode = new PathNode(
               this.currentNode, name, this.tagHistory, this.tagList, this.tagStart, this.position
            );
            PathNode node = this.currentNode;
            if (node.parent == null) {
               this.rootNode = node;
            } else {
               node.parent.appendChild(node);
            }

            // A failed lookup is forgotten once a new node exists, so the same path is searched
            // again rather than returning the cached null.
            if (this.lastMatch == null && this.lastSelector != null && this.lastSelector.length() > 0) {
               this.lastSelector = "";
            }
         }
      }

      this.discardCount = this.tokenStart;
   }

   /**
    * Closes an element: flushes pending text, reports the end, closes the PathNode's content span
    * and, in tree mode, checks nesting and drops the element's namespace group. Afterwards the end
    * tag counts as consumed.
    */
   public final void endElement(boolean empty) throws ProtocolException {
      this.flushText(0);
      String name;
      if (empty) {
         name = this.tagName;
      } else {
         // For an end tag, the name is the range read in state 13.
         name = this.textBuffer.intern(this.input, this.valueStart, this.valueEnd);
      }

      if (this.doctypeSeen && name.equalsIgnoreCase(StringDecoder.decode("", -67))) {
         this.doctypeSeen = false;
      }

      done: {
         if (!this.building && !this.treeMode) {
            String localName = this.keepPrefixes ? name : this.localName(name);
            if (this.listener != null) {
               this.listener.onEntry("", localName, name, empty);
            }
         } else {
            NameInfo info;
            if (this.treeMode) {
               info = this.resolveElementName(name, false);
            } else {
               info = new NameInfo(this.keepPrefixes ? name : this.localName(name));
            }

            if (this.building && this.currentNode != null) {
               PathNode node = this.currentNode;
               node.endPosition = this.position;
               // The content span ends where the end tag starts. For an empty element, order is
               // set to level so the span is empty.
               if (empty) {
                  node.order = node.level;
               } else {
                  node.order = this.tagStart;
               }

               // keep whitespace-only content when preserving space
               if (this.preserveSpace && this.currentNode.getText().length() == 0
                  && this.currentNode.order > this.currentNode.level) {
                  // Example: "<a> \n</a>" stores " \n" as the node's text, because that span holds
                  // only whitespace and nothing had been appended before.
                  boolean blank = true;

                  for (int i = this.currentNode.level; blank && i < this.currentNode.order; i++) {
                     if ((this.charTable[this.input.charAt(i)] & 1) == 0) {
                        blank = false;
                     }
                  }

                  String text = Base64Utils.substringBuilder(
                     this.input, this.currentNode.level, this.currentNode.order
                  );
                  if (blank) {
                     this.currentNode.text = text;
                  }
               }
            }

            // The parent is captured before the callback. Only a node with a parent is left, so
            // after the root closes it stays current and can still be searched from.
            PathNode parent = this.currentNode != null ? this.currentNode.parent : null;
            if (this.listener != null) {
               this.listener.onEntry(info.prefix, info.leafName, name, empty);
            }

            if (this.building && parent != null) {
               this.currentNode = parent;
            }

            if (this.treeMode) {
               // An end tag that does not match the innermost open element throws code 201 in tree
               // mode; "<a></b>" fails here.
               if (this.elementStack.isEmpty() || !name.equals(this.elementStack.lastElement())) {
                  throw new ProtocolException(201, StringDecoder.decode("", 147) + name);
               }

               this.elementStack.removeElementAt(this.elementStack.size() - 1);
               // Before its group is dropped, the localPart of each entry declared on the closing
               // element is reported through onSkip.
               List declared = this.namespaces.currentGroup;
               if (declared != null) {
                  for (int i = 0; i < declared.size(); i++) {
                     QualifiedName entry = (QualifiedName) declared.get(i);
                     String localPart = entry.localPart;
                     if (this.listener != null) {
                        this.listener.onSkip(localPart);
                     }
                  }
               }

               EntryGroups groups = this.namespaces;
               boolean pendingDone = false;
               // While pendingCount is above 1, closing only counts it down and leaves groups
               // untouched. When it reaches zero, the list is not shortened, but currentGroup is
               // still reset to its last group. With no pending count, the last group is removed.
               // Example: three groups with pendingCount 0 leave two, and the second becomes
               // currentGroup.
               if (groups.pendingCount > 0) {
                  groups.pendingCount = groups.pendingCount - 1;
                  if (groups.pendingCount != 0) {
                     break done;
                  }

                  pendingDone = true;
               }

               int size = groups.groups.size();
               if (!pendingDone && size > 0) {
                  size--;
                  groups.groups.remove(size);
               }

               List current;
               if (size > 0) {
                  current = groups.groups.get(size - 1);
               } else {
                  current = null;
               }

               groups.currentGroup = current;
            }
         }
      }

      // Runs after the early exit from the group handling as well.
      this.valueStart = this.position;
      this.discardCount = this.tokenStart;
   }

   /**
    * The comment body excludes "<!--" and "--" because of how parse() sets the range. It goes to
    * onError after pending text has been flushed.
    */
   public final void endComment() {
      this.flushText(0);
      String text = this.valueText();
      if (this.listener != null) {
         this.listener.onError(text);
      }

      this.discardCount = this.tokenStart;
   }

   /**
    * Reports a processing instruction, the text between "<?" and "?>", through onDebug. Attribute
    * pairs found after its first space sit in tagHistory only during that callback and are cleared
    * afterwards.
    */
   public final void endProcessingInstruction() {
      this.flushText(0);
      String text;
      if (this.valueStart < this.valueEnd) {
         text = this.substring(this.valueStart, this.valueEnd);
      } else {
         text = "";
      }

      // Text after the first space is scanned for name and value pairs. Text without a space
      // yields none.
      int space = text.indexOf(" ");
      if (space > -1) {
         String attributes = text.substring(space + 1);
         MatchCursor match = new MatchCursor(attributes, attributePattern.pattern.matcher(attributes));
         if (match.found && match.matcher.groupCount() >= 3) {
            do {
               String name = match.group(1);
               String value = match.group(3);
               name.equalsIgnoreCase(StringDecoder.decode(177, ""));
               if (!this.skipAttributes) {
                  this.tagHistory.add(new XmlAttribute(name, "", "", value));
               }
            } while (match.advance());
         }
      }

      if (this.listener != null) {
         this.listener.onDebug(text);
      }

      if (!this.skipAttributes) {
         this.tagHistory.clear();
      }

      this.discardCount = this.tokenStart;
      this.valueStart = this.position;
   }

   /**
    * The declaration body, between "<!" and the closing '>', goes to onInfo after pending text is
    * flushed.
    */
   public final void endDeclaration() {
      this.flushText(0);
      String text = this.valueText();
      if (this.listener != null) {
         this.listener.onInfo(text);
      }

      this.discardCount = this.tokenStart;
   }

   /**
    * The keyword between "<![" and the second '[' comes from the value range, the content from the
    * segment. Both go to onPair, the keyword trimmed. The content is added to the current node's
    * text only when the untrimmed keyword equals one fixed name.
    */
   public final void endCdata() {
      String raw = this.valueText();
      String text = "";
      if (this.segmentEnd > this.segmentStart) {
         text = this.segmentText();
      }

      String name = raw.trim();
      if (this.listener != null) {
         this.listener.onPair(name, text);
      }

      if (this.building
         && raw.equals(StringDecoder.decode(51, ""))
         && this.currentNode != null) {
         this.currentNode.text = Codec.appendTwo(new StringBuilder(), this.currentNode.text, text);
      }

      this.discardCount = this.tokenStart;
      this.segmentStart = this.position;
      this.valueStart = this.position;
   }

   /**
    * For a start tag, parses the name and pushes it on openTags. For an end tag, reuses and pops
    * the top entry when its full name matches; otherwise it parses the name again and leaves
    * openTags unchanged. An empty stack makes peek() throw, which is reported as code 201.
    */
   public final NameInfo resolveElementName(String name, boolean open) throws ProtocolException {
      NameInfo info;
      if (open) {
         info = this.parseElementName(name);
         this.openTags.push(info);
      } else {
         NameInfo top;
         try {
            top = this.openTags.peek();
         } catch (Exception e) {
            throw new ProtocolException(201, StringDecoder.decode(21, "") + name);
         }

         info = top;
         if (top.fullName.equals(name)) {
            this.openTags.pop();
         } else {
            info = this.parseElementName(name);
         }
      }

      return info;
   }

   /**
    * Splits at the first colon only when its index is above 0: "svg:rect" gives prefix svg and
    * local part rect, while ":x" keeps ":x" as the local part with no prefix. The prefix, empty
    * ones included, is looked up in namespaces. A missing entry throws code 202 unless bit 2 of
    * options is set, in which case it is reported through onError and resolves to an empty URI.
    */
   public final NameInfo parseElementName(String name) throws ProtocolException {
      String localName;
      String prefix;
      int separator = name.indexOf(':');
      if (separator > 0) {
         localName = name.substring(separator + 1);
         prefix = name.substring(0, separator);
      } else {
         prefix = "";
         localName = name;
      }

      QualifiedName entry = this.namespaces.findEntry(prefix);
      String uri;
      if (entry == null) {
         String message = StringDecoder.decode("", 6);
         if (!this.allowUnboundElementPrefix()) {
            throw new ProtocolException(202, message);
         }

         this.onError(202, message);
         uri = "";
      } else {
         uri = entry.localPart;
      }

      return new NameInfo(prefix, localName, uri, name);
   }

   /**
    * Same colon rule as parseElementName, without any namespace lookup.
    */
   public final String localName(String name) {
      int separator = name.indexOf(':');
      if (separator > 0) {
         return name.substring(separator + 1);
      }

      return name;
   }

   /**
    * Unprefixed attributes are never looked up and get an empty URI. A prefixed one with no entry
    * throws code 203 unless bit 1 of options is set, in which case it goes through onError with an
    * empty URI.
    */
   public final NameInfo parseAttributeName(String name) throws ProtocolException {
      String prefix = "";
      String localName;
      int separator = name.indexOf(':');
      if (separator > 0) {
         prefix = name.substring(0, separator);
         if (prefix.equals(StringDecoder.decode("", 58))) {
            StringDecoder.decode("", 5);
         }

         localName = name.substring(separator + 1);
      } else {
         localName = name;
      }

      String uri;
      if (prefix != null && prefix.length() != 0) {
         QualifiedName entry = this.namespaces.findEntry(prefix);
         if (entry == null) {
            String message = StringDecoder.decode("", -24);
            if (!this.allowUnboundAttributePrefix()) {
               throw new ProtocolException(203, message);
            }

            this.onError(203, message);
            uri = "";
         } else {
            uri = entry.localPart;
         }
      } else {
         uri = "";
      }

      return new NameInfo(prefix, localName, uri, name);
   }

   /**
    * Scans input from position up to end, with one state per kind of token. Every inner loop
    * returns as soon as position reaches end, leaving state and the index fields so the next call
    * continues mid-token. A state hands over by assigning state and continuing the outer loop,
    * which reads the next character first. Where a character must be handled again, position is
    * stepped back by one.
    */
   public final void parse(int end) throws ProtocolException {
      scan:
      while (this.position != end) {
         char c = this.input.charAt(this.position++);
         switch (this.state) {
            // State 0 drops to the text loop after the switch, with c not yet handled.
            case 0:
               break;
            case 2:
               // just after '<'
               this.tagStart = this.position - 2;
               // Not a tag start, so the '<' is rewound into the text and c will be read again.
               // The check below always finds that '<' at the rewound position, so strict mode
               // with checkLessThan rejects it with code 204.
               if ((this.charTable[c] & 2) == 0 && c != '/' && c != '?' && c != '!') {
                  this.segmentStart = this.position - 2;
                  this.state = 0;
                  this.position = this.position - 1;
                  if (!this.isRelaxed() && this.checkLessThan) {
                     if (this.input.charAt(this.position - 1) != '<') {
                        continue;
                     }

                     throw new ProtocolException(204, StringDecoder.decode("", 3));
                  }
                  continue;
               }

               // Falls through to scan the name that begins with c.
               this.state = 1;
            case 1:
               // element name
               while (this.state == 1) {
                  if ((this.charTable[c] & 4) != 0) {
                     if (this.position == end) {
                        return;
                     }

                     c = this.input.charAt(this.position++);
                     continue;
                  }

                  // After the name: '/' right after '<' starts an end tag, '?' a processing
                  // instruction, and '!' a comment, CDATA section or declaration. Any other
                  // character ends a start-tag name; "<a href" stops at the space.
                  this.tokenStart = this.position;
                  if (c != '!') {
                     if (c != '/') {
                        if (c == '?') {
                           this.valueStart = this.position;
                           this.flushText(0);
                           this.state = 21;
                           continue;
                        }
                     } else if (this.input.charAt(this.position - 2) == '<') {
                        this.state = 13;
                        this.valueStart = this.position;
                        continue;
                     }

                     // While doctypeSeen is set, start tags are not parsed. The segment start
                     // moves back and c is read again in text state, so these characters stay in
                     // the text.
                     if (this.doctypeSeen) {
                        this.segmentStart = this.segmentStart - 1;
                        this.state = 0;
                        this.position = this.position - 1;
                        continue;
                     }

                     // The name ends just before c. In "<br/", the '/' ends the name and is
                     // skipped later in state 3.
                     this.valueEnd = this.position - 1;
                     this.startTagName();
                     if (c == '>') {
                        this.segmentStart = this.position;
                        if (this.input.charAt(this.position - 2) == '/') {
                           this.emptyElement();
                        } else {
                           this.startElement(false);
                        }

                        // State 8 deals with whitespace after the tag.
                        this.state = 8;
                        continue;
                     }

                     this.state = 3;
                     continue;
                  }

                  // After "<!", pending text is flushed before state 22 decides what kind of
                  // markup follows.
                  this.valueStart = this.position;
                  this.flushText(0);
                  this.state = 22;
               }
               continue;
            case 3:
               // between attributes
               while (true) {
                  // Between attributes, whitespace and '/' are skipped while segmentStart follows
                  // along. A '>' with a '/' right before it closes an empty element.
                  if ((this.charTable[c] & 1) == 0 && c != '/') {
                     if (c == '>') {
                        this.tokenStart = this.position;
                        this.segmentStart = this.position;
                        if (this.input.charAt(this.position - 2) == '/') {
                           this.emptyElement();
                        } else {
                           this.startElement(false);
                        }

                        this.state = 8;
                        continue scan;
                     }

                     // In strict mode an attribute must begin with a name-start character;
                     // otherwise code 204 is thrown with the character in the message.
                     if (!this.isRelaxed() && (this.charTable[c] & 2) == 0) {
                        throw new ProtocolException(
                           204,
                           Codec.appendDecodedStringInt(
                              "", 5, new StringBuilder().append(StringDecoder.decode("", 54)).append(c)
                           )
                        );
                     }

                     // The name begins at c, which was already read, so valueStart is one back.
                     this.valueStart = this.position - 1;
                     this.state = 4;
                     continue scan;
                  }

                  this.segmentStart = this.position;
                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
            case 4:
               // attribute name
               while (this.state == 4) {
                  // The attribute name runs until whitespace, '>', '=' or '/'. Strict mode also
                  // requires every character to carry the name-character bit.
                  boolean space = (this.charTable[c] & 1) != 0;
                  boolean close = c == '>';
                  boolean equals = c == '=';
                  boolean slash = c == '/';
                  if (!space && !close && !equals && !slash) {
                     if (!this.isRelaxed() && (this.charTable[c] & 4) == 0) {
                        throw new ProtocolException(
                           204,
                           Codec.appendDecodedStringInt(
                              "", -4, new StringBuilder().append(StringDecoder.decode("", 615)).append(c)
                           )
                        );
                     }

                     if (this.position == end) {
                        return;
                     }

                     c = this.input.charAt(this.position++);
                     continue;
                  }

                  this.valueEnd = this.position - 1;
                  this.endAttrName();
                  if (space) {
                     this.state = 5;
                     this.valueStart = this.position;
                     continue;
                  }

                  if (equals) {
                     this.state = 6;
                     continue;
                  }

                  // An attribute with no value: endAttrName put valueStart past valueEnd, so the
                  // value is empty, as for disabled in "<input disabled>".
                  this.valueEnd = this.position - 1;
                  this.endAttribute();
                  if (close) {
                     this.segmentStart = this.position;
                     if (this.input.charAt(this.position - 2) == '/') {
                        this.emptyElement();
                     } else {
                        this.startElement(false);
                     }

                     this.state = 8;
                     continue;
                  }

                  this.state = 5;
               }
               continue;
            case 5:
               // after attribute name, waiting for '='
               while ((this.charTable[c] & 1) != 0) {
                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }

               // Example "<a b c=1>": after "b ", the 'c' shows b had no value. b is finished with
               // an empty value and c is scanned as a new name from its first character.
               this.valueStart = this.position - 1;
               if (c != '=') {
                  if (c != '>') {
                     this.valueEnd = this.position - 1;
                     this.endAttribute();
                     this.valueStart = this.position - 1;
                     this.state = 4;
                     continue;
                  }

                  // A '>' here ends the tag, leaving the last attribute without a value.
                  this.tokenStart = this.position;
                  this.valueEnd = this.position - 1;
                  this.endAttribute();
                  if (this.input.charAt(this.position - 2) == '/') {
                     this.emptyElement();
                  } else {
                     this.startElement(false);
                  }

                  this.state = 8;
                  continue;
               }

               this.state = 6;
               continue;
            case 6:
               // after '=', waiting for the value
               while ((this.charTable[c] & 1) != 0) {
                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }

               // Quotes start quoted values with valueStart after the quote, '&' starts an entity
               // at once, and any other character starts an unquoted value that includes it.
               if (c != '"') {
                  if (c != '>') {
                     if (c != '&') {
                        if (c != '\'') {
                           this.valueStart = this.position - 1;
                           this.state = 7;
                           continue;
                        }

                        this.state = 11;
                        this.valueStart = this.position;
                        continue;
                     }

                     this.state = 15;
                     this.entityStart = this.position;
                     this.inEntity = true;
                     this.decodedText.setLength(0);
                     continue;
                  }

                  // A '>' right after '=' gives an empty value and ends the tag outside tree mode.
                  // In tree mode it throws code 204.
                  if (!this.treeMode) {
                     this.tokenStart = this.position;
                     this.valueEnd = this.position - 1;
                     this.endAttribute();
                     if (this.input.charAt(this.position - 2) == '/') {
                        this.emptyElement();
                     } else {
                        this.startElement(false);
                     }

                     this.state = 8;
                     continue;
                  }

                  throw new ProtocolException(204, StringDecoder.decode("", 3));
               }

               this.state = 12;
               this.valueStart = this.position;
               continue;
            case 7:
               // unquoted attribute value
               while (this.state == 7) {
                  // An unquoted value runs until whitespace or '>'. An '&' saves the raw part read
                  // so far and enters entity state 15.
                  boolean close = c == '>';
                  if (c == '&') {
                     if (!this.inEntity) {
                        this.inEntity = true;
                        this.decodedText.setLength(0);
                     }

                     this.valueEnd = this.position - 1;
                     this.state = 15;
                     this.entityStart = this.position;
                     continue;
                  }

                  if ((this.charTable[c] & 1) == 0 && !close) {
                     if (this.position == end) {
                        return;
                     }

                     c = this.input.charAt(this.position++);
                     continue;
                  }

                  this.valueEnd = this.position - 1;
                  // Example "<a href=x/>": the value is "x", the '/' is left out and the element
                  // is reported as empty.
                  boolean selfClosing = this.input.charAt(this.position - 2) == '/';
                  if (close && selfClosing) {
                     this.valueEnd = this.position - 2;
                  }

                  this.tokenStart = this.position;
                  this.endAttribute();
                  if (close) {
                     this.segmentStart = this.position;
                     if (selfClosing) {
                        this.emptyElement();
                     } else {
                        this.startElement(false);
                     }

                     this.state = 8;
                     continue;
                  }

                  // Whitespace ends the value, and the scan goes back to state 3 for the next
                  // attribute.
                  this.state = 3;
               }
               continue;
            case 8:
               // after a tag
               while ((this.charTable[c] & 1) != 0) {
                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }

               // Whitespace after a tag goes to onStart via flushText(1) when the next character
               // is '<' or space is not preserved. With preserveSpace and text following, it stays
               // pending and is reported with that text.
               if (c == '<' || !this.preserveSpace) {
                  this.tokenStart = this.position - 1;
                  this.segmentEnd = this.position - 1;
                  this.valueStart = this.position - 1;
                  this.flushText(1);
               }

               // The break leads into the text loop, which handles c.
               this.state = 0;
               break;
            case 11:
               // single-quoted attribute value
               while (this.state == 11) {
                  // A single-quoted value ends at the next '\''. Unless ignoreEntities is set, '&'
                  // marks the end of the raw text so far and enters state 16.
                  if (c != '&') {
                     if (c == '\'') {
                        this.valueEnd = this.position - 1;
                        this.endAttribute();
                        this.state = 3;
                        continue;
                     }
                  } else if (!this.ignoreEntities) {
                     if (!this.inEntity) {
                        this.inEntity = true;
                        this.decodedText.setLength(0);
                     }

                     this.valueEnd = this.position - 1;
                     this.entityStart = this.position;
                     this.state = 16;
                     continue;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 12:
               // double-quoted attribute value
               while (this.state == 12) {
                  // A double-quoted value works the same way, ending at '"' and using state 17 for
                  // entities.
                  if (c != '"') {
                     if (c != '&' || this.ignoreEntities) {
                        if (this.position == end) {
                           return;
                        }

                        c = this.input.charAt(this.position++);
                        continue;
                     }

                     if (!this.inEntity) {
                        this.inEntity = true;
                        this.decodedText.setLength(0);
                     }

                     this.valueEnd = this.position - 1;
                     this.entityStart = this.position;
                     this.state = 17;
                     continue;
                  }

                  this.valueEnd = this.position - 1;
                  this.endAttribute();
                  this.state = 3;
               }
               continue;
            case 13:
               // end tag name
               if (this.input.charAt(this.position - 2) == '/' && (this.charTable[c] & 2) == 0) {
                  this.segmentStart = this.segmentStart - 1;
                  this.state = 0;
                  this.position = this.position - 1;
                  continue;
               }

               while ((this.charTable[c] & 4) != 0) {
                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }

               // Falls through to state 29 with the character that ended the name.
               this.state = 29;
               this.valueEnd = this.position - 1;
            case 29:
               // Whitespace after an end-tag name is skipped. The first other character ends the
               // element: '>' goes to state 8, anything else to state 18, which skips to '>' or
               // fails in tree mode.
               if ((this.charTable[c] & 1) == 0) {
                  this.tokenStart = this.position;
                  this.endElement(false);
                  this.state = c != '>' ? 18 : 8;
               }
               continue;
            case 14:
               // entity in text
               while (this.state == 14) {
                  // The entity name continues through name characters and '#': "&amp;" ends at ';'
                  // with the range "amp", and "&#65;" with "#65".
                  if ((this.charTable[c] & 4) == 0 && c != '#') {
                     this.tokenStart = this.position;
                     this.entityEnd = this.position - 1;
                     this.flushText(0);
                     String text = this.resolveEntity(c);
                     this.segmentEnd = this.position;
                     this.emitEntityText(text);
                     this.state = 0;
                     // A terminator other than ';' is read again as text, and segmentStart moves
                     // back one so it is included.
                     if (c != ';') {
                        this.segmentStart = this.segmentStart - 1;
                        this.position--;
                        break;
                     }
                     continue;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 15:
               // entity in unquoted attribute value
               while (this.state == 15) {
                  if ((this.charTable[c] & 4) == 0 && c != '#') {
                     this.tokenStart = this.position;
                     this.entityEnd = this.position - 1;
                     String text = this.resolveEntity(c);
                     // The raw value text before the '&' is copied into decodedText ahead of the
                     // replacement.
                     if (this.valueEnd > this.valueStart) {
                        this.decodedText.append(this.substring(this.valueStart, this.valueEnd));
                     }

                     this.decodedText.append(text);
                     this.state = 7;
                     // On ';' the raw range restarts after it. Otherwise the terminator is read
                     // again in state 7.
                     if (c != ';') {
                        this.position--;
                        break;
                     }

                     this.valueStart = this.position;
                     continue;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 16:
               // entity in single-quoted attribute value
               while (this.state == 16) {
                  // Example: "a&lt;b" in double quotes. At '&', valueEnd marks the '&'. At ';',
                  // "a" and "<" go to decodedText and valueStart moves past the ';'. At the
                  // closing quote, attributeValue appends "b", giving "a<b".
                  if ((this.charTable[c] & 4) == 0 && c != '#') {
                     this.tokenStart = this.position;
                     this.entityEnd = this.position - 1;
                     String text = this.resolveEntity(c);
                     this.decodedText.append(this.substring(this.valueStart, this.valueEnd));
                     this.decodedText.append(text);
                     // Without ';', the raw range restarts at entityEnd, so the terminator becomes
                     // the first raw character of the remainder.
                     this.valueEnd = this.entityEnd;
                     this.valueStart = this.entityEnd;
                     this.state = 11;
                     if (c != ';') {
                        this.position--;
                        break;
                     }

                     this.valueStart = this.position;
                     continue;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 17:
               // entity in double-quoted attribute value
               while (this.state == 17) {
                  if ((this.charTable[c] & 4) == 0 && c != '#') {
                     this.tokenStart = this.position;
                     this.entityEnd = this.position - 1;
                     String text = this.resolveEntity(c);
                     this.decodedText.append(this.substring(this.valueStart, this.valueEnd));
                     this.decodedText.append(text);
                     this.valueEnd = this.entityEnd;
                     this.valueStart = this.entityEnd;
                     this.state = 12;
                     if (c != ';') {
                        this.position--;
                        break;
                     }

                     this.valueStart = this.position;
                     continue;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 18:
               // After a malformed end tag, characters are skipped until '>' outside tree mode. In
               // tree mode it is error 204.
               if (!this.treeMode) {
                  if (c == '>') {
                     this.state = 0;
                  }
                  continue;
               }

               throw new ProtocolException(204, StringDecoder.decode("", 130));
            case 19:
               // After "<!-": a second '-' opens a comment whose body starts here. Anything else
               // is read as a declaration.
               if (c == '-') {
                  this.valueStart = this.position;
                  this.state = 20;
                  continue;
               }

               this.state = 23;
               continue;
            case 20:
               // comment body
               while (this.state == 20) {
                  // The comment body continues until a '-', which state 30 examines.
                  if (c == '-') {
                     this.state = 30;
                     break;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 21:
               // processing instruction
               while (this.state == 21) {
                  // A processing instruction ends at "?>". valueEnd leaves out the '?', and
                  // valueStart was set just past the opening '?'.
                  if (c == '>' && this.input.charAt(this.position - 2) == '?') {
                     this.tokenStart = this.position;
                     this.valueEnd = this.position - 2;
                     this.endProcessingInstruction();
                     this.state = 8;
                     break;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 22:
               // after "<!"
               if (c != '-') {
                  if (c != '>') {
                     if (c != '[') {
                        this.state = 23;
                        continue;
                     }

                     this.valueStart = this.position;
                     this.state = 25;
                     continue;
                  }

                  this.segmentStart = this.position;
                  this.state = 8;
                  continue;
               }

               this.state = 19;
               continue;
            case 23:
               // declaration body
               while (this.state == 23) {
                  // Quotes and '[' enter states 26, 27 and 28, so a '>' inside them does not end
                  // the declaration. Only a '>' outside them does.
                  if (c != '"') {
                     if (c != '\'') {
                        if (c != '>') {
                           if (c != '[') {
                              if (this.position == end) {
                                 return;
                              }

                              c = this.input.charAt(this.position++);
                              continue;
                           }

                           this.state = 28;
                           continue;
                        }

                        this.tokenStart = this.position;
                        this.valueEnd = this.position - 1;
                        this.endDeclaration();
                        this.state = 8;
                        continue;
                     }

                     this.state = 26;
                     continue;
                  }

                  this.state = 27;
               }
               continue;
            case 24:
               // CDATA content
               while (this.state == 24) {
                  // "]]>" ends the CDATA section, and segmentEnd leaves out the two brackets.
                  if (c == '>'
                     && this.input.charAt(this.position - 2) == ']'
                     && this.input.charAt(this.position - 3) == ']') {
                     this.tokenStart = this.position;
                     this.segmentEnd = this.position - 3;
                     this.endCdata();
                     this.state = 0;
                     break;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 25:
               // CDATA keyword
               while (this.state == 25) {
                  // The keyword ends at '[' and the content starts right after it. "]>" before any
                  // '[' ends the section with only a keyword.
                  if (c == '[') {
                     this.state = 24;
                     this.segmentStart = this.position;
                     this.valueEnd = this.position - 1;
                     break;
                  }

                  if (c == '>' && this.input.charAt(this.position - 2) == ']') {
                     this.tokenStart = this.position;
                     this.valueEnd = this.position - 2;
                     this.endCdata();
                     this.state = 0;
                     break;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 26:
               // Inside a single-quoted part of a declaration, everything up to the closing quote
               // is skipped.
               while (this.state == 26) {
                  if (c == '\'') {
                     this.state = 23;
                     continue;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 27:
               // Inside a double-quoted part of a declaration, everything up to the closing quote
               // is skipped.
               while (this.state == 27) {
                  if (c == '"') {
                     this.state = 23;
                     continue;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 28:
               // Inside a bracketed part of a declaration, everything up to ']' is skipped.
               while (this.state == 28) {
                  if (c == ']') {
                     this.state = 23;
                     continue;
                  }

                  if (this.position == end) {
                     return;
                  }

                  c = this.input.charAt(this.position++);
               }
               continue;
            case 30:
               // One '-' has been seen. A second leads to state 31; anything else returns to the
               // comment body.
               if (c == '-') {
                  this.state = 31;
                  continue;
               }

               this.state = 20;
               continue;
            case 31:
               // after "--" inside a comment
               if (this.commentSpacing) {
                  // With commentSpacing, a third '-' goes back to state 19, and whitespace right
                  // after "--" ends the comment while staying in this state.
                  if (c == '-') {
                     this.state = 19;
                     continue;
                  }

                  if (Character.isWhitespace(c)) {
                     if (this.input.charAt(this.position - 3) == '-'
                        && this.input.charAt(this.position - 2) == '-') {
                        this.tokenStart = this.position;
                        this.valueEnd = this.position - 3;
                        this.endComment();
                     }
                     continue;
                  }
               }

               // "-->" ends the comment; valueEnd leaves out the two dashes.
               if (c == '>') {
                  this.tokenStart = this.position;
                  this.valueEnd = this.position - 3;
                  this.endComment();
                  this.segmentStart = this.position;
                  this.state = 8;
                  continue;
               }

               // Otherwise "--" followed by anything but '>' is error 204.
               throw new ProtocolException(204, StringDecoder.decode("", -7));
            default:
               continue;
         }

         // plain text
         while (this.state == 0) {
            // In text, '<' flushes pending text with mode 2, '&' marks the end of the text before
            // an entity, and a newline flushes with mode 3 when normalizeNewlines is set. Every
            // other character extends the segment.
            if (c != '\n') {
               if (c != '&') {
                  if (c == '<') {
                     this.tokenStart = this.position - 1;
                     this.segmentEnd = this.position - 1;
                     this.valueStart = this.position;
                     this.flushText(2);
                     this.state = 2;
                     if (!this.skipAttributes) {
                        // A new vector per tag, so attribute lists already handed to earlier
                        // PathNodes are not changed.
                        this.tagHistory = new Vector();
                     }
                     continue;
                  }
               } else if (!this.ignoreEntities) {
                  this.segmentEnd = this.position - 1;
                  this.entityStart = this.position;
                  this.state = 14;
                  continue;
               }
            } else if (this.normalizeNewlines) {
               this.tokenStart = this.position;
               this.segmentEnd = this.position;
               this.flushText(3);
            }

            if (this.position == end) {
               return;
            }

            c = this.input.charAt(this.position++);
         }
      }
   }

   static {
      // Bit 1 marks space, tab, line feed, carriage return and form feed as whitespace.
      charClasses[32] |= 1;
      charClasses[9] |= 1;
      charClasses[10] |= 1;
      charClasses[13] |= 1;
      charClasses[12] |= 1;
      // 6 sets both the name-start bit 2 and the name-character bit 4: for ':' and '_', the ASCII
      // letters and the ranges below.
      charClasses[58] |= 6;
      charClasses[95] |= 6;

      for (int i = 65; i <= 90; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 97; i <= 122; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 192; i <= 214; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 216; i <= 246; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 248; i <= 767; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 880; i <= 893; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 895; i <= 8191; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 8204; i <= 8205; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 8304; i <= 8591; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 11264; i <= 12271; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 12289; i <= 55295; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 63744; i <= 64975; i++) {
         charClasses[i] |= 6;
      }

      for (int i = 65008; i <= 65533; i++) {
         charClasses[i] |= 6;
      }

      // These get only bit 4: '-', '.', code 183, the digits and the ranges below may continue a
      // name but not begin it, unless digitNames adds bit 2 to digits.
      charClasses[45] |= 4;
      charClasses[46] |= 4;
      charClasses[183] |= 4;

      for (int i = 48; i <= 57; i++) {
         charClasses[i] |= 4;
      }

      for (int i = 768; i <= 879; i++) {
         charClasses[i] |= 4;
      }

      for (int i = 8255; i <= 8256; i++) {
         charClasses[i] |= 4;
      }
   }
}
