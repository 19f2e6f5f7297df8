package crypto2;

/**
 * A range of sizes in bits: from first to second in steps of third (a step of 0 allows first
 * only).
 */
public class IntTriple {
    public int first;
    public int second;
    public int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
