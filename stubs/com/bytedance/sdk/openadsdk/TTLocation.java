/* Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

/** A location the app could hand the SDK; the app hands none. */
public class TTLocation {
}
