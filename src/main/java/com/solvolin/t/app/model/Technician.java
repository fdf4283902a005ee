/*
 * A technician with a type and the provider they work for, on top of all the base fields.
 */
package com.solvolin.t.app.model;

public class Technician extends TechnicianBase {
	public long type;
	public Provider provider;
}
