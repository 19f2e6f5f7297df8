/*
 * Wraps a list iterator so callers see converted elements: elements read through next or previous
 * pass through transform, and values written through add or set pass through untransform first.
 * Position queries such as hasPrevious and nextIndex go straight to the wrapped iterator. Nulls
 * cross in both directions without conversion. When readOnly is set, add and set throw
 * UnsupportedOperationException before touching the wrapped iterator.
 */
package crypto2;

import app.StringDecoder;
import java.util.ListIterator;

public abstract class ConvertingListIterator<OUT_T, IN_T> extends
		TransformingIterator<OUT_T, IN_T> implements ListIterator<OUT_T> {
	/**
	 * Same iterator given to the superclass, kept with its ListIterator type so the backward,
	 * index and writing calls can reach it.
	 */
	public ListIterator delegate;

	public ConvertingListIterator(final ListIterator listIterator,
			final boolean readOnly) {
		super(listIterator, readOnly);
		this.delegate = null;
		this.delegate = listIterator;
	}

	// converts a value back to the element type of the wrapped iterator
	protected abstract IN_T untransform(OUT_T value);

	@Override
	public void add(final OUT_T value) {
		if (this.readOnly)
			throw new UnsupportedOperationException(StringDecoder.decodeAt(5, ""));
		final ListIterator delegate = this.delegate;
		Object converted;
		if (value == null) {
			converted = null;
		} else {
			converted = this.untransform(value);
		}
		delegate.add(converted);
	}

	@Override
	public boolean hasPrevious() {
		return this.delegate.hasPrevious();
	}

	@Override
	public int nextIndex() {
		return this.delegate.nextIndex();
	}

	@Override
	public OUT_T previous() {
		final IN_T element = (IN_T) this.delegate.previous();
		Object converted;
		if (element == null) {
			converted = null;
		} else {
			converted = this.transform(element);
		}
		return (OUT_T) converted;
	}

	@Override
	public int previousIndex() {
		return this.delegate.previousIndex();
	}

	@Override
	public void set(final OUT_T value) {
		if (!this.readOnly) {
			final ListIterator delegate = this.delegate;
			Object converted;
			if (value == null) {
				converted = null;
			} else {
				converted = this.untransform(value);
			}
			// As the ListIterator contract requires, set replaces the element last returned by
			// next or previous.
			delegate.set(converted);
			return;
		}
		throw new UnsupportedOperationException(StringDecoder.decodeAt(5, ""));
	}
}
