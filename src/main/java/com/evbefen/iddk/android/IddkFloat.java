/*
 * Mutable, serializable float box with ordering, equality and hashing that agree with each other
 * through the platform Float rules. Null arguments are tolerated rather than rejected.
 */
package com.evbefen.iddk.android;

import java.io.Serializable;

public class IddkFloat implements Serializable, Comparable<IddkFloat>
{
    private static final long serialVersionUID = 1360826667806852942L;
    private float value;

    public IddkFloat()
    {
        this.value = 0f;
    }

    public IddkFloat(float value)
    {
        this.value = value;
    }
    
    public IddkFloat(double value)
    {
        this.value = (float) value;
    }      
    
    /**
     * A null source gives 0.0 instead of throwing.
     */
    public IddkFloat(IddkFloat iddkFloat)
    {
        if (null == iddkFloat)
        {
            this.value = 0.0f;
            return;
        }
        this.value = iddkFloat.value;
    }    

    public float getValue()
    {
        return this.value;
    }

    public void setValue(float value)
    {
        this.value = value;
    }

    /**
     * A null argument leaves the current value unchanged.
     */
    public void setValue(IddkFloat iddkFloat)
    {
        if (null == iddkFloat)
            return ;
        
        this.value = iddkFloat.value;
    }

    @Override
    public int compareTo(IddkFloat another)
    {
        // A null argument compares as equal instead of throwing.
        if (null == another)
            return 0;        
        
        // Float.compareTo orders -0.0f before 0.0f and NaN after every other value, and it treats
        // NaN as equal to NaN.
        return Float.valueOf(this.value).compareTo(another.value);
    }

    public void increment()
    {
        // Adds 1.0f. At 16777216f (2^24) the next float is 2 away, so an increment leaves the
        // value unchanged.
        this.value++;
    }

    public void decrement()
    {
        this.value--;
    }

    public String toString()
    {
        return Float.valueOf(this.value).toString();
    }

    public int hashCode()
    {
        // floatToIntBits collapses all NaNs to one bit pattern, so every NaN hashes alike.
        return Float.floatToIntBits(this.value);
    }

    public boolean isNaN()
    {
        return Float.isNaN(this.value);
    }

    public boolean isInfinite()
    {
        return Float.isInfinite(this.value);
    }

    @Override
    public boolean equals(Object arg0)
    {
        if (null == arg0)
            return false;
        
        if (!(arg0 instanceof IddkFloat))
            return false;

        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f unequal, matching
        // compareTo.
        return this.hashCode() == ((IddkFloat) arg0).hashCode();
    }

}
