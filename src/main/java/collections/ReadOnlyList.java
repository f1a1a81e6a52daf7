/*
 * Presents a list whose contents cannot be changed through it. The given list is wrapped in
 * Collections.unmodifiableList, and every List method forwards to that wrapper. Reads pass
 * through, while add, remove, set, clear and the other mutators throw
 * UnsupportedOperationException. Iterators and sub-lists come from the wrapper and refuse changes
 * the same way.
 */
package collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class ReadOnlyList<E> implements List<E>, RandomAccess {

    private final List<E> delegate;

    private ReadOnlyList(List<E> delegate) {
        // The wrapper is a view, not a copy: changes made to the original list through other
        // references still show here.
        this.delegate = Collections.unmodifiableList(delegate);
    }

    public static <E> ReadOnlyList<E> wrap(List<E> delegate) {
        return new ReadOnlyList<>(delegate);
    }

    /**
     * Arrays.asList keeps the varargs array as its backing store, so a caller that passes an
     * existing array and later writes to it changes what this list returns.
     */
    public static <E> ReadOnlyList<E> of(E... values) {
        List<E> delegate = Arrays.asList(values);
        return new ReadOnlyList<>(delegate);
    }


    @Override
    public boolean add(E object) { return delegate.add(object); }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        return delegate.addAll(collection);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public boolean contains(Object object) {
        return delegate.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return delegate.containsAll(collection);
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hash code come from the delegate, so this list equals any List with the
        // same elements in the same order; for example, of(1, 2) equals another List holding 1
        // then 2.
        return delegate.equals(object);
    }

    @Override
    public E get(int location) {
        return delegate.get(location);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public int indexOf(Object object) {
        return delegate.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return delegate.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return delegate.lastIndexOf(object);
    }

    @Override
    public ListIterator<E> listIterator() {
        return delegate.listIterator();
    }

    @Override
    public boolean remove(Object object) {
        return delegate.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return delegate.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return delegate.retainAll(collection);
    }

    @Override
    public E set(int location, E object) {
        return delegate.set(location, object);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public List<E> subList(int start, int end) {
        return delegate.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public void add(int location, E object) {
        delegate.add(location, object);
    }

    @Override
    public boolean addAll(int location, Collection<? extends E> collection) {
        return delegate.addAll(location, collection);
    }

    @Override
    public ListIterator<E> listIterator(int location) {
        return delegate.listIterator(location);
    }

    @Override
    public E remove(int location) {
        return delegate.remove(location);
    }

    @Override
    public <T> T[] toArray(T[] contents) {
        return delegate.toArray(contents);
    }
}
