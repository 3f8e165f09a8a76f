package com.gartelix.tetroblock.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * synchronized LIFO stack backed by a linked list
 */
public class MyStack<E> {
    /**
     * The bottom (oldest element) is the head of the list, the top is its tail.
     */
    private final LinkedList<E> list = new LinkedList<E>();

    /**
     * puts v on top
     */
    public synchronized void push( E v ) {
        list.addLast( v );
    }

    /**
     * removes and returns the top
     */
    public synchronized E pop() {
        return list.removeLast();
    }

    /**
     * returns the top; null if the stack is empty
     */
    public synchronized E peek() {
        return list.isEmpty() ? null : list.getLast();
    }

    /**
     * removes and returns the oldest element
     */
    public synchronized E removeBottom() {
        return list.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return list.isEmpty();
    }

    public synchronized int size() {
        return list.size();
    }

    /**
     * from bottom to top; its remove() takes the element out of the stack
     */
    public synchronized Iterator<E> iterator() {
        return list.iterator();
    }
}
