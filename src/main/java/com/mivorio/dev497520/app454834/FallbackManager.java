/*
 * Forwards activity lifecycle callbacks to the ad network overlays held in static fields, and
 * picks a fallback overlay on request. Every field is static, so all FallbackManager instances and
 * the static onCreate, onResume and onPause methods share one set of networks and one fallback
 * index. loadNextFallback advances the index and scans up to maxFallbackIndex for a network to
 * use. If it picks one, it sets this manager as that network's listener and inflates the network's
 * layout into the given container. resetFallbackIndex puts the index back, so the next scan starts
 * from the first slot again.
 */
package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.view.View;

public final class FallbackManager implements AdOverlay {

    /**
     * Compile-time gate for the leadBoltNetwork branch in loadNextFallback; while it is false the
     * branch condition cannot hold.
     */
    private static final boolean enabled = false;
    private static final boolean testMode = false;

    private static int slotC = -1;
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = -1;
    private static int slotH = -1;
    private static int slotI = 0;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotX = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotAa = -1;
    private static int slotBb = -1;
    private static int slotCc = -1;
    private static int slotDd = -1;
    private static int slotEe = -1;
    private static int slotFf = -1;

    /**
     * Index of the last slot a scan reached; as a static int it starts at 0, so the first
     * loadNextFallback scans from 1.
     */
    private static int currentFallbackIndex;

    private static boolean loadingPaused = false;

    /**
     * A null field means that network has not been created; each lifecycle method checks for null
     * before forwarding, so a network receives callbacks only once its field is set.
     */
    private static AdNetworkO adNetworkO;
    private static AdNetworkJ adNetworkJ;
    private static AdNetworkI adNetworkI;
    private static AdNetworkS adNetworkS;
    private static AdNetworkK adNetworkK;
    private static AdNetworkV adNetworkV;
    private static AdNetworkQ adNetworkQ;
    private static AdNetworkM adNetworkM;
    private static AdNetworkH adNetworkH;
    /**
     * The five NullAdNetwork fields hold overlays whose shown methods all report disabled and
     * return false or 0.
     */
    private static NullAdNetworkA adNetworkL;
    private static NullAdNetworkB adNetworkU;
    private static NullAdNetworkC adNetworkT;
    private static NullAdNetworkE adNetworkR;
    private static NullAdNetworkD adNetworkP;

    /**
     * Created on first selection in loadNextFallback and kept afterwards, so later scans and
     * lifecycle forwarding use the same instance.
     */
    private static LeadBoltNetwork leadBoltNetwork;

    /**
     * Highest slot a scan may reach: Math.max(enabled ? 1 : 0, 9) gives max(0, 9) = 9 with enabled
     * false and max(1, 9) = 9 with it true, so scans stop at 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(enabled ? 1 : 0, 9);

    /**
     * Forwards creation to each non-null network in a fixed order, H through V with
     * leadBoltNetwork between M and O; onResume and onPause use the same order.
     */
    static void onCreate(final Activity activity) {
        if (adNetworkH != null) adNetworkH.onCreate(activity);
        if (adNetworkI != null) adNetworkI.onCreate(activity);
        if (adNetworkJ != null) adNetworkJ.onCreate(activity);
        if (adNetworkK != null) adNetworkK.onCreate(activity);
        if (adNetworkL != null) adNetworkL.onCreate(activity);
        if (adNetworkM != null) adNetworkM.onCreate(activity);
        if (leadBoltNetwork != null) leadBoltNetwork.onCreate(activity);
        if (adNetworkO != null) adNetworkO.onCreate(activity);
        if (adNetworkP != null) adNetworkP.onCreate(activity);
        if (adNetworkQ != null) adNetworkQ.onCreate(activity);
        if (adNetworkR != null) adNetworkR.onCreate(activity);
        if (adNetworkS != null) adNetworkS.onCreate(activity);
        if (adNetworkT != null) adNetworkT.onCreate(activity);
        if (adNetworkU != null) adNetworkU.onCreate(activity);
        if (adNetworkV != null) adNetworkV.onCreate(activity);
    }

