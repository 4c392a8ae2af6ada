package com.jalrolor.reports.common.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a class that simulate short hand int[][]
 * An easy way to create a growable int[][]
 *
 * ex)
 * IntegerPairArray sseArr = new IntegerPairArray(); // creates an empty array
 * sseArr.add(14,13);
 * We now have an array with one element: {14,13}
 * sseArr.add(1001,40);
 * We now have an array with two elements: {{14,13},{1001,40} }
 */
public class IntegerPairArray
{
    /**
     * An int pair object used to ecapsulate a pair of ints.
     * This is an inner class
     */
    private class IntegerPair
    {
        /**
         * First int in integerpair internal class
         */
        private int first = 0;

        /**
         * Second int in the integer pair internal class
         */
        private int second = 0;

        /**
         * Ctor. Takes in the two integers to create the pair with
         *
         * @param v1 first int element
         * @param v2 second int element
         */
        IntegerPair(int v1, int v2)
        {
            // A pair is never modified after construction; set replaces the whole pair.
            this.first = v1;
            this.second = v2;
        }

        /**
         * Indicates whether some other object is "equal to" this one
         *
         * @return <code>true</code> if this object is the same as the obj
         *         argument; <code>false</code> otherwise.
         */
        @Override
        public boolean equals(Object obj)
        {
            // Only another IntegerPair can be equal; the enclosing array plays no part.
            if(obj == null || this.getClass() != obj.getClass())
            {
                return false;
            }

            IntegerPair ip = (IntegerPair) obj;

            return this.first == ip.first &&
                   this.second == ip.second;
        }

        /**
         * Returns a hash code value for the object. This method is
         * supported for the benefit of hashtables such as those provided by
         * <code>java.util.Hashtable</code>.
         *
         * @return a hash code value for this object.
         */
        @Override
        public int hashCode()
        {
            // Example: (14,13) gives 14 + 37*13 = 495. Overflow wraps, which does not affect
            // consistency with equals.
            return this.first + (37 * this.second);
        }

        /**
         * Returns a string representation of the object.
         *
         * @return a string representation of the object.
         */
        @Override
        public String toString()
        {
            // Example: "IntegerPair:<first=14><second=13>".
            StringBuilder sb = new StringBuilder("IntegerPair:");
            sb.append("<first=" + this.first + ">");
            sb.append("<second=" + this.second + ">");
            return sb.toString();
        }

        /**
         * Returns the first element in the pair
         *
         * @return the first element in the pair
         */
        int getFirst()
        {
            return this.first;
        }

        /**
         * Returns the second element in the pair
         *
         * @return the second element in the pair
         */
        int getSecond()
        {
            return this.second;
        }
    }

    /**
     * Ctor: creates an empty pair array
     */
    public IntegerPairArray()
    {}

    /**
     * Copy Ctor
     *
     * @param ipa
     */
    public IntegerPairArray(IntegerPairArray ipa)
    {
        // pairs is initialized before this body runs, even though it is declared below. Copying
        // shares pair objects, but pairs never change, so later edits to either array do not show
        // in the other. A null ipa gives an empty array.
        if (ipa != null)
            this.pairs.addAll(ipa.pairs);
    }

    /**
     * List of integer pairs
     */
    private List pairs = new ArrayList();

    /**
     * Returns the number of pairs inthe array
     *
     * @return the number of pairs inthe array
     */
    public int length()
    {
        // Same value as size().
        return this.pairs.size();
    }

    public int size()
    {
        return this.pairs.size();
    }

    public boolean isEmpty()
    {
        return this.pairs.isEmpty();
    }
    /**
     * Adds a new pair of ints at the end of the int[][] represented by
     * the array
     *
     * @param v1
     * @param v2
     */

    public void add(int v1, int v2)
    {
        IntegerPair ip = new IntegerPair(v1, v2);
        this.pairs.add(ip);
    }
    /**
     * insert a pair of ints at the given index
     *
     * @param i
     * @param v1
     * @param v2
     */
    public void insert(int i, int v1, int v2)
    {
        // i may equal length() to append; i < 0 or i > length() throws IndexOutOfBoundsException.
        IntegerPair ip = new IntegerPair(v1, v2);
        this.pairs.add(i, ip);
    }
    /**
     * set the element at index i to pair v1, v2 - replacing the existing element
     * at this index; follows From List set method
     *
     * @param i
     * @param v1
     * @param v2
     */
    public void set(int i, int v1, int v2)
    {
        // i must be in [0, length()).
        IntegerPair ip = new IntegerPair(v1, v2);
        this.pairs.set(i, ip);
    }

    /**
     * Returns the int pair located at index i. The first element in the pair
     * is the result of this function
     *
     * @param i specifies which pair to use. if out of range,
     *          exception will occur
     * @return the int pair that is located at index i. The first element in the
     * pair is the result of this function
     */
    public int getFirst(int i)
    {
        // Throws IndexOutOfBoundsException when i is outside [0, length()).
        IntegerPair ip = (IntegerPair) this.pairs.get(i);
        return ip.getFirst();
    }

    /**
     * Returns the int pair located at index i. The second element in the pair
     * is the result of this function
     *
     * @param i specifies which pair to use. if out of range,
     *          exception will occur
     * @return the int pair that is located at index i. The second element in
     * the pair is the result of this function
     */
    public int getSecond(int i)
    {
        IntegerPair ip = (IntegerPair) this.pairs.get(i);
        return ip.getSecond();
    }
    /**
     * removes an inetgerPair at index i in the integerpairArray
     *
     * @param i specifies which pair to use. if out of range,
     *          exception will occur
     */
    public void remove(int i)
    {
        // Later pairs shift down by one index.
        this.pairs.remove(i);
    }

    /**
     * Indicates whether some other object is "equal to" this one
     *
     * @return <code>true</code> if this object is the same as the obj
     *         argument; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj == null || this.getClass() != obj.getClass())
        {
            return false;
        }

        IntegerPairArray ipa = (IntegerPairArray) obj;

        // Order matters: {{1,2},{3,4}} is not equal to {{3,4},{1,2}}.
        return this.pairs.equals(ipa.pairs);
    }

    /**
     * Returns a hash code value for the object. This method is
     * supported for the benefit of hashtables such as those provided by
     * <code>java.util.Hashtable</code>.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode()
    {
        // List hash of the pair hashes, consistent with equals.
        return this.pairs.hashCode();
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString()
    {
        // Example: "IntegerPairArray:[IntegerPair:<first=14><second=13>]".
        StringBuilder sb = new StringBuilder("IntegerPairArray:");
        sb.append(this.pairs);
        return sb.toString();
    }

}
