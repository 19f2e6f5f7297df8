/*
 * Presents a backing collection as a collection of another element type. Reads map elements
 * through convertForward, and writes map them back through convertBackward before they reach the
 * backing collection; null passes through unchanged both ways. Size and emptiness come straight
 * from the backing collection, so each view element stands for one backing element. The readOnly
 * flag blocks every mutating method with UnsupportedOperationException, including removal through
 * the iterator. Subclasses supply the two conversions and contains.
 */
package crypto2;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

import app.StringDecoder;

/**
 * Convenience class for implementing collections as adapters providing
 * a transformed view on another collection.
 *
 */
public abstract class TransformingCollection<OUT_T, IN_T> implements Collection<OUT_T>
{

    /**
     * Type conversion method
     */
    public abstract OUT_T convertForward(final IN_T item);

    /**
     *  Reverse type conversion method
     */
    public abstract IN_T convertBackward(final OUT_T item);

    /**
     *  The backing collection
     */
    public Collection backing = null;

    /**
     *  Is the collection read-only?
     */
    public boolean readOnly = false;

    /**
     *  Constructor
     */
    public TransformingCollection(final Collection backing, final boolean readOnly)
    {
        this.backing = backing;
        this.readOnly = readOnly;
    }

    /**
     *  Forwarding with null check
     */
    public final OUT_T forwardNullSafe(final IN_T entry)
    {
        return (entry == null) ? null : convertForward(entry);
    }

    /**
     *  Reverse forwarding with null check
     */
    public final IN_T backwardNullSafe(final OUT_T entry)
    {
        return (entry == null) ? null : convertBackward(entry);
    }

    /**
     *  (From interface)
     * 
     *  @see  java.util.Collection#add(E)
     */
    public boolean add(final OUT_T ob)
    {
        // The element is converted backward before storing, so the backing collection holds IN_T
        // values.
        if (!readOnly)
            return backing.add(backwardNullSafe(ob));
        else
            throw new UnsupportedOperationException(StringDecoder.decode(6, "Iwm{k\u007feb`/`c}{}w\u007fc}} ;ptmk hq#v`gc%fdgu#"));  //$NON-NLS-1$
    }

    public boolean addAll(Collection< ? extends OUT_T> c)
    {
        // This throws whatever readOnly is, so elements can only be added one at a time through
        // add.
        throw new RuntimeException(StringDecoder.decode("\t-.\n !n&#q<< u/2,y36,1;2%/6& k", 200));  //$NON-NLS-1$
    }

    /**
     *  (From interface)
     * 
     *  @see  java.util.Collection#clear()
     */
    public void clear()
    {
        if (!readOnly)
            backing.clear();
        else
            throw new UnsupportedOperationException(StringDecoder.decode("Yg}k{ourp?03-+-'/3--pk $=;p8!s&073u647%s", -74));  //$NON-NLS-1$
    }

    /**
     * 
     *  @see  java.util.Collection#contains(java.lang.Object)
     */
    public abstract boolean contains(Object ob);

    /**
     * 
     *  @see  java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection c)
    {
        // An empty argument yields true; the check stops at the first element that contains
        // rejects.
        for (Object a : c)
        {
            if (!contains(a))
                return false;
        }
        return true;
    }

    /**
     *  @see  java.util.Collection#isEmpty()
     */
    public boolean isEmpty()
    {
        return (backing.isEmpty());
    }

    /**
     * 
     *  @see  java.util.Collection#iterator()
     */
    public Iterator<OUT_T> iterator()
    {
        // The anonymous iterator converts each backing element forward. TransformingIterator.next
        // returns null entries as null before transform is reached. The iterator also receives
        // readOnly, so its remove obeys the same flag.
        return new TransformingIterator<OUT_T, IN_T> (backing.iterator(), readOnly)
        {

            @Override
            public OUT_T transform(final IN_T entry)
            {
                return convertForward(entry);
            }

        };
    }

    /**
     * 
     *  @see  java.util.Collection#remove(java.lang.Object)
     */
    public boolean remove(final Object ob)
    {
        if (!readOnly)
        {
            // The unchecked cast is not verified at run time; the argument is converted backward
            // so it matches the stored IN_T form.
            return backing.remove(backwardNullSafe((OUT_T)ob));
        }
        else
            throw new UnsupportedOperationException(StringDecoder.decode(5, "Jvbzh~bcc.\u007fb~zzv|br|#:wunj?ir\"qadb*ggfr\""));  //$NON-NLS-1$
    }

    /**
     * 
     *  @see  java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection c)
    {
        if (!readOnly)
        {
            boolean retval = false;
            // Each element goes through remove, so it is converted the same way; the result is
            // true if any single removal succeeded.
            for (Object a : c)
                if (remove(a))
                    retval = true;
            return retval;
        }
        else
            throw new UnsupportedOperationException(StringDecoder.decode(31, "Ppdpbplii(yxdddlfdtv)4y\u007fdl9sh<o{~$l--(<h"));  //$NON-NLS-1$
    }

    /**
     * 
     *  @see  java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection c)
    {
        if (!readOnly)
        {
            boolean retval = false;
            // Removal goes through this iterator, so the backing collection is not changed
            // behind its back.
            for (Iterator iter = iterator(); iter.hasNext(); )
            {
                Object entry = iter.next();
                // The argument collection is tested against the forward-converted view elements,
                // not against the stored backing values.
                if (!c.contains(entry))
                {
                    iter.remove();
                    retval = true;
                }
            }
            return retval;
        }
        else
            throw new UnsupportedOperationException(StringDecoder.decode("\b8,8*8$!!p! <<<4>,<>a|17,t!kp$wcfl$ee`t ", 1767));  //$NON-NLS-1$
    }

    /**
     * 
     *  @see  java.util.Collection#size()
     */
    public int size()
    {
        return (backing.size());
    }

    /**
     * 
     *  @see  java.util.Collection#toArray()
     */
    public Object[] toArray()
    {
        // An array of exactly size() is filled completely, so no trailing null is written.
        return toArray(new Object[size()]);
    }

    /**
     * 
     *  @see  java.util.Collection#toArray(T[])
     */
    public < T > T[] toArray(T[] array)
    {
        // A too-small array is replaced by a new array of the caller's element type.
        if (array.length < size())
            array = (T[])Array.newInstance(array.getClass().getComponentType(), size());
        int index = 0;
        for (Iterator iter = iterator(); iter.hasNext();)
            array[index++] = (T)iter.next();
        // As Collection.toArray requires, the slot after the last element is set to null. With 3
        // elements and an array of 5, slots 0 to 2 are filled, slot 3 becomes null and slot 4
        // keeps its value.
        if (array.length > size())
            array[size()] = null;
        return array;
    }

} // TransformingCollection
