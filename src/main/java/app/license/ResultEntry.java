package app.license;

/**
 * One name/value pair of a challenge response, such as a selectable option.
 */
public class ResultEntry {
    public Element element;

    public ResultEntry(String key, String value) {
        this.element = new Element(new Text(key), new Text(value));
    }

    public static class Element {
        public Text key;
        public Text value;

        public Element(Text key, Text value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class Text {
        public String value;

        public Text(String value) {
            this.value = value;
        }

        public String text() {
            return value;
        }
    }
}
