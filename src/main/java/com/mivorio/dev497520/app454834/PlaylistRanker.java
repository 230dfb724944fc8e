/*
 * Ranks chooser items by how recently they were used: each item's score is rebuilt from the
 * history list, then the items list is sorted in place using ScoredItem's own ordering.
 */
package com.mivorio.dev497520.app454834;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlaylistRanker implements RankingCallback {
   final ChooserDataModel host;
   private final Map scores;

   private PlaylistRanker(ChooserDataModel host) {
      this.host = host;
      this.scores = new HashMap();
   }

   PlaylistRanker(ChooserDataModel host, byte unused) {
      this(host);
   }

   @Override
   public final void sort(List items, List history) {
      // Items are keyed by package name, so when two items share a package, only the later one
      // receives history score.
      Map scores = this.scores;
      scores.clear();
      int size = items.size();

      for(int index = 0; index < size; ++index) {
         ScoredItem item = (ScoredItem)items.get(index);
         item.score = 0.0F;
         scores.put(item.resolveInfo.activityInfo.packageName, item);
      }

      // History is walked from the end; each matched entry weighs 5% less than the one before.
      float decay = 1.0F;

      for(int index = history.size() - 1; index >= 0; --index) {
         ActivityWeight record = (ActivityWeight)history.get(index);
         ScoredItem item = (ScoredItem)scores.get(record.activity.getPackageName());
         if(item != null) {
            // Example: three matching entries at the end of history, each with weight 1, give 1 +
            // 0.95 + 0.9025 = 2.8525; entries with no matching item do not advance the decay.
            item.score += decay * record.weight;
            decay *= 0.95F;
         }
      }

      Collections.sort(items);
   }
}
