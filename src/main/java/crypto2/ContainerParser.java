package crypto2;

import java.util.Vector;

public class ContainerParser {
    public TextBuffer store;
    public String title;
    public String text;
    public byte[] data;
    public Vector entries;
    public int secondaryIndex;
    public int index;

    public ContainerParser() {
        byte[] initial = Defaults.defaultBytes;
        this.entries = new Vector();
        this.text = "";
        this.store = new TextBuffer();
        this.index = -1;
        this.secondaryIndex = -1;
    }

    public KeyHolder currentSource() {
        boolean hasPrimary = this.current() != null && this.current().primary != null;
        if (hasPrimary) {
            return this.current().primary;
        } else if (this.hasData()) {
            return this.current().tertiary.current;
        } else {
            boolean hasChoice = this.current() != null && this.current().quaternary != null;
            if (hasChoice) {
                return this.current().quaternary.selected.state;
            } else {
                boolean hasSecondary = this.current() != null && this.current().secondary != null;
                if (hasSecondary) {
                    return this.current().secondary.state;
                } else {
                    boolean hasRoot = this.current() != null && this.current().quinary != null;
                    return hasRoot ? this.current().quinary.model : null;
                }
            }
        }
    }

    public void addTag(KeyHolder key) {
        Context2 ctx = new Context2();
        ctx.primary = key;
        this.entries.add(ctx);
    }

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

    public boolean hasData() {
        return this.current() != null && this.current().tertiary != null;
    }

    public Vector collectValues() {
        Context2 ctx = null;
        Vector converted = new Vector();

        for(int i = 0; i < this.entries.size(); ++i) {
            ctx = (Context2)this.entries.get(i);
            if (ctx.tertiary != null) {
                for(int j = 0; j < ctx.tertiary.entries.size(); ++j) {
                    StringValue value = new StringValue((CertHolder2)ctx.tertiary.entries.get(j));
                    converted.add(value);
                }
            } else if (ctx.quaternary != null) {
                for(int j = 0; j < ctx.quaternary.choices.size(); ++j) {
                    StringValue value = new StringValue((CertHolder2)ctx.quaternary.choices.get(j));
                    converted.add(value);
                }
            } else if (ctx.secondary != null) {
                converted.add(ctx.secondary);
            } else if (ctx.quinary != null && ctx.quinary.rootNode != null) {
                converted.add(ctx.quinary.rootNode);
            }
        }

        return converted;
    }

    public void select(String value) {
        this.index = -1;
        if (value != null && value.length() != 0 && !value.equals("") && this.entries.size() != 0) {
            if (1 == this.entries.size()) {
                if (((Context2)this.entries.get(0)).tertiary != null) {
                    DocumentParser parser = ((Context2)this.entries.get(0)).tertiary;
                    int found = CertificateUtils.findCertificateIndex(parser.entries, value);
                    if (found < 0) {
                        throw new ProtocolException(271, app.StringDecoder.decode("", -12));
                    }

                    parser.root = new StringValue((CertHolder2)parser.entries.get(found));
                    if (!Base64Utils.isEmptyString((String)parser.names.get(found))) {
                        CertificateUtils.parseEncoded(parser.current, parser.lookupValue((String)parser.names.get(found)));
                    }
                }

                if (((Context2)this.entries.get(0)).quaternary != null) {
                    ChoiceSlot slot = ((Context2)this.entries.get(0)).quaternary;
                    int found = CertificateUtils.findCertificateIndex(slot.choices, value);
                    if (found < 0) {
                        throw new ProtocolException(271, app.StringDecoder.decode("", 68));
                    }

                    slot.selected = new StringValue((CertHolder2)slot.choices.get(found));
                }

                return;
            } else {
                Vector sources = new Vector();

                for(int i = 0; i < this.entries.size(); ++i) {
                    Context2 ctx = (Context2)this.entries.get(i);
                    if (ctx.tertiary != null) {
                        sources.add(ctx.tertiary.root.source);
                    }

                    if (ctx.quaternary != null) {
                        sources.add(ctx.quaternary.selected.source);
                    }

                    if (ctx.secondary != null) {
                        sources.add(ctx.secondary.source);
                    }

                    if (ctx.primary != null) {
                        sources.add((Object)null);
                    }

                    if (ctx.quinary != null) {
                        sources.add(ctx.quinary.rootNode);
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

    public StringValue currentValue() {
        Context2 ctx = this.current();
        if (ctx == null) {
            return null;
        } else if (ctx.tertiary != null) {
            return ctx.tertiary.root;
        } else if (ctx.quaternary != null) {
            return ctx.quaternary.selected;
        } else {
            return ctx.quinary != null ? ctx.quinary.rootNode : ctx.secondary;
        }
    }

    public void reset() {
        this.entries.clear();
        this.title = "";
        this.data = Defaults.defaultBytes;
        this.text = "";
        this.store.clear();
        this.index = -1;
    }
}
