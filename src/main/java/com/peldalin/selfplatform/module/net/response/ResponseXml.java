/*
 * Wraps a single Response object that is read and replaced through one getter and setter.
 */
package com.peldalin.selfplatform.module.net.response;

public class ResponseXml {

	private Response Response;

	public Response getResponse() {
		return Response;
	}

	public void setResponse(Response response) {
		Response = response;
	}

}
