/*
 * Contract for a decoded server reply that can report whether it succeeded.
 */
package com.evlenor.ecloud.http.response;

public interface IResponse {
	boolean isValid();
}
