/*
 * Lists numbers of the form prime + step*k, up to limit, that have no factor in a table of small
 * odd primes. It sieves windows of at most 32768 candidates at a time. The constructor builds
 * smallPrimes by trial division and sieves the first window. nextCandidate walks the unmarked
 * slots. When a window runs out, it moves prime past that window and sieves again, and it returns
 * null once prime exceeds limit.
 */
package crypto2;

import java.math.BigInteger;

import app.StringDecoder;

public class PrimeGenerator
{
    public BigInteger prime;
    public BigInteger limit;
    public BigInteger step;
    public boolean composite[];
    public int index;

    public int smallPrimes[] = new int[3511];

    public PrimeGenerator(BigInteger prime, BigInteger limit, BigInteger step) throws FormatException
    {
        int i, j, ctrl, last;

        this.prime = prime;
        this.limit = limit;
        this.step = step;
        this.index = 0;

        ctrl = 1;
        last = 0;

        // Slot 0 holds 1. modInverse modulo 1 gives 0, so markComposites skips it.
        smallPrimes[last++] = 1;

        // trial division by the first found primes is enough for this range
        for (i = 3; i <= 2 * 16359 + 1; i+=2)
        {
            // Tests i against at most the 53 odd primes at indices 1..53. These primes pass 181,
            // the square root of the largest i, 32719.
            for (j = 1; j < ctrl && i % smallPrimes[j] != 0; j++) {}

            if (j == ctrl)
            {
                smallPrimes[last] = i;
                ctrl = (54 < last) ? 54 : last;
                last++;
            }
        }

        this.sieve();
    }

    public BigInteger nextCandidate() throws FormatException
    {
        int i;
        for (i = index; i < composite.length; ++i)
        {
            if (!composite[i])
            {
                break;
            }
        }
        index = i;

        if (index == composite.length)
        {
            this.prime = this.prime.add(this.step.multiply(BigInteger.valueOf(composite.length)));
            if (this.prime.compareTo(this.limit) > 0)
            {
                return null;
            }
            this.index = 0;
            this.sieve();
            return nextCandidate();
        }

        this.index = this.index + 1;

        // index has already moved past the slot found, so with prime 101 and step 2, slot 3 yields
        // 107.
        return this.prime.add(this.step.multiply(BigInteger.valueOf(this.index - 1)));
    }

    public void sieve() throws FormatException
    {
        if (step.equals(BigInteger.ZERO))
        {
            throw new FormatException(StringDecoder.decodeText("n[Vrbx)yccxbk0\u007f}g4ws7B\\HT2", 931));
        }

        int size = limit.subtract(prime).divide(step).add(BigInteger.ONE).min(BigInteger.valueOf(32768)).intValue();

        composite = new boolean[size];

        for (int i = 0; i < 3511; ++i)
        {
            // Throws ArithmeticException when step shares a factor with a small prime.
            BigInteger inverse = step.modInverse(BigInteger.valueOf(smallPrimes[i]));

            markComposites(composite, smallPrimes[i], prime, step, inverse.intValue());
        }
    }

    public void markComposites(boolean p[], int k, BigInteger g, BigInteger h, int i)
    {
        int j;

        if (i <= 0)
        {
            return;
        }

        // Finds the smallest offset j with g + h*j divisible by k. For g=101, h=2, k=3 this gives
        // (3-2)*2%3 = 2, and 101+4 = 105.
        j = (k - g.mod(BigInteger.valueOf(k)).intValue()) * i % k;

        // do not mark the small prime itself as composite
        if (((g.bitLength() + 31) / 32) <= 1 && g.add(h.multiply(BigInteger.valueOf(j))).intValue() == k) { j += k; }

        for (; j < composite.length; j += k)
        {
            p[j] = true;
        }
    }
}
