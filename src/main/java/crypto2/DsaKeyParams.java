package crypto2;

/**
 * DSA key parts as unsigned big-endian bytes: prime p, subprime q, generator g, public value y
 * and private value x (null when absent).
 */
public class DsaKeyParams
{
	public byte[] p;
	public byte[] q;
	public byte[] g;
	public byte[] y;
	public byte[] x;
}
