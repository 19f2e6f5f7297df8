package crypto2;

import java.util.Vector;

/**
 * Holder of a vector of items
 */
public class ItemList
{
    public ItemList()
    {
        // The vector is raw, so any object type can be stored.
        items = new Vector();
    }

    /**
     *  Item container
     */
    public Vector items;
}
