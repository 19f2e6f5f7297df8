package crypto2;

public class LegacyTable extends Attribute {
}
