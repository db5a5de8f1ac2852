/*
 * Empty abstract base class with a public no-argument constructor.
 */
package com.peldalin.selfplatform.module.net.beans;

public abstract class Phr {
    public Phr() {}
}
