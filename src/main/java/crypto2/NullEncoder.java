package crypto2;

// Adds no members of its own.
public class NullEncoder extends ObjectIdentifier
{
}
