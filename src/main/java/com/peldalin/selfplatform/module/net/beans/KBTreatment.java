package com.peldalin.selfplatform.module.net.beans;

/**
 * Health encyclopaedia treatment entry; KBTreatmentDetails adds the content.
 */
public class KBTreatment {
}
