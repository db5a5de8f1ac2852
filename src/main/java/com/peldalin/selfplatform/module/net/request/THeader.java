package com.peldalin.selfplatform.module.net.request;

/**
 * Header of Request; the same fields and setters as the GWI header (AppCode, TerminalNo, ReqTime, AppTypeCode, FunCode).
 */
public class THeader extends com.peldalin.selfplatform.module.net.connector.implement.tRequest.THeader {
}
