/*
 * Looks up ad provider instances by an ad network type from 25 to 31 and a slot number. Each type
 * and slot pair that has a provider maps to its own static ObjectPool field, built from an
 * anonymous LazyValue whose create() constructs one provider of the matching class. getProvider
 * picks the field through a switch and returns acquire() from it. Within each type, slots 2 and 6
 * share one field, and a type or slot with no branch yields null. The caller fixes the returned
 * class through the generic T, so it must ask for the class its type maps to.
 */
package com.cmcm.freevpn.advertise.provider;

import com.cmcm.freevpn.util.LazyValue;
import com.cmcm.freevpn.util.ObjectPool;

public final class ProviderFactory {
    /**
     * Pools for type 25 (InterstitialAdProvider): one for slot 1, one shared by slots 2 and 6, one
     * for slot 9 and one for slot 10.
     */
    private static ObjectPool<InterstitialAdProvider> interstitialSlot1 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider();
        }
    };
    /**
     * Serves both slot 2 and slot 6 of type 25.
     */
    private static ObjectPool<InterstitialAdProvider> interstitialSlot2 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider();
        }
    };
    private static ObjectPool<InterstitialAdProvider> interstitialSlot9 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider();
        }
    };
    private static ObjectPool<InterstitialAdProvider> interstitialSlot10 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider();
        }
    };
    /**
     * Pools for type 26 (FacebookAdProvider): facebookSlot1 serves slot 1, and facebookSlot2
     * serves slots 2, 6 and 9.
     */
    private static ObjectPool<FacebookAdProvider> facebookSlot1 = new LazyValue() {
        @Override
        public final Object create() {
            return new FacebookAdProvider();
        }
    };
    private static ObjectPool<FacebookAdProvider> facebookSlot2 = new LazyValue() {
        @Override
        public final Object create() {
            return new FacebookAdProvider();
        }
    };
    /**
     * Pools for type 27 (InterstitialAdLoaderProvider), laid out like the type 25 pools: slot 1,
     * slots 2 and 6, slot 9, slot 10.
     */
    private static ObjectPool<InterstitialAdLoaderProvider> loaderSlot1 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdLoaderProvider();
        }
    };
    private static ObjectPool<InterstitialAdLoaderProvider> loaderSlot2 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdLoaderProvider();
        }
    };
    private static ObjectPool<InterstitialAdLoaderProvider> loaderSlot9 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdLoaderProvider();
        }
    };
    private static ObjectPool<InterstitialAdLoaderProvider> loaderSlot10 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdLoaderProvider();
        }
    };
    /**
     * Pools for type 28 (InterstitialProvider): slots 1, 4, 5, 7, 8 and 9 each have one, slot 2
     * also covers slot 6, and slots such as 3 or 10 have none.
     */
    private static ObjectPool<InterstitialProvider> interstitialProviderSlot1 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialProvider();
        }
    };
    /**
     * Serves both slot 2 and slot 6 of type 28.
     */
    private static ObjectPool<InterstitialProvider> interstitialProviderSlot2 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialProvider();
        }
    };
    private static ObjectPool<InterstitialProvider> interstitialProviderSlot4 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialProvider();
        }
    };
    private static ObjectPool<InterstitialProvider> interstitialProviderSlot5 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialProvider();
        }
    };
    private static ObjectPool<InterstitialProvider> interstitialProviderSlot7 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialProvider();
        }
    };
    private static ObjectPool<InterstitialProvider> interstitialProviderSlot8 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialProvider();
        }
    };
    private static ObjectPool<InterstitialProvider> interstitialProviderSlot9 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialProvider();
        }
    };
    /**
     * Pools for type 29 (InterstitialAdProvider2), covering the same slots as type 28.
     */
    private static ObjectPool<InterstitialAdProvider2> interstitial2Slot1 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider2();
        }
    };
    private static ObjectPool<InterstitialAdProvider2> interstitial2Slot2 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider2();
        }
    };
    private static ObjectPool<InterstitialAdProvider2> interstitial2Slot4 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider2();
        }
    };
    private static ObjectPool<InterstitialAdProvider2> interstitial2Slot5 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider2();
        }
    };
    private static ObjectPool<InterstitialAdProvider2> interstitial2Slot7 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider2();
        }
    };
    private static ObjectPool<InterstitialAdProvider2> interstitial2Slot8 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider2();
        }
    };
    private static ObjectPool<InterstitialAdProvider2> interstitial2Slot9 = new LazyValue() {
        @Override
        public final Object create() {
            return new InterstitialAdProvider2();
        }
    };
    /**
     * Pools for type 30 (TimewallProvider): slots 1, 4, 5, 7 and 8, plus one shared by 2 and 6;
     * unlike types 28 and 29, there is none for slot 9.
     */
    private static ObjectPool<TimewallProvider> timewallSlot1 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallProvider();
        }
    };
    private static ObjectPool<TimewallProvider> timewallSlot2 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallProvider();
        }
    };
    private static ObjectPool<TimewallProvider> timewallSlot4 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallProvider();
        }
    };
    private static ObjectPool<TimewallProvider> timewallSlot5 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallProvider();
        }
    };
    private static ObjectPool<TimewallProvider> timewallSlot7 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallProvider();
        }
    };
    private static ObjectPool<TimewallProvider> timewallSlot8 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallProvider();
        }
    };
    /**
     * Pools for type 31 (TimewallAdProvider), covering the same slots as type 30.
     */
    private static ObjectPool<TimewallAdProvider> timewallAdSlot1 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallAdProvider();
        }
    };
    private static ObjectPool<TimewallAdProvider> timewallAdSlot2 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallAdProvider();
        }
    };
    private static ObjectPool<TimewallAdProvider> timewallAdSlot4 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallAdProvider();
        }
    };
    private static ObjectPool<TimewallAdProvider> timewallAdSlot5 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallAdProvider();
        }
    };
    private static ObjectPool<TimewallAdProvider> timewallAdSlot7 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallAdProvider();
        }
    };
    private static ObjectPool<TimewallAdProvider> timewallAdSlot8 = new LazyValue() {
        @Override
        public final Object create() {
            return new TimewallAdProvider();
        }
    };

    /**
     * Returns the shared provider for an ad network type and a slot, or null if none is configured.
     */
    public static <T> T getProvider(int adType, int slot) {
        // Stays null for any type or slot without a branch, and the caller receives that null.
        AdProviderCallback adProviderCallback = null;
        switch (adType) {
            // Type 25: slot 1 takes interstitialSlot1, 9 and 10 take their own pools, and any
            // other slot, such as 3, leaves null. Example: getProvider(25, 6) fails the slot 1
            // test, finds the slot != 2 && slot != 6 test false, and acquires interstitialSlot2.
            case 25:
                if (slot == 1) {
                    adProviderCallback = interstitialSlot1.acquire();
                    break;
                }
                // True for every slot except 2 and 6, so those two skip the nested checks and
                // reach the shared slot 2 pool after the block.
                if (slot != 2 && slot != 6) {
                    if (slot == 9) {
                        adProviderCallback = interstitialSlot9.acquire();
                        break;
                    }
                    if (slot == 10) {
                        adProviderCallback = interstitialSlot10.acquire();
                    }
                    // Reached after slot 10 acquires its pool, and for every unmatched slot with
                    // the result still null.
                    break;
                }
                adProviderCallback = interstitialSlot2.acquire();
                break;
            // Type 26 has only two pools: slot 1 uses facebookSlot1, while slots 2, 6 and 9 all
            // draw from facebookSlot2; other slots give null.
            case 26:
                if (slot == 1) {
                    adProviderCallback = facebookSlot1.acquire();
                    break;
                }
                if (slot != 2 && slot != 6) {
                    if (slot == 9) {
                        // Slot 9 of type 26 has no pool of its own and uses facebookSlot2 like
                        // slots 2 and 6.
                        adProviderCallback = facebookSlot2.acquire();
                    }
                    break;
                }
                adProviderCallback = facebookSlot2.acquire();
                break;
            // Type 27 follows type 25 with the loader pools: slot 1, slots 2 and 6 together, slot
            // 9, slot 10, and null for anything else.
            case 27:
                if (slot == 1) {
                    adProviderCallback = loaderSlot1.acquire();
                    break;
                }
                if (slot != 2 && slot != 6) {
                    if (slot == 9) {
                        adProviderCallback = loaderSlot9.acquire();
                        break;
                    }
                    if (slot == 10) {
                        adProviderCallback = loaderSlot10.acquire();
                    }
                    break;
                }
                adProviderCallback = loaderSlot2.acquire();
                break;
            // Type 28: the nested ifs test 4, 5, 7, 8 and 9 in turn and break on the first match,
            // while slots 2 and 6 skip them and share interstitialProviderSlot2. Example: slot 10
            // matches none of the tests and breaks at the end with null.
            case 28:
                if (slot == 1) {
                    adProviderCallback = interstitialProviderSlot1.acquire();
                    break;
                }
                if (slot != 2 && slot != 6) {
                    if (slot == 4) {
                        adProviderCallback = interstitialProviderSlot4.acquire();
                        break;
                    }
                    if (slot == 5) {
                        adProviderCallback = interstitialProviderSlot5.acquire();
                        break;
                    }
                    if (slot == 7) {
                        adProviderCallback = interstitialProviderSlot7.acquire();
                        break;
                    }
                    if (slot == 8) {
                        adProviderCallback = interstitialProviderSlot8.acquire();
                        break;
                    }
                    if (slot == 9) {
                        adProviderCallback = interstitialProviderSlot9.acquire();
                    }
                    break;
                }
                adProviderCallback = interstitialProviderSlot2.acquire();
                break;
            // Type 29 runs the same chain as type 28, using the interstitial2 pools.
            case 29:
                if (slot == 1) {
                    adProviderCallback = interstitial2Slot1.acquire();
                    break;
                }
                if (slot != 2 && slot != 6) {
                    if (slot == 4) {
                        adProviderCallback = interstitial2Slot4.acquire();
                        break;
                    }
                    if (slot == 5) {
                        adProviderCallback = interstitial2Slot5.acquire();
                        break;
                    }
                    if (slot == 7) {
                        adProviderCallback = interstitial2Slot7.acquire();
                        break;
                    }
                    if (slot == 8) {
                        adProviderCallback = interstitial2Slot8.acquire();
                        break;
                    }
                    if (slot == 9) {
                        adProviderCallback = interstitial2Slot9.acquire();
                    }
                    break;
                }
                adProviderCallback = interstitial2Slot2.acquire();
                break;
            // Type 30 ends its chain at slot 8, so slot 9, which types 28 and 29 handle, gives
            // null here.
            case 30:
                if (slot == 1) {
                    adProviderCallback = timewallSlot1.acquire();
                    break;
                }
                if (slot != 2 && slot != 6) {
                    if (slot == 4) {
                        adProviderCallback = timewallSlot4.acquire();
                        break;
                    }
                    if (slot == 5) {
                        adProviderCallback = timewallSlot5.acquire();
                        break;
                    }
                    if (slot == 7) {
                        adProviderCallback = timewallSlot7.acquire();
                        break;
                    }
                    if (slot == 8) {
                        adProviderCallback = timewallSlot8.acquire();
                    }
                    break;
                }
                adProviderCallback = timewallSlot2.acquire();
                break;
            // Type 31 covers the same slots as type 30, using the timewallAd pools.
            case 31:
                if (slot == 1) {
                    adProviderCallback = timewallAdSlot1.acquire();
                    break;
                }
                if (slot != 2 && slot != 6) {
                    if (slot == 4) {
                        adProviderCallback = timewallAdSlot4.acquire();
                        break;
                    }
                    if (slot == 5) {
                        adProviderCallback = timewallAdSlot5.acquire();
                        break;
                    }
                    if (slot == 7) {
                        adProviderCallback = timewallAdSlot7.acquire();
                        break;
                    }
                    if (slot == 8) {
                        adProviderCallback = timewallAdSlot8.acquire();
                    }
                    break;
                }
                adProviderCallback = timewallAdSlot2.acquire();
                break;
            // Any type outside 25 to 31 returns null.
            default:
                adProviderCallback = null;
                break;
        }
        // Unchecked cast to the caller's T: a mismatched T fails with ClassCastException only
        // where the caller uses the result as that type, and null passes for any T.
        return (T) adProviderCallback;
    }
}
