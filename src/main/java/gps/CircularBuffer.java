package gps;

/**
 * Class that manages a circular buffer
 */

public class CircularBuffer {

    private int qs;
    private int qMaxSize;
    private int fp;

    private Object q[];

    public CircularBuffer(int max) {
        fp = qs = 0;
        qMaxSize = max;
        fp = -1;
        qs = 0;
        q = new Object[max];
    }

    /**
     * Deletes an item from the queue
     */
    public Object delete() {//Del item from front of the queue
        if (!emptyq()) {
            --qs;
            return q[(fp - qs + qMaxSize) % qMaxSize];
        } else {
            System.err.println("Underflow");
            return null;
        }
    }

    /**
     * Inserts an item in the queue
     *
     * @param item Item.
     */
    public void insert(Object item) {                     //Insert item in the rear of the queue
        if (++fp == qMaxSize) fp = 0;
        q[fp] = item;
        if (qs < qMaxSize) ++qs;
    }

    /**
     * Tells if the buffer is empty
     */
    public boolean emptyq() {
        return qs == 0;
    }

    /**
     * Returns the number of items in the buffer
     */
    public int size() {
        return qs;
    }

    /**
     * Gets a value based on index
     *
     * @param index Index element
     */
    public Object get(int index) {
        if (qs == 0)
            return null;
        if ((fp + index) >= qMaxSize)
            return q[fp + index - qMaxSize];
        return q[fp + index];
    }

    /**
     * Checks if the buffer is full
     */
    public boolean fullq() {
        return qs == qMaxSize;
    }
}
