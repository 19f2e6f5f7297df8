package crypto2;

/**
 * Adds no members of its own; all of its behaviour comes from ChainedCoder.
 */
public class Handshake extends ChainedCoder {}
