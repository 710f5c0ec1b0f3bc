package com.obvizo.v2.data.ads;

// A native ad: nothing here asks for or shows them.
public class GBNativeAd {
}
