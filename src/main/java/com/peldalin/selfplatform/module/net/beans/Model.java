/*
 * Empty serializable base that pins serialVersionUID so serialized instances stay compatible.
 */
package com.peldalin.selfplatform.module.net.beans;

import java.io.Serializable;

public class Model implements Serializable {
    private static final long serialVersionUID = 3278575467259357340L;
}
