/*
 * Wraps a LinkedList as a FIFO queue whose public methods all synchronize on the queue instance,
 * so calls from different threads do not overlap inside the list. Items enter at the tail with
 * offer and leave from the head with poll. pushBack puts an item at the head so it is polled next,
 * and peek reads the head without removing it.
 */
package com.gartelix.tetroblock.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * synchronized FIFO queue backed by a linked list
 */
public class MyQueue<E> {
    private final LinkedList<E> list = new LinkedList<E>();

    /**
     * enqueue
     */
    public synchronized void offer( E v ) {
        list.addLast( v );
    }

    /**
     * deque; returns null if the queue is empty
     */
    public synchronized E poll() {
        // On an empty queue, removeFirst throws. The exception is printed and null is returned, so
        // a stored null and an empty queue look the same to callers.
        E res = null;

        try {
            res = list.removeFirst();
        } catch ( NoSuchElementException e ) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * inverse of deque
     */
    public synchronized void pushBack( E v ) {
        list.addFirst( v );
    }

    /**
     * returns the head
     */
    public synchronized E peek() {
        return list.isEmpty() ? null : list.getFirst();
    }

    public synchronized boolean isEmpty() {
        return list.isEmpty();
    }

    public synchronized int size() {
        return list.size();
    }

    public synchronized void clear() {
        list.clear();
    }

    @Override
    public synchronized String toString() {
        // Lists items from head to tail, each followed by ", ", including the last one. An empty
        // queue gives an empty string.
        StringBuilder sb = new StringBuilder();
        ListIterator<E> iter = listIterator();

        while( iter.hasNext() ) {
            E next = iter.next();
            sb.append( next.toString() );
            sb.append( ", " );
        }

        return sb.toString();
    }

    private ListIterator<E> listIterator() {
        return list.listIterator();
    }

    private Iterator<E> iterator() {
        return list.iterator();
    }
}
