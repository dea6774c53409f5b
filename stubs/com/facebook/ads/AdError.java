// Stand-in for the Facebook Audience Network SDK's AdError: loads here never fail, so none is made.
package com.facebook.ads;

public class AdError {
}
