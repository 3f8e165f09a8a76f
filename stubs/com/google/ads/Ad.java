// Stand-in for the old AdMob SDK's Ad: only a type for the listener's parameters.
package com.google.ads;

public interface Ad {
}
