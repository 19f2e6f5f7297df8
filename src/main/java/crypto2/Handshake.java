package crypto2;

/**
 * Adds no members of its own; all of its behaviour comes from TaggedTypeBase.
 */
public class Handshake extends TaggedTypeBase {}
