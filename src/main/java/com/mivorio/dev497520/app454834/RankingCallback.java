/*
 * Receives two lists together, scored and ranked, through onRanked.
 */
package com.mivorio.dev497520.app454834;

import java.util.List;

public abstract interface RankingCallback
{
    public abstract void onRanked(List scored, List ranked);
}
