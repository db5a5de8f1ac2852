/*
 * Request body that adds no fields of its own to TBody.
 */
package com.peldalin.selfplatform.module.net.request;

public class T1017 extends TBody {
}
