// Stand-in for AdColony's ad.
package com.jirbo.adcolony;

public class AdColonyAd {
}
