/*
 * Holds a list of Context2 entries, each carrying one or more optional sources (key holder,
 * document parser, choice slot, data holder, property parser), and tracks which entry is current.
 * load hands this parser and its text store to CertificateUtils.importData. select then picks
 * either a certificate inside the only entry or, with several entries, the candidate position
 * matching the value. current, currentSource and currentValue read from the selected entry and
 * fall back to the first one. reset empties the state before a new load.
 */
package crypto2;

import java.util.Vector;

public class ContainerParser {
    public TextBuffer store;
    public String title;
    public String text;
    public byte[] data;
    /**
     * Context2 objects in insertion order; positions in this list are what index refers to.
     */
    public Vector entries;
    /**
     * Count reported by importData during load; it is -1 until a load sets it.
     */
    public int secondaryIndex;
    /**
     * Set by select; -1, or any value outside the list, makes current fall back to the first
     * entry.
     */
    public int index;

    public ContainerParser() {
        byte[] initial = Defaults.EMPTY;
        this.entries = new Vector();
        this.text = "";
        this.store = new TextBuffer();
        this.index = -1;
        this.secondaryIndex = -1;
    }

    /**
     * Checks the current entry's fields in a fixed order: key holder, then document parser, choice
     * slot, data holder and property parser. It returns the config of the first one present, or
     * null when there is no entry or none of them is set.
     */
    public CertConfig currentSource() {
        boolean hasPrimary = this.current() != null && this.current().keyHolder != null;
        if (hasPrimary) {
            return this.current().keyHolder;
        } else if (this.hasData()) {
            return this.current().documentParser.current;
        } else {
            boolean hasChoice = this.current() != null && this.current().choiceSlot != null;
            if (hasChoice) {
                return this.current().choiceSlot.selected.state;
            } else {
                boolean hasSecondary = this.current() != null && this.current().dataHolder != null;
                if (hasSecondary) {
                    return this.current().dataHolder.state;
                } else {
                    boolean hasRoot = this.current() != null && this.current().propertyParser != null;
                    return hasRoot ? this.current().propertyParser.config : null;
                }
            }
        }
    }

    /**
     * Appends an entry holding only the key, so currentSource returns it when that entry is
     * current, while collectValues adds nothing for it.
     */
    public void addTag(CertConfig key) {
        Context2 ctx = new Context2();
        ctx.keyHolder = key;
        this.entries.add(ctx);
    }

    /**
     * importData reports back through one-element arrays: countOut becomes secondaryIndex, and a
     * true textOut makes the source also be stored and read as text.
     */
    public void load(byte[] source, String sourceName) {
        int[] countOut = new int[1];
        countOut[0] = 0;
        boolean[] textOut = new boolean[1];
        textOut[0] = false;
        CertificateUtils.importData(this, source, sourceName, this.store, textOut, countOut);
        this.secondaryIndex = countOut[0];
        if (textOut[0]) {
            String content = Base64Utils.newStringTrimNul(source);
            this.text = content;
            CertificateUtils.readFile(this.text);
        }

    }

    /**
     * True only when a current entry exists and has a document parser; currentSource uses this as
     * its second check.
     */
    public boolean hasData() {
        return this.current() != null && this.current().documentParser != null;
    }

    /**
     * Flattens all entries into DataHolder values. Every certificate of a document parser or
     * choice slot is wrapped in a new DataHolder, a data holder is added as it is, and a property
     * parser contributes its root node only if that is set. Entries holding only a key add
     * nothing, so positions in the result need not match positions in entries.
     */
    public Vector collectValues() {
        Context2 ctx = null;
        Vector converted = new Vector();

        for(int i = 0; i < this.entries.size(); ++i) {
            ctx = (Context2)this.entries.get(i);
            if (ctx.documentParser != null) {
                for(int j = 0; j < ctx.documentParser.entries.size(); ++j) {
                    DataHolder value = new DataHolder((CertHolder2)ctx.documentParser.entries.get(j));
                    converted.add(value);
                }
            } else if (ctx.choiceSlot != null) {
                for(int j = 0; j < ctx.choiceSlot.choices.size(); ++j) {
                    DataHolder value = new DataHolder((CertHolder2)ctx.choiceSlot.choices.get(j));
                    converted.add(value);
                }
            } else if (ctx.dataHolder != null) {
                converted.add(ctx.dataHolder);
            } else if (ctx.propertyParser != null && ctx.propertyParser.rootNode != null) {
                converted.add(ctx.propertyParser.rootNode);
            }
        }

        return converted;
    }

