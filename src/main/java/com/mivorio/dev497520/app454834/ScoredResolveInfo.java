/*
 * Pairs a ResolveInfo with a float weight so that a list of them can be sorted. Ordering, equality
 * and hashing all use only the weight's bit pattern; the resolveInfo and list fields play no part.
 */
package com.mivorio.dev497520.app454834;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ScoredResolveInfo
        implements Comparable
{

    public ScoredResolveInfo(TrackList tracklist, ResolveInfo resolveinfo)
    {
        list = tracklist;
        resolveInfo = resolveinfo;
    }

    @Override
    public final int compareTo(Object obj)
    {
        // other minus this puts the larger weight first for non-negative weights. For example,
        // with this = 2.0 (bits 0x40000000) and other = 1.0 (bits 0x3F800000), the result is
        // negative, so this sorts first.
        return Float.floatToIntBits(((ScoredResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Equality depends on weight alone, so two entries holding different ResolveInfo objects
        // but the same weight are equal.
        if(this != obj)
            if(obj == null)
                return false;
            else
            if(getClass() != obj.getClass())
                return false;
            else
                return Float.floatToIntBits(weight) == Float.floatToIntBits(((ScoredResolveInfo)obj).weight);
        else
            return true;
    }

    @Override
    public final int hashCode()
    {
        // Equal weights give equal bit patterns and therefore equal hashes, which keeps hashCode
        // consistent with equals.
        return Float.floatToIntBits(weight) + 31;
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal(float) prints the exact binary value; for example, 0.1f appears as
        // 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    final TrackList list;
    public final ResolveInfo resolveInfo;
    /**
     * weight is mutable and not final. Changing it while the entry sits in a sorted or hashed
     * collection changes its order and hash.
     */
    public float weight;
}
