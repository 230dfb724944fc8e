/*
 * Immutable value holder whose equals, hashCode and toString all use the same three fields:
 * activity, time and weight. It can be built from a ComponentName or from that name's flattened
 * string form, and a null activity is handled by every method.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;

import java.math.BigDecimal;

// stores an Activity name with its last use time and weight value
public final class ActivityWeight
{
    public final long time;
    public final ComponentName activity;
    public final float weight;

    public ActivityWeight(final ComponentName activityName, final long activityLastUse, final float activityWeight)
    {
        activity = activityName;
        time = activityLastUse;
        weight = activityWeight;
    }

    /**
     * unflattenFromString returns null for a string it cannot parse, so activity may be null here.
     */
    public ActivityWeight(final String activityName, final long activityLastUse, final float activityWeight)
    {
        this(ComponentName.unflattenFromString(activityName), activityLastUse, activityWeight);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;

        final ActivityWeight other = (ActivityWeight) o;
        if (activity == null) {
            if (other.activity != null)
                return false;
        }
        else if (!activity.equals(other.activity))
            return false;

        // Weights are compared by bit pattern, which matches hashCode: two NaN weights are equal,
        // while 0.0f and -0.0f are not.
        if (time != other.time)
            return false;
        else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((activity == null) ? 0 : activity.hashCode());
        // Folds the 64-bit time into an int by XORing its high and low halves.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);

        return result;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");

        if (activity != null) {
            builder.append("; activity:").append(activity);
        }
        else {
            builder.append("; activity:").append("null");
        }

        builder.append("; time:").append(time);
        // BigDecimal prints the exact binary value of the float, so 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        final String string = builder.toString();

        return string;
    }
}
