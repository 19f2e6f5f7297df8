package crypto2;

import java.util.Iterator;

import app.StringDecoder;

/**
 * Convenience class for implementing iterators for transforming collections.
 *
 */
public abstract class TransformingIterator<OUT_T, IN_T> implements Iterator<OUT_T>
{
    /**
     *  Entry transforming method
     */
    public abstract OUT_T transform(final IN_T item);

    /**
     *  The backing iterator
     */
    public Iterator source = null;

    /**
     *  Is the collection read-only?
     */
    public boolean readOnly = false;

    /**
     *  Constructor
     */
    public TransformingIterator(final Iterator source, final boolean readOnly)
    {
        // The source iterator is stored as given and advanced by this iterator.
        this.source = source;
        this.readOnly = readOnly;
    }

    /**
     * 
     *  @see  java.util.Iterator#hasNext()
     */
    public boolean hasNext()
    {
        return (source.hasNext());
    }

    /**
     * 
     *  @see  java.util.Iterator#next()
     */
    public OUT_T next()
    {
        Object entry = source.next();
        // Null entries pass through without calling transform.
        return ((entry == null) ? null : transform((IN_T)entry));
    }

    /**
     * 
     *  @see  java.util.Iterator#remove()
     */
    public void remove()
    {
        // With readOnly set, removal always throws and the source is left unchanged.
        if (!readOnly)
            source.remove();
        else
            throw new UnsupportedOperationException(StringDecoder.decode(-65, "P0$0\"0,))h98$$$,&$46it69;4<9/520\u007f)2b1!$\"j''&2b"));  //$NON-NLS-1$
    }

} // TransformingIterator
