package com.peldalin.selfplatform.module.net.response;

/**
 * Result of paying recipes with the card (1612); callers only test it for null.
 */
public class G1612 {
}
