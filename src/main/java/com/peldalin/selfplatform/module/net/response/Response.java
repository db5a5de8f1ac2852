package com.peldalin.selfplatform.module.net.response;

/**
 * The reply held by ResponseXml; nothing reads its members.
 */
public class Response {
}