    /**
     * index is reset first, so a null or empty value, or an empty list, leaves current pointing at
     * the first entry.
     */
    public void select(String value) {
        this.index = -1;
        if (value != null && value.length() != 0 && !value.equals("") && this.entries.size() != 0) {
            // With a single entry the value selects a certificate inside that entry, not the entry
            // itself, and index stays -1. An entry with both a document parser and a choice slot
            // gets both updated.
            if (1 == this.entries.size()) {
                if (((Context2)this.entries.get(0)).documentParser != null) {
                    DocumentParser parser = ((Context2)this.entries.get(0)).documentParser;
                    int found = CertificateUtils.findCertificateIndex(parser.entries, value);
                    // A value with no matching certificate is an error, not a silent no-op.
                    if (found < 0) {
                        throw new ProtocolException(271, app.StringDecoder.decode("", -12));
                    }

                    parser.root = new DataHolder((CertHolder2)parser.entries.get(found));
                    // If the chosen certificate has a non-empty name, the value looked up for that
                    // name is also parsed into the parser's current config.
                    if (!Base64Utils.isEmptyString((String)parser.names.get(found))) {
                        CertificateUtils.parseEncoded(parser.current, parser.lookupValue((String)parser.names.get(found)));
                    }
                }

                if (((Context2)this.entries.get(0)).choiceSlot != null) {
                    ChoiceSlot slot = ((Context2)this.entries.get(0)).choiceSlot;
                    int found = CertificateUtils.findCertificateIndex(slot.choices, value);
                    if (found < 0) {
                        throw new ProtocolException(271, app.StringDecoder.decode("", 68));
                    }

                    slot.selected = new DataHolder((CertHolder2)slot.choices.get(found));
                }

                return;
            } else {
                // With several entries, each present field of every entry adds one candidate, with
                // a key holder adding null. The position of the match in this list becomes index.
                Vector sources = new Vector();

                for(int i = 0; i < this.entries.size(); ++i) {
                    Context2 ctx = (Context2)this.entries.get(i);
                    if (ctx.documentParser != null) {
                        sources.add(ctx.documentParser.root.source);
                    }

                    if (ctx.choiceSlot != null) {
                        sources.add(ctx.choiceSlot.selected.source);
                    }

                    if (ctx.dataHolder != null) {
                        sources.add(ctx.dataHolder.source);
                    }

                    if (ctx.keyHolder != null) {
                        sources.add((Object)null);
                    }

                    if (ctx.propertyParser != null) {
                        sources.add(ctx.propertyParser.rootNode);
                    }
                }

                this.index = CertificateUtils.findCertificateIndex(sources, value);
                if (this.index >= 0) {
                    return;
                }

                throw new ProtocolException(271, app.StringDecoder.decode("", 6));
            }
        }
    }

    /**
     * Returns the entry at index when index is in range, else the first entry, else null for an
     * empty list. For example, index -1 with three entries yields the entry at position 0.
     */
    public final Context2 current() {
        int selected = this.index;
        if (selected >= 0 && selected < this.entries.size()) {
            return (Context2)this.entries.get(this.index);
        } else {
            return this.entries.size() > 0 ? (Context2)this.entries.get(0) : null;
        }
    }

    public void addEntry(Context2 entry) {
        this.entries.add(entry);
    }

    /**
     * Reads the current entry in the order document parser root, choice slot selection, property
     * parser root, data holder. Unlike currentSource it ignores key holders and prefers the
     * property parser over the data holder.
     */
    public DataHolder currentValue() {
        Context2 ctx = this.current();
        if (ctx == null) {
            return null;
        } else if (ctx.documentParser != null) {
            return ctx.documentParser.root;
        } else if (ctx.choiceSlot != null) {
            return ctx.choiceSlot.selected;
        } else {
            return ctx.propertyParser != null ? ctx.propertyParser.rootNode : ctx.dataHolder;
        }
    }

    /**
     * After this, current returns null until entries are added again.
     */
    public void reset() {
        this.entries.clear();
        this.title = "";
        this.data = Defaults.EMPTY;
        this.text = "";
        this.store.clear();
        this.index = -1;
    }
}
