/*
 * Abstract, empty subtype of RespondData that adds no fields or methods of its own.
 */
package com.solvolin.t.app.network.data;

public abstract class BaseListRespondData extends RespondData {
	
}