    static void onStart() {
        if (adNetworkH != null) {
            AdNetworkH network = adNetworkH;
        }
        if (adNetworkI != null) {
            AdNetworkI network = adNetworkI;
        }
        if (adNetworkJ != null) {
            AdNetworkJ network = adNetworkJ;
        }
        if (adNetworkK != null) {
            AdNetworkK network = adNetworkK;
        }
        if (adNetworkL != null) {
            NullAdNetworkA network = adNetworkL;
        }
        if (adNetworkM != null) {
            AdNetworkM network = adNetworkM;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (adNetworkO != null) {
            AdNetworkO network = adNetworkO;
        }
        if (adNetworkP != null) {
            NullAdNetworkD network = adNetworkP;
        }
        if (adNetworkQ != null) {
            AdNetworkQ network = adNetworkQ;
        }
        if (adNetworkR != null) {
            NullAdNetworkE network = adNetworkR;
        }
        if (adNetworkS != null) {
            AdNetworkS network = adNetworkS;
        }
        if (adNetworkT != null) {
            NullAdNetworkC network = adNetworkT;
        }
        if (adNetworkU != null) {
            NullAdNetworkB network = adNetworkU;
        }
        if (adNetworkV != null) {
            AdNetworkV network = adNetworkV;
        }
    }

    /**
     * Same null-checked order as onCreate, passing the activity being resumed.
     */
    static void onResume(final Activity activity) {
        if (adNetworkH != null) adNetworkH.onResume(activity);
        if (adNetworkI != null) adNetworkI.onResume(activity);
        if (adNetworkJ != null) adNetworkJ.onResume(activity);
        if (adNetworkK != null) adNetworkK.onResume(activity);
        if (adNetworkL != null) adNetworkL.onResume(activity);
        if (adNetworkM != null) adNetworkM.onResume(activity);
        if (leadBoltNetwork != null) leadBoltNetwork.onResume(activity);
        if (adNetworkO != null) adNetworkO.onResume(activity);
        if (adNetworkP != null) adNetworkP.onResume(activity);
        if (adNetworkQ != null) adNetworkQ.onResume(activity);
        if (adNetworkR != null) adNetworkR.onResume(activity);
        if (adNetworkS != null) adNetworkS.onResume(activity);
        if (adNetworkT != null) adNetworkT.onResume(activity);
        if (adNetworkU != null) adNetworkU.onResume(activity);
        if (adNetworkV != null) adNetworkV.onResume(activity);
    }

    static void onDestroy() {
        if (adNetworkH != null) {
            AdNetworkH network = adNetworkH;
        }
        if (adNetworkI != null) {
            AdNetworkI network = adNetworkI;
        }
        if (adNetworkJ != null) {
            AdNetworkJ network = adNetworkJ;
        }
        if (adNetworkK != null) {
            AdNetworkK network = adNetworkK;
        }
        if (adNetworkL != null) {
            NullAdNetworkA network = adNetworkL;
        }
        if (adNetworkM != null) {
            AdNetworkM network = adNetworkM;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (adNetworkO != null) {
            AdNetworkO network = adNetworkO;
        }
        if (adNetworkP != null) {
            NullAdNetworkD network = adNetworkP;
        }
        if (adNetworkQ != null) {
            AdNetworkQ network = adNetworkQ;
        }
        if (adNetworkR != null) {
            NullAdNetworkE network = adNetworkR;
        }
        if (adNetworkS != null) {
            AdNetworkS network = adNetworkS;
        }
        if (adNetworkT != null) {
            NullAdNetworkC network = adNetworkT;
        }
        if (adNetworkU != null) {
            NullAdNetworkB network = adNetworkU;
        }
        if (adNetworkV != null) {
            AdNetworkV network = adNetworkV;
        }
    }

    /**
     * Same null-checked order as onCreate, passing the activity being paused.
     */
    static void onPause(final Activity activity) {
        if (adNetworkH != null) adNetworkH.onPause(activity);
        if (adNetworkI != null) adNetworkI.onPause(activity);
        if (adNetworkJ != null) adNetworkJ.onPause(activity);
        if (adNetworkK != null) adNetworkK.onPause(activity);
        if (adNetworkL != null) adNetworkL.onPause(activity);
        if (adNetworkM != null) adNetworkM.onPause(activity);
        if (leadBoltNetwork != null) leadBoltNetwork.onPause(activity);
        if (adNetworkO != null) adNetworkO.onPause(activity);
        if (adNetworkP != null) adNetworkP.onPause(activity);
        if (adNetworkQ != null) adNetworkQ.onPause(activity);
        if (adNetworkR != null) adNetworkR.onPause(activity);
        if (adNetworkS != null) adNetworkS.onPause(activity);
        if (adNetworkT != null) adNetworkT.onPause(activity);
        if (adNetworkU != null) adNetworkU.onPause(activity);
        if (adNetworkV != null) adNetworkV.onPause(activity);
    }

    static void onStop() {
    }

    @Override
    public void resetFallbackIndex() {
        String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        // Returning the index to 0 makes the next loadNextFallback start its scan at slot 1 again,
        // for example after earlier calls have pushed it past 9.
        currentFallbackIndex = 0;
    }

    @Override
    public void loadNextFallback(final Activity activity, final View adContainer) {
        // A null container returns at once, and the index is not advanced either.
        if (adContainer != null) {
            BaseOverlay fallbackOverlay = null;
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
            int i = currentFallbackIndex + 1;
            // The index is stored before the loop, so each call with a container advances it by
            // one even if no slot is picked: from 0 the scan covers 1 to 9; from 9 it starts at
            // 10, and the loop body is skipped until resetFallbackIndex runs.
            currentFallbackIndex = i;
            for (; i <= maxFallbackIndex; i++) {
                if (enabled && i == -1) {
                    // A match records its own slot, overriding the value stored before the loop,
                    // and break stops the scan at the first match.
                    currentFallbackIndex = i;
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    fallbackOverlay = leadBoltNetwork;
                    String choiceMessage = "chose LeadBolt, index: " + i;
                    break;
                }
            }
            // If no slot matched, fallbackOverlay stays null and nothing is inflated.
            if (fallbackOverlay != null) {
                // Both fields are set before the view is built, so they are already in place when
                // setupView runs.
                fallbackOverlay.fallbackListener = this;
                fallbackOverlay.isFallback = true;
                // The overlay's layout resource is inflated into the container; a null view skips
                // setupView.
                View adView = AdViewInflater.inflate(adContainer, fallbackOverlay.getLayoutResource());
                if (adView != null) {
                    fallbackOverlay.setupView(activity, adView);
                }
            }
        }
    }
}
