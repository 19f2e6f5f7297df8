/*
 * Returns one shared String per distinct character run of a StringBuilder, using a chained hash
 * table with a seeded hash. Lookups compare stored hashes, then characters; a miss adds an entry
 * at its bucket's head and may double the table.
 */
package crypto2;

public class StringInterner
{
    public int size;
    /**
     * Bucket count minus one; always of the form 2^k - 1, so hash & mask is a valid index.
     */
    public int mask = 31;
    public Entry[] buckets;
    public int seed;

    public StringInterner()
    {
        this.buckets = new Entry[mask + 1];
        // Seeded from the clock, so bucket placement differs from run to run.
        this.seed = (int) System.currentTimeMillis();

    }

    public String intern(StringBuilder sb, int start, int end)
    {
        int len = end - start;
        if (len <= 0)
        {
            return "";
        }

        int acc = seed + len;
        acc += sb.charAt(start) ^ acc << 7;
        for (int i = start + 1; i < end; i++)
        {
            char c = sb.charAt(i);
            acc += acc << 7 ^ c;
        }
        // Final shifts mix high bits into the low bits that the mask selects.
        acc -= acc >> 17;
        acc -= acc >> 11;
        acc -= acc >> 5;

        int idx = acc & mask;
        Entry entry = buckets[idx];

        while (entry != null)
        {
            if (entry.hash == acc)
            {
                String s = entry.value;
                boolean match = s.length() == len;
                for (int i = 0; match && i < len; i++)
                {
                    match = s.charAt(i) == sb.charAt(start + i);
                }
                if (match)
                {
                    return entry.value;
                }
            }
            entry = entry.next;
        }

        String ret = sb.substring(start, end);
        entry = new Entry(ret, acc, buckets[idx]);
        buckets[idx] = entry;
        size++;

        // Grow when the count before this insertion reached the mask
        if (size == mask + 1)
        {
            // With mask 31, the 32nd entry makes size 32, so the table moves to 64 buckets with
            // mask 63; each entry's bucket is recomputed from its stored hash.
            int mask2 = (mask << 1) + 1;
            Entry[] buckets2 = new Entry[mask2 + 1];
            for (int i = 0; i < buckets.length; i++)
            {
                Entry e = buckets[i];
                while (e != null)
                {
                    int idx2 = e.hash & mask2;
                    Entry tmp = e.next;
                    e.next = buckets2[idx2];
                    buckets2[idx2] = e;
                    e = tmp;
                }
            }
            mask = mask2;
            buckets = buckets2;
        }

        return ret;
    }

    public class Entry
    {
        public String value;
        public int hash;
        public Entry next;

        public Entry(String value, int hash, Entry next)
        {
            this.value = value;
            this.hash = hash;
            this.next = next;
        }
    }
}
